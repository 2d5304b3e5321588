/*
 * Translates two-character hex protocol color codes into what each LED controller type can
 * display. Input is trimmed and uppercased, then looked up in one fixed, unmodifiable table per
 * controller. V1 maps codes to physical color names with no channel mask, while V2 and V3 map to
 * Mapping objects that carry a red/green/blue bit mask. Unknown codes and controller types return
 * an unsupported Mapping with a reason string rather than null. getSupportedProtocolColorCount
 * reports each table's size.
 */
package com.fendazo.boardroom.utils.hardware;

import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class LedColorMapper {
    /**
     * Bit flags combined with |. For example, red|blue = 1|4 = 5 for purple, and red|green|blue =
     * 7 for white. CHANNEL_NONE sets no bits.
     */
    public static final int CHANNEL_NONE = 0;
    public static final int CHANNEL_RED = 1;
    public static final int CHANNEL_GREEN = 2;
    public static final int CHANNEL_BLUE = 4;

    /**
     * Keys are uppercase two-character strings, matching what normalize produces, so a lowercase
     * key would never be found.
     */
    private static final Map<String, String> V1_COLOR_NAMES;
    private static final Map<String, Mapping> V2_COLORS;
    private static final Map<String, Mapping> V3_COLORS;

    static {
        // Maps sixteen codes, each to a distinct numbered physical name.
        Map<String, String> v1 = new HashMap<String, String>();
        v1.put("07", "color-01-white");
        v1.put("14", "color-02-yellow");
        v1.put("10", "color-03-gold");
        v1.put("0C", "color-04-orange");
        v1.put("08", "color-05-red-orange");
        v1.put("04", "color-06-red");
        v1.put("05", "color-07-green");
        v1.put("09", "color-08-turquoise");
        v1.put("0D", "color-09-teal");
        v1.put("11", "color-10-dark-teal");
        v1.put("15", "color-11-cyan");
        v1.put("0A", "color-12-blue");
        v1.put("06", "color-13-deep-blue");
        v1.put("16", "color-14-purple");
        v1.put("12", "color-15-dark-purple");
        v1.put("0E", "color-16-violet");
        V1_COLOR_NAMES = Collections.unmodifiableMap(v1);

        // V2 supports only the three single-channel colors.
        Map<String, Mapping> v2 = new HashMap<String, Mapping>();
        v2.put("04", Mapping.supported("04", "red", CHANNEL_RED));
        v2.put("05", Mapping.supported("05", "green", CHANNEL_GREEN));
        v2.put("0A", Mapping.supported("0A", "blue", CHANNEL_BLUE));
        V2_COLORS = Collections.unmodifiableMap(v2);

        Map<String, Mapping> v3 = new HashMap<String, Mapping>();
        v3.put("04", Mapping.supported("04", "red", CHANNEL_RED));
        v3.put("05", Mapping.supported("05", "green", CHANNEL_GREEN));
        v3.put("0A", Mapping.supported("0A", "blue", CHANNEL_BLUE));
        // "06" is a second key for blue, with the same mask as "0A".
        v3.put("06", Mapping.supported("06", "blue-alias", CHANNEL_BLUE));
        v3.put("16", Mapping.supported("16", "purple", CHANNEL_RED | CHANNEL_BLUE));
        v3.put("15", Mapping.supported("15", "cyan", CHANNEL_GREEN | CHANNEL_BLUE));
        v3.put("14", Mapping.supported("14", "yellow", CHANNEL_RED | CHANNEL_GREEN));
        v3.put("07", Mapping.supported("07", "white", CHANNEL_RED | CHANNEL_GREEN | CHANNEL_BLUE));
        V3_COLORS = Collections.unmodifiableMap(v3);
    }

    private LedColorMapper() {
    }

    /**
     * A null or blank code means off: it is supported with no channels for any real controller,
     * and unsupported with reason "no-controller" for NONE. Otherwise the lookup depends on the
     * controller. For example, " 0a " becomes "0A" and yields the blue mapping with mask 4 on V3,
     * or the name "color-12-blue" on V1. For V2 and V3 the result is the shared table instance.
     */
    public static Mapping map(HardwareProfile.LedControllerType controllerType, String protocolColor) {
        String color = normalize(protocolColor);
        if (color.length() == 0) {
            return controllerType == HardwareProfile.LedControllerType.NONE
                    ? Mapping.unsupported("", "no-controller")
                    : Mapping.supported("", "off", CHANNEL_NONE);
        }
        switch (controllerType) {
            case V1_RING_SYSFS: {
                // V1 mappings carry CHANNEL_NONE, so the physical name alone identifies the color.
                String physicalName = V1_COLOR_NAMES.get(color);
                return physicalName == null
                        ? Mapping.unsupported(color, "v1-color-unsupported")
                        : Mapping.supported(color, physicalName, CHANNEL_NONE);
            }
            case V2_DUAL_ZONE_JNI:
                return getOrUnsupported(V2_COLORS, color, "v2-color-unsupported");
            case V3_RGB_GPIO:
                return getOrUnsupported(V3_COLORS, color, "v3-color-unsupported");
            case NONE:
            default:
                return Mapping.unsupported(color, "no-controller");
        }
    }

    /**
     * Counts come straight from the table sizes: 16 for V1, 3 for V2, 8 for V3 and 0 otherwise.
     */
    public static int getSupportedProtocolColorCount(HardwareProfile.LedControllerType controllerType) {
        switch (controllerType) {
            case V1_RING_SYSFS:
                return V1_COLOR_NAMES.size();
            case V2_DUAL_ZONE_JNI:
                return V2_COLORS.size();
            case V3_RGB_GPIO:
                return V3_COLORS.size();
            case NONE:
            default:
                return 0;
        }
    }

    /**
     * Returns the shared table entry when one exists, so repeated lookups return the same
     * instance.
     */
    private static Mapping getOrUnsupported(Map<String, Mapping> map, String color, String reason) {
        Mapping mapping = map.get(color);
        return mapping == null ? Mapping.unsupported(color, reason) : mapping;
    }

    /**
     * Trims and uppercases under Locale.US, so " 0c" and "0C" reach the same key.
     */
    private static String normalize(String value) {
        return value == null ? "" : value.trim().toUpperCase(Locale.US);
    }

    /**
     * Immutable result of a lookup. Unsupported results always have physicalColor "unsupported",
     * mask CHANNEL_NONE and a non-empty reason. Supported results have an empty reason.
     */
    public static final class Mapping {
        private final boolean supported;
        private final String protocolColor;
        private final String physicalColor;
        private final int channelMask;
        private final String reason;

        private Mapping(boolean supported, String protocolColor, String physicalColor,
                        int channelMask, String reason) {
            this.supported = supported;
            this.protocolColor = protocolColor;
            this.physicalColor = physicalColor;
            this.channelMask = channelMask;
            this.reason = reason;
        }

        private static Mapping supported(String protocolColor, String physicalColor, int channelMask) {
            return new Mapping(true, protocolColor, physicalColor, channelMask, "");
        }

        private static Mapping unsupported(String protocolColor, String reason) {
            return new Mapping(false, protocolColor, "unsupported", CHANNEL_NONE, reason);
        }

        public boolean isSupported() {
            return supported;
        }

        public String getProtocolColor() {
            return protocolColor;
        }

        public String getPhysicalColor() {
            return physicalColor;
        }

        public int getChannelMask() {
            return channelMask;
        }

        public String getReason() {
            return reason;
        }
    }
}
