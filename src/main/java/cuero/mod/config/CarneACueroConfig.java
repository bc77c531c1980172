/*
 * Turns the JSON config file into an immutable CarneACueroConfig holding a master switch, a debug
 * flag and a list of curing rules, and writes defaults out when the file is missing. load either
 * creates the file from defaultConfig or parses it, falling back to defaults on any exception or a
 * non-object root. fromJson reads each field through lenient read helpers that return a fallback
 * instead of throwing, and readRule builds one CuringRule per object entry. toJson and ruleToJson
 * produce the pretty-printed form, with interleaved _comment keys that the reader never looks at.
 */
package cuero.mod.config;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import cuero.mod.curing.CuringDevice;
import cuero.mod.curing.CuringRule;
import cuero.mod.curing.DeviceSettings;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.Identifier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Loads and writes the mod configuration. Parsing is deliberately lenient: a bad value never takes the whole file
 * down with it. Each field is read individually and falls back to a default when it is missing or invalid.
 *
 * <p>The file is only ever written when it does not exist. A malformed file is left untouched on disk.
 */
public final class CarneACueroConfig {
    public static final String FILE_NAME = "carne-a-cuero.json";
    public static final int CURRENT_VERSION = 2;

    private static final Logger LOGGER = LoggerFactory.getLogger("carne-a-cuero/config");

    /**
     * Applied only when writing: resultCount is clamped to 1..64 in the saved file, while values
     * read back are not clamped here.
     */
    private static final int MAX_STACK_SIZE = 64;
    /**
     * Base cooking time of the default rule; the smoker and campfire constants below become its
     * per-device overrides, and the furnace keeps this base.
     */
    private static final int DEFAULT_COOKING_TIME = 200;
    private static final int SMOKER_COOKING_TIME = 120;
    private static final int CAMPFIRE_COOKING_TIME = 400;
    private static final float DEFAULT_EXPERIENCE = 0.35F;

    private final boolean enabled;
    private final boolean debug;
    private final List<CuringRule> rules;

    /**
     * List.copyOf makes the rule list immutable and rejects null elements, which is why fromJson
     * drops null rules before construction.
     */
    CarneACueroConfig(boolean enabled, boolean debug, List<CuringRule> rules) {
        this.enabled = enabled;
        this.debug = debug;
        this.rules = List.copyOf(rules);
    }

    public boolean enabled() {
        return enabled;
    }

    public boolean debug() {
        return debug;
    }

    public List<CuringRule> rules() {
        return rules;
    }

    /** Loads the configuration, writing out defaults first when no file exists yet. */
    public static CarneACueroConfig load(Path file) {
        // When no file exists the defaults are returned even if writing them fails; save has
        // already logged the failure.
        if (!Files.exists(file)) {
            CarneACueroConfig fresh = defaultConfig();
            if (fresh.save(file)) {
                LOGGER.info("Wrote default configuration to {}.", file);
            }
            return fresh;
        }

        // Catching Exception covers both IO errors and Gson parse errors, so a malformed file
        // produces defaults and is never rewritten, keeping the user's edits on disk.
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            JsonElement root = JsonParser.parseReader(reader);
            // A file whose top level is a valid JSON array or primitive ends up here rather than
            // in the catch.
            if (!root.isJsonObject()) {
                LOGGER.warn("{} does not contain a JSON object; using defaults.", file);
                return defaultConfig();
            }
            return fromJson(root.getAsJsonObject());
        } catch (Exception e) {
            LOGGER.warn("Could not read {} ({}). Using defaults; the file was left untouched.", file, e.toString());
            return defaultConfig();
        }
    }

    /**
     * Returns false instead of throwing, so load can still hand back a usable config. Creates
     * missing parent directories first, and the default writer options replace any existing
     * content.
     */
    public boolean save(Path file) {
        try {
            Path parent = file.getParent();
            if (parent != null) {
                Files.createDirectories(parent);
            }
            try (Writer writer = Files.newBufferedWriter(file, StandardCharsets.UTF_8)) {
                new GsonBuilder().setPrettyPrinting().create().toJson(toJson(), writer);
            }
            return true;
        } catch (IOException e) {
            LOGGER.warn("Could not write configuration to {}: {}", file, e.toString());
            return false;
        }
    }

    public static CarneACueroConfig defaultConfig() {
        return new CarneACueroConfig(true, false, defaultRules());
    }

    /**
     * One rule turning rotten flesh into one leather on furnace, smoker and campfire; smoker (120)
     * and campfire (400) override the base 200, with the same experience everywhere. Arguments
     * follow the CuringRule order also used in readRule.
     */
    public static List<CuringRule> defaultRules() {
        return List.of(
                new CuringRule(
                        "rotten_flesh",
                        true,
                        List.of(item("rotten_flesh")),
                        item("leather"),
                        1,
                        DEFAULT_EXPERIENCE,
                        DEFAULT_COOKING_TIME,
                        EnumSet.of(CuringDevice.FURNACE, CuringDevice.SMOKER, CuringDevice.CAMPFIRE),
                        Map.of(
                                CuringDevice.SMOKER, new DeviceSettings(SMOKER_COOKING_TIME, DEFAULT_EXPERIENCE),
                                CuringDevice.CAMPFIRE, new DeviceSettings(CAMPFIRE_COOKING_TIME, DEFAULT_EXPERIENCE)
                        )
                )
        );
    }

    private static Identifier item(String path) {
        // Places the path in the vanilla namespace, so "leather" becomes minecraft:leather.
        return Identifier.withDefaultNamespace(path);
    }

    private static CarneACueroConfig fromJson(JsonObject root) {
        // A missing version counts as current and logs nothing. Newer and older versions only log
        // warnings; the parsing below runs the same either way.
        int version = readInt(root, "version", CURRENT_VERSION);
        if (version > CURRENT_VERSION) {
            LOGGER.warn("Configuration version {} is newer than the supported version {}; unknown fields will be ignored.",
                    version, CURRENT_VERSION);
        } else if (version < CURRENT_VERSION) {
            LOGGER.warn("{} was written by an older version of this mod (schema {} < {}).", FILE_NAME, version, CURRENT_VERSION);
            LOGGER.warn("It has no 'deviceSettings', so every device uses the same time and experience.");
            LOGGER.warn("Delete {} to regenerate it with the current defaults, or add a 'deviceSettings' block by hand.", FILE_NAME);
        }

        boolean enabled = readBoolean(root, "enabled", true);
        boolean debug = readBoolean(root, "debug", false);

        List<CuringRule> rules = new ArrayList<>();
        JsonElement rulesElement = root.get("rules");
        // A missing 'rules' key silently yields the default rules and a wrong type warns first,
        // but an empty array yields no rules at all.
        if (rulesElement == null || !rulesElement.isJsonArray()) {
            if (rulesElement != null) {
                LOGGER.warn("'rules' must be a JSON array; the default rule set will be used instead.");
            }
            rules.addAll(defaultRules());
        } else {
            JsonArray array = rulesElement.getAsJsonArray();
            for (int index = 0; index < array.size(); index++) {
                JsonElement element = array.get(index);
                if (!element.isJsonObject()) {
                    LOGGER.warn("Skipping a 'rules' entry that is not a JSON object.");
                    continue;
                }
                // The index is the entry's position in the 'rules' array, counting from 0, so
                // entries skipped before it do not shift it.
                CuringRule rule = readRule(element.getAsJsonObject(), index);
                // readRule returns null only for a missing id; a rule with a null result or empty
                // ingredients or devices is still kept here. Ids are not checked for format or
                // uniqueness at this point.
                if (rule != null) {
                    rules.add(rule);
                }
            }
        }

        return new CarneACueroConfig(enabled, debug, rules);
    }

    private static CuringRule readRule(JsonObject object, int index) {
        String id = readString(object, "id", null);
        if (id == null) {
            LOGGER.warn("Skipping rule #{} because it has no 'id'.", index);
            return null;
        }

        List<Identifier> ingredients = readIdentifiers(object.get("ingredients"), "rule '" + id + "'");
        // Yields null, without a warning, when the result is missing, blank or not a valid
        // identifier.
        Identifier result = readIdentifier(readString(object, "result", null));

        int resultCount = readInt(object, "resultCount", 1);
        float experience = readFloat(object, "experience", DEFAULT_EXPERIENCE);
        int cookingTime = readInt(object, "cookingTime", DEFAULT_COOKING_TIME);
        boolean enabled = readBoolean(object, "enabled", true);
        Set<CuringDevice> devices = readDevices(object.get("devices"), id);
        // The rule's base cookingTime and experience serve as defaults for each override, so a
        // partial override keeps the other base value. Example: cookingTime 300, experience 0.35,
        // and smoker {"experience": 1} produce smoker settings of (300, 1.0).
        Map<CuringDevice, DeviceSettings> deviceSettings =
                readDeviceSettings(object.get("deviceSettings"), id, cookingTime, experience);

        return new CuringRule(id, enabled, ingredients, result, resultCount, experience, cookingTime, devices, deviceSettings);
    }

    /** Reads the optional {@code deviceSettings} block. Unknown devices are warned about; absent devices are not overridden. */
    private static Map<CuringDevice, DeviceSettings> readDeviceSettings(
            JsonElement element, String id, int defaultCookingTime, float defaultExperience) {
        // LinkedHashMap keeps the order in which overrides appear in the file.
        Map<CuringDevice, DeviceSettings> settings = new LinkedHashMap<>();
        // No block means an empty map, so every device uses the base values and nothing is logged.
        if (element == null) {
            return settings;
        }
        if (!element.isJsonObject()) {
            LOGGER.warn("Rule '{}' has no valid 'deviceSettings' object; the base values will be used instead.", id);
            return settings;
        }
        for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
            String name = entry.getKey();
            CuringDevice device = CuringDevice.byName(name).orElse(null);
            if (device == null) {
                LOGGER.warn("Rule '{}' overrides unknown device '{}'; legal values are: {}.", id, name, CuringDevice.legalValues());
                continue;
            }
            if (!entry.getValue().isJsonObject()) {
                LOGGER.warn("Rule '{}' has a non-object override for device '{}'; skipping it.", id, name);
                continue;
            }
            JsonObject overrides = entry.getValue().getAsJsonObject();
            settings.put(device, new DeviceSettings(
                    readInt(overrides, "cookingTime", defaultCookingTime),
                    readFloat(overrides, "experience", defaultExperience)));
        }
        return settings;
    }

    /**
     * A missing or non-array element logs a warning and returns an empty list rather than null.
     */
    private static List<Identifier> readIdentifiers(JsonElement element, String context) {
        List<Identifier> identifiers = new ArrayList<>();
        if (element == null || !element.isJsonArray()) {
            LOGGER.warn("{} has no valid 'ingredients' array.", context);
            return identifiers;
        }
        for (JsonElement child : element.getAsJsonArray()) {
            // Numbers and booleans also pass this check and are read in their string form, and
            // then must parse as identifiers.
            if (!child.isJsonPrimitive()) {
                LOGGER.warn("{} has a non-string ingredient; skipping it.", context);
                continue;
            }
            Identifier identifier = readIdentifier(child.getAsString());
            if (identifier == null) {
                LOGGER.warn("{} has an invalid ingredient id '{}'; skipping it.", context, child.getAsString());
                continue;
            }
            identifiers.add(identifier);
        }
        return identifiers;
    }

    private static Set<CuringDevice> readDevices(JsonElement element, String id) {
        // LinkedHashSet drops repeated device names while keeping first-seen order; a missing
        // array gives an empty set after a warning.
        Set<CuringDevice> devices = new LinkedHashSet<>();
        if (element == null || !element.isJsonArray()) {
            LOGGER.warn("Rule '{}' has no valid 'devices' array; legal values are: {}.", id, CuringDevice.legalValues());
            return devices;
        }
        for (JsonElement child : element.getAsJsonArray()) {
            if (!child.isJsonPrimitive()) {
                LOGGER.warn("Rule '{}' has a non-string device; skipping it.", id);
                continue;
            }
            String name = child.getAsString();
            CuringDevice device = CuringDevice.byName(name).orElse(null);
            if (device == null) {
                LOGGER.warn("Rule '{}' references unknown device '{}'; legal values are: {}.", id, name, CuringDevice.legalValues());
                continue;
            }
            devices.add(device);
        }
        return devices;
    }

    private static Identifier readIdentifier(String raw) {
        // Trims before parsing, so " minecraft:leather " is accepted; tryParse gives null for an
        // invalid id, and null input also gives null.
        return raw == null ? null : Identifier.tryParse(raw.trim());
    }

    /**
     * Accepts JSON booleans and the strings "true" or "false" in any case with surrounding spaces.
     * A missing key or an object or array returns the fallback silently; other values, such as the
     * number 1, log a warning first.
     */
    private static boolean readBoolean(JsonObject object, String key, boolean fallback) {
        JsonElement element = object.get(key);
        if (element == null || !element.isJsonPrimitive()) {
            return fallback;
        }
        JsonPrimitive primitive = element.getAsJsonPrimitive();
        if (primitive.isBoolean()) {
            return primitive.getAsBoolean();
        }
        if (primitive.isString()) {
            String value = primitive.getAsString().trim();
            if ("true".equalsIgnoreCase(value)) {
                return true;
            }
            if ("false".equalsIgnoreCase(value)) {
                return false;
            }
        }
        LOGGER.warn("'{}' must be true or false; using {}.", key, fallback);
        return fallback;
    }

    /**
     * The cast truncates toward zero, so 150.9 becomes 150 and -2.5 becomes -2, and out-of-range
     * doubles saturate at the int limits. A quoted number such as "200" is not numeric here and
     * returns the fallback without any warning.
     */
    private static int readInt(JsonObject object, String key, int fallback) {
        Double value = readNumber(object, key);
        return value == null ? fallback : (int) value.doubleValue();
    }

    private static float readFloat(JsonObject object, String key, float fallback) {
        Double value = readNumber(object, key);
        return value == null ? fallback : (float) value.doubleValue();
    }

    /**
     * Boxed so that null can mean missing or non-numeric, letting the callers choose their own
     * fallback.
     */
    private static Double readNumber(JsonObject object, String key) {
        JsonElement element = object.get(key);
        if (element == null || !element.isJsonPrimitive() || !element.getAsJsonPrimitive().isNumber()) {
            return null;
        }
        return element.getAsDouble();
    }

    /**
     * Trims the value and treats a blank string as absent; numbers and booleans also return the
     * fallback, unlike ingredient entries.
     */
    private static String readString(JsonObject object, String key, String fallback) {
        JsonElement element = object.get(key);
        if (element == null || !element.isJsonPrimitive() || !element.getAsJsonPrimitive().isString()) {
            return fallback;
        }
        String value = element.getAsString().trim();
        return value.isEmpty() ? fallback : value;
    }

    private JsonObject toJson() {
        // Keys are written in insertion order, so each _comment key lands just before the field it
        // explains.
        JsonObject root = new JsonObject();
        root.addProperty("_comment", "Carne a Cuero configuration. Changes are applied on the next data pack reload (/reload) or on restart.");
        root.addProperty("version", CURRENT_VERSION);
        root.addProperty("_comment_enabled", "Master switch. When false, no curing recipes are contributed at all.");
        root.addProperty("enabled", enabled);
        root.addProperty("_comment_debug", "Log every recipe the mod contributes on each reload.");
        root.addProperty("debug", debug);
        root.addProperty("_comment_rules", "Each rule becomes one recipe per listed device. 'id' must match [a-z0-9_]+ and must be unique.");

        JsonArray rulesArray = new JsonArray();
        for (CuringRule rule : rules) {
            rulesArray.add(ruleToJson(rule));
        }
        root.add("rules", rulesArray);
        return root;
    }

    private static JsonObject ruleToJson(CuringRule rule) {
        JsonObject object = new JsonObject();
        object.addProperty("id", rule.id());
        object.addProperty("enabled", rule.enabled());

        JsonArray ingredients = new JsonArray();
        for (Identifier ingredient : rule.ingredients()) {
            ingredients.add(ingredient.toString());
        }
        object.add("ingredients", ingredients);

        object.addProperty("result", rule.result().toString());
        // Only the saved copy is clamped: a resultCount of 0 is written as 1 and 100 as 64.
        object.addProperty("resultCount", Math.clamp(rule.resultCount(), 1, MAX_STACK_SIZE));
        object.addProperty("experience", rule.experience());
        object.addProperty("_comment_cookingTime", "Base values, used by every device without an override below.");
        object.addProperty("cookingTime", rule.cookingTime());

        JsonArray devices = new JsonArray();
        // Walks the enum rather than the rule's set, so devices are always written in declaration
        // order no matter how they were listed in the file.
        for (CuringDevice device : CuringDevice.values()) {
            if (rule.devices().contains(device)) {
                devices.add(device.serializedName());
            }
        }
        object.add("devices", devices);

        // A rule without overrides writes neither the block nor its comment, so the reader sees
        // the key as absent and uses the base values.
        if (!rule.deviceSettings().isEmpty()) {
            object.addProperty("_comment_deviceSettings", "Optional per-device overrides. Anything omitted keeps the base value above.");
            object.add("deviceSettings", deviceSettingsToJson(rule));
        }
        return object;
    }

    private static JsonObject deviceSettingsToJson(CuringRule rule) {
        JsonObject settings = new JsonObject();
        // Writes an override for any device in the map in enum order, including a device that is
        // missing from the rule's 'devices' list.
        for (CuringDevice device : CuringDevice.values()) {
            DeviceSettings override = rule.deviceSettings().get(device);
            if (override == null) {
                continue;
            }
            JsonObject entry = new JsonObject();
            entry.addProperty("cookingTime", override.cookingTime());
            entry.addProperty("experience", override.experience());
            settings.add(device.serializedName(), entry);
        }
        return settings;
    }
}
