package cuero.mod.curing;

import java.util.Arrays;
import java.util.Locale;
import java.util.Optional;
import java.util.stream.Collectors;

/** The heat sources a rule can cure on, one recipe type each. */
public enum CuringDevice {
    FURNACE,
    BLAST_FURNACE,
    SMOKER,
    CAMPFIRE;

    /** The name used in the config file and in recipe ids, e.g. {@code blast_furnace}. */
    public String serializedName() {
        return name().toLowerCase(Locale.ROOT);
    }

    /** The device with this serialized name, ignoring case and surrounding white space. */
    public static Optional<CuringDevice> byName(String name) {
        String wanted = name.trim();
        return Arrays.stream(values()).filter(device -> device.serializedName().equalsIgnoreCase(wanted)).findFirst();
    }

    /** Every serialized name, comma-separated in enum order, for warnings. */
    public static String legalValues() {
        return Arrays.stream(values()).map(CuringDevice::serializedName).collect(Collectors.joining(", "));
    }
}
