/*
 * Integer keys grouped by the part of the app that reads them. The values run without gaps from
 * 101 to 138 and are unique across all groups, so one registry can hold every entry.
 */
package app.core;

/**
 * Keys of the configuration entries that LocalizedStrings registers and looks up.
 */
public abstract class ApiConstants {

    public static final class ServiceKeys {
        public static final int API_HOST = 101;
        /**
         * ServiceKeys.SECOND_ENTRY and ConfigKeys.SECOND_ENTRY share a name but not a value, so
         * the class prefix must always be written out.
         */
        public static final int SECOND_ENTRY = 102;
    }

    public static final class EndpointUrls {
        public static final int TRANSLATE_URL = 103;
        public static final int AUDIO_URL = 104;
        public static final int DEVICE_INFO = 105;
    }

    public static final class ConfigKeys {
        public static final int FIRST_ENTRY = 106;
        public static final int SECOND_ENTRY = 107;
        public static final int THIRD_ENTRY = 108;
        public static final int FOURTH_ENTRY = 109;
        public static final int FIFTH_ENTRY = 110;
        public static final int SIXTH_ENTRY = 111;
        public static final int SEVENTH_ENTRY = 112;
        public static final int EIGHTH_ENTRY = 113;
        public static final int NINTH_ENTRY = 114;
        public static final int TENTH_ENTRY = 115;
        public static final int ELEVENTH_ENTRY = 116;
        public static final int TWELFTH_ENTRY = 117;
        public static final int THIRTEENTH_ENTRY = 118;
        public static final int FOURTEENTH_ENTRY = 119;
        // Read by BmanTranslator; which registered entry each stands for is not known.
        public static final int keyField = 126, providerTag = 127, clientId = 128, activateUrl = 129,
                activateBody = 130, sessionIdMarker = 131, sessionKeyMarker = 132,
                sessionSecretMarker = 133, translateUrlTemplate = 134, requestTemplate = 135,
                queryTemplate = 136, responseEndMarker = 137;
    }

    public static final class GlowConfigKeys {
        public static final int FIRST_ENTRY = 120;
        /**
         * urlTemplate takes 138, after the last ConfigKeys value, not a value next to FIRST_ENTRY.
         */
        public static final int urlTemplate = 138;
    }

    public static final class DictionaryKeys {
        /**
         * Keys 121 to 125 sit between the Glow key 120 and ConfigKeys.keyField 126. A new key must
         * take a value above 138 to stay unique.
         */
        public static final int FIRST_ENTRY = 121;
        public static final int SECOND_ENTRY = 122;
        public static final int THIRD_ENTRY = 123;
        public static final int FOURTH_ENTRY = 124;
        public static final int FIFTH_ENTRY = 125;
    }
}
