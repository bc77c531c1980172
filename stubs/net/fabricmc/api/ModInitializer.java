// Stand-in for Fabric Loader's type of the same name (the loader is not served): only what the mod calls.
package net.fabricmc.api;

/** A mod's {@code main} entrypoint, which the loader calls once at start-up. */
public interface ModInitializer {
    void onInitialize();
}
