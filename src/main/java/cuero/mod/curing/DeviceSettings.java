package cuero.mod.curing;

/**
 * The settings that can differ between devices: how long the recipe takes on
 * that heat source, and how much experience it is worth there.
 */
public record DeviceSettings(int cookingTime, float experience) {

    /** The rule's base settings, without any per-device override. */
    public static DeviceSettings of(CuringRule rule) {
        // Fallback settingsFor uses when a device has no override.
        return new DeviceSettings(rule.cookingTime(), rule.experience());
    }
}
