package cuero.mod.curing;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import net.minecraft.resources.Identifier;

/**
 * One curing recipe: which items go in, what comes out, and the settings for
 * each device it can be cooked in.
 *
 * <p>Base settings apply to any device not listed in {@code deviceSettings},
 * which overrides them one device at a time.</p>
 *
 * @param id the key the generated recipe ids are built from.
 * @param enabled whether the rule contributes recipes at all. Disabled rules are
 *        ignored entirely.
 * @param ingredients inputs; any one of them is accepted.
 * @param result the item produced.
 * @param resultCount how many {@code result} items each craft yields.
 * @param experience XP the player earns, per craft.
 * @param cookingTime how long the stack sits on the device before curing, in
 *        ticks.
 * @param devices which of the four heat sources can cure it.
 * @param deviceSettings per-device {@code cookingTime}/{@code experience}
 *        overrides.
 */
public record CuringRule(
        String id,
        boolean enabled,
        List<Identifier> ingredients,
        Identifier result,
        int resultCount,
        float experience,
        int cookingTime,
        Set<CuringDevice> devices,
        Map<CuringDevice, DeviceSettings> deviceSettings
) {

    /**
     * Used with matches(), so the whole id must fit; the + rejects an empty id.
     */
    private static final Pattern VALID_ID = Pattern.compile("[a-z0-9_]+");

    /** Largest {@code resultCount} a rule may ask for. */
    private static final int MAX_RESULT_COUNT = 64;

    /**
     * The copies are immutable and reject null collections and null elements, so such input fails
     * here rather than in problems().
     */
    public CuringRule {
        ingredients = List.copyOf(ingredients);
        devices = Set.copyOf(devices);
        deviceSettings = Map.copyOf(deviceSettings);
    }

    /** A rule with no per-device overrides. */
    public CuringRule(String id, boolean enabled, List<Identifier> ingredients, Identifier result,
                      int resultCount, float experience, int cookingTime, Set<CuringDevice> devices) {
        this(id, enabled, ingredients, result, resultCount, experience, cookingTime, devices, Map.of());
    }

    /** Settings that apply to {@code device}. */
    public DeviceSettings settingsFor(CuringDevice device) {
        // An override replaces both cookingTime and experience; fields are not merged with the
        // base values.
        return deviceSettings.getOrDefault(device, DeviceSettings.of(this));
    }

    /** The namespace-less recipe id this rule generates for {@code device}. */
    public String recipeId(CuringDevice device) {
        // For id "beef_jerky" this gives "beef_jerky_from_" followed by the device's serialized
        // name.
        return id + "_from_" + device.serializedName();
    }

    /** Every reason this rule cannot be turned into recipes, as prose. */
    public List<String> problems() {
        List<String> problems = new ArrayList<>();
        // The null test comes first so the matcher is never given a null id.
        if (id == null || !VALID_ID.matcher(id).matches()) {
            problems.add("'id' must be non-empty and match [a-z0-9_]+ (was '" + id + "')");
        }
        if (ingredients.isEmpty()) {
            problems.add("'ingredients' must list at least one item");
        }
        // Only null is caught here; an id naming no registered item is reported when recipes are
        // built.
        if (result == null) {
            problems.add("'result' must be a valid item id");
        }
        // Inclusive range: 1 and 64 are both accepted.
        if (resultCount < 1 || resultCount > MAX_RESULT_COUNT) {
            problems.add("'resultCount' must be between 1 and " + MAX_RESULT_COUNT + " (was " + resultCount + ")");
        }
        // Zero experience is allowed.
        if (experience < 0.0f) {
            problems.add("'experience' must not be negative (was " + experience + ")");
        }
        if (cookingTime < 1) {
            problems.add("'cookingTime' must be at least 1 tick (was " + cookingTime + ")");
        }
        if (devices.isEmpty()) {
            problems.add("'devices' must list at least one of: " + CuringDevice.legalValues());
        }
        for (Map.Entry<CuringDevice, DeviceSettings> entry : deviceSettings.entrySet()) {
            String where = "'deviceSettings." + entry.getKey().serializedName() + "'";
            if (entry.getValue().cookingTime() < 1) {
                problems.add(where + " cookingTime must be at least 1 tick (was "
                        + entry.getValue().cookingTime() + ")");
            }
            if (entry.getValue().experience() < 0.0f) {
                problems.add(where + " experience must not be negative (was "
                        + entry.getValue().experience() + ")");
            }
            // An override for an unlisted device makes the whole rule unusable, not just that
            // entry.
            if (!devices.contains(entry.getKey())) {
                problems.add(where + " has no effect because that device is not listed in 'devices'");
            }
        }
        return problems;
    }

    /** True when {@link #problems()} finds nothing wrong with the rule. */
    public boolean isUsable() {
        // Recomputes every check on each call; nothing is cached.
        return problems().isEmpty();
    }
}
