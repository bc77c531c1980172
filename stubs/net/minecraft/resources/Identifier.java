// Stand-in for the game's class of the same name (the game is not served): only what the mod calls.
package net.minecraft.resources;

import java.util.regex.Pattern;

/** A namespaced id, {@code namespace:path}; the namespace defaults to {@code minecraft}. */
public record Identifier(String namespace, String path) {
    private static final Pattern NAMESPACE = Pattern.compile("[a-z0-9_.-]+");
    private static final Pattern PATH = Pattern.compile("[a-z0-9_./-]+");

    public Identifier {
        if (!isValid(namespace, path)) {
            throw new IllegalArgumentException("Invalid id: " + namespace + ":" + path);
        }
    }

    public static Identifier fromNamespaceAndPath(String namespace, String path) {
        return new Identifier(namespace, path);
    }

    public static Identifier withDefaultNamespace(String path) {
        return new Identifier("minecraft", path);
    }

    /** Parses {@code namespace:path} or a bare path; null when either part is not valid. */
    public static Identifier tryParse(String text) {
        int colon = text.indexOf(':');
        String namespace = colon < 0 ? "minecraft" : text.substring(0, colon);
        String path = text.substring(colon + 1);
        return isValid(namespace, path) ? new Identifier(namespace, path) : null;
    }

    private static boolean isValid(String namespace, String path) {
        return namespace != null && path != null && NAMESPACE.matcher(namespace).matches() && PATH.matcher(path).matches();
    }

    public String getNamespace() {
        return namespace;
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
