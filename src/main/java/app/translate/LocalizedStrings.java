package app.translate;

import android.os.Build;
import android.webkit.WebSettings;

import app.core.ApiConstants;
import app.core.AppState;
import app.speech.JsonObject;

/**
 * Encrypted configuration entries and their lookup.
 *
 * <p>This class holds the encrypted configuration values of the application and
 * resolves them into plain text, including the request templates.
 */
public abstract class LocalizedStrings {

    /**
     * Configuration map with the encrypted entries.
     */
    static JsonObject config = initConfig();

    /**
     * Initializes config.
     * @return the json object result
     */
    public static JsonObject initConfig() {
        // Runs from the static field initializer, when config is still null, so the map is created
        // here. A later call puts the same pairs into the existing map again.
        if (config == null) {
            config = new JsonObject();
        }
        // Only these two entries exist once the class has loaded. Every other key is registered by
        // loadSettings, which has to run before any of those keys are looked up.
        config.putPairs(
                ApiConstants.ServiceKeys.API_HOST,
                "XKqpcDqe+Z1mYA6GuBxjLQ==",
                ApiConstants.ServiceKeys.SECOND_ENTRY,
                "/F8YA8Xn2ubZHr/M0gsEvQ3M4Os835hOOzeKbcKwoMHz1VamzI/TBPIKR2LcPYHPHM+aBOIU6hfNZBxEbdB/EkE0FumoSOr2KShQtdh/3Yczt4CZUhn8MA/wnJqAEUzgnFs+vJ3/Oe79OIGXK479kRZS3gLsLncoea5LVQl50UJb1pDKKXu00sWtow62n0be");
        return config;
    }

    /**
     * Registers the remaining encrypted configuration entries.
     */
    public static void loadSettings() {
        // Adds to the map built during class initialization, so config is already set here.
        // Calling it again overwrites each entry with the same value.
        config.putPairs(
                ApiConstants.EndpointUrls.TRANSLATE_URL,
                "3fRpV+uIrWLlG7WYlJaEVTZVB/ZwuLU+z+Ey7k5agH+l8q09d8cJAsPvQu0uKPbRkcFsJm7BzLeeBJDnF2k/dkab4QmBjfKEwPjmn8Cy9qYQKYgcEWBCrdc/IjngRL1YmY8FgcZY1UxT+VMIR0ecK/P0/8Oj94R47OHT5dW1AYSq7xrqqs3xKIAGhkn1Gp1InMUB3CuZZ7MMwcAqXj054kqNTkMC19bzgdRWmHTPQUc=",
                ApiConstants.EndpointUrls.AUDIO_URL,
                "3fRpV+uIrWLlG7WYlJaEVTZVB/ZwuLU+z+Ey7k5agH9JUfTjtecLuBOpbNttItT4HoREnm7xH1ImY9paqf3Q15TMbRzIWWMmpN4tm+1Bh0vROtMIJICcguLFWH0doV4jgdU3dPj1B3pkRd4ctolNIMCF/amMcHffWGzXXshx1DY=",
                ApiConstants.EndpointUrls.DEVICE_INFO,
                "BVE2td3KtwM2+O62wKDp3cjeCyhYyPABCL+PgUs03ilv/Dn/vY/i7mWnUkQgT9FTz8931ZLpjIwB483GZemsG9qT/k3YlUuRhLeA+oN5MH8=",
                ApiConstants.ConfigKeys.THIRD_ENTRY,
                "3fRpV+uIrWLlG7WYlJaEVRhozcmC4l9F/FRKHLWdED4=",
                ApiConstants.ConfigKeys.FIRST_ENTRY,
                "3fRpV+uIrWLlG7WYlJaEVXnP1j9+yUl+vlIZWyXf3Fv1iVJX1t3qPkmTAPkYgALS3ueW1c8FjCoKdq/fakwKddTh7oAZ2+32+0RN0Tmp2TW2Sl153W5fOIfQpVMSL1SlacMZO93fiDCPGfZYi+AJejsLWwrp+2NC+by/iYsZej1gKWF0Nf/55P6ueavACenKnf7P6XzGH/rgkrCeJA3iPEd7JHj3fD0LmSQ+0Bk7K4Xak/5N2JVLkYS3gPqDeTB/",
                ApiConstants.ConfigKeys.FIFTH_ENTRY,
                "OZpIBXL07PQPd2LdfjCF4ov+IOe9oD9K3jOwx1ik+vmglawi8+SbzLzNq1NwtcOrMXOEkEkwfIf3INiZeDVAVA==",
                ApiConstants.ConfigKeys.FOURTH_ENTRY,
                "q36OLMh0KXVsPbJMF8K0WePgp1Bx/d1banwBG55T28bJPBprqkhPdt2jDlzuBisj9XN6CxwywtwO84VdiUBSCt2Ga3EFjk0NkryIaIE3QWU=",
                ApiConstants.ConfigKeys.SIXTH_ENTRY,
                "A/4plgxYOpHfL7BRg/Wk3Q==",
                ApiConstants.ConfigKeys.SEVENTH_ENTRY,
                "AfEXqpgCyeNeQXay0yot0Q==",
                ApiConstants.ConfigKeys.EIGHTH_ENTRY,
                "BLQUwxm0x+fYZd51R0vR8g==",
                ApiConstants.ConfigKeys.NINTH_ENTRY,
                "l5iCXmfIs+h8C1SYz8bRDg==",
                ApiConstants.ConfigKeys.TENTH_ENTRY,
                "94DC7wkak0Fdx6NO0tW8eQ==",
                ApiConstants.ConfigKeys.ELEVENTH_ENTRY,
                "168wI/2BRJVkz7zVCBVoyg==",
                ApiConstants.ConfigKeys.TWELFTH_ENTRY,
                "/ccSdod3Su1+B2fRidL21Q==",
                ApiConstants.ConfigKeys.THIRTEENTH_ENTRY,
                "YHZWLiY/7bF9/frXMuyvJBB366ZUu8gYn4qehhPBigg=",
                ApiConstants.ConfigKeys.FOURTEENTH_ENTRY,
                "f7FsDo7yesLx2cmqo5ixf7ZtkxRZNiNWH0tbmH4ks1Q=",
                ApiConstants.ConfigKeys.SECOND_ENTRY,
                "3fRpV+uIrWLlG7WYlJaEVQCTD3J4pvLcSHguezeE8QJxu2M6rgS2rIiwK2NgtzPiVdpe3bl3HV6PHGO7dS8QCkw+PdDekFozp9uz2zuoTVs=",
                ApiConstants.GlowConfigKeys.FIRST_ENTRY,
                "3fRpV+uIrWLlG7WYlJaEVafq1vhZGneVAp4WKCSb5CUhzDEAijO5MgxAXTT3m9j8iMdQoG7DxxdmXdtuDxZ4ttleK2sM1l/IWhVcI58zqi0JIGRQBqNs1MCvGeLXc7yFDCfn10ZzI3B+SQSn+o5jpQ==",
                ApiConstants.DictionaryKeys.FIRST_ENTRY,
                "3fRpV+uIrWLlG7WYlJaEVTZVB/ZwuLU+z+Ey7k5agH+l8q09d8cJAsPvQu0uKPbREvem0OCqGHsKrrYwS0HbY19HRnvIoU5QXhIJNRreLBVmiUaN+wtz4kFRyQ6G6MSoih8TacujyV1x8jE8jH4tCfraUvFAvxkUxQIWsEQL57tP4Yv6+XL4OVXgx4C/lchF4z9IzdjSyoEB264tBvRME0RhuI6zyQHIPOI/YV7hK1U=",
                ApiConstants.DictionaryKeys.SECOND_ENTRY,
                "3fRpV+uIrWLlG7WYlJaEVeqBfM/Egdrw9qxKlRBfq7MDuE/6HhgajnXUWabMvvFr",
                ApiConstants.DictionaryKeys.FIFTH_ENTRY,
                "LrT+KFL1RgWYsPzgJyAp+Q==",
                ApiConstants.DictionaryKeys.THIRD_ENTRY,
                "3fRpV+uIrWLlG7WYlJaEVTZVB/ZwuLU+z+Ey7k5agH8E9Hf08kFaVXDII3p/DmPBRV0+OvsNbSPwQLmCdAfoVhmQ4V1Q1oEO6U71r1/JScBwIDWTujHkyJVY95vTkdlgBv2HNI6rfouZknOWuNg5zQ==",
                ApiConstants.DictionaryKeys.FOURTH_ENTRY,
                "3fRpV+uIrWLlG7WYlJaEVTZVB/ZwuLU+z+Ey7k5agH8E9Hf08kFaVXDII3p/DmPBRV0+OvsNbSPwQLmCdAfoVhmQ4V1Q1oEO6U71r1/JScBwIDWTujHkyJVY95vTkdlgOk+xH2JR+qY2KReKD2QijOBApme2jIJqnWcMckPBCak="
        );
        // Setting: the system property translate.server (e.g. http://127.0.0.1:8765) points the
        // service at that server with plain templates; without it nothing changes.
        String server = System.getProperty("translate.server");
        if (server != null) {
            config.putPairs(ApiConstants.EndpointUrls.TRANSLATE_URL, "*****" + server + "/translate?sl=x1x&tl=x2x&q=x3x",
                    ApiConstants.EndpointUrls.AUDIO_URL, "*****" + server + "/tts?q=x1x&tl=x2x&textlen=x3x",
                    ApiConstants.EndpointUrls.DEVICE_INFO, "*****Android x1x; x2x",
                    ApiConstants.ServiceKeys.API_HOST, "*****User-Agent");
        }
    }

    /**
     * Resolves a configuration key into its plaintext representation.
     *
     * <p>If the stored value is prefixed with "*****", the marker is removed and
     * the rest is returned as is. Otherwise, the value is decrypted.
     *
     * @param keyId the configuration key identifier
     * @return the decrypted or resolved plaintext string
     */
    public static String lookupString(int keyId) {
        String raw = config.getStringValue(keyId);
        // Values carrying the five-asterisk marker are stored as plain text. Such values skip
        // decryption entirely.
        if (raw.startsWith("*****")) {
            // Removes every occurrence of the marker, not just the leading one. For example,
            // "*****a*****b" becomes "ab".
            return raw.replace("*****", "");
        }
        // Every other value is decrypted with the key held in AppState.Crypto, so that key must be
        // set before the first lookup.
        return KeyValidator.decryptAes(raw, AppState.Crypto.key, "");
    }

    /**
     * Retrieves the default WebView user-agent string.
     *
     * @return the default user-agent
     */
    public static String getUserAgent() {
        // Depends on AppState.context being set. The platform call needs a Context to build the
        // string.
        return WebSettings.getDefaultUserAgent(AppState.context);
    }

    /**
     * Builds a string from the configured template with the Android version and device model.
     *
     * @return the filled template
     */
    public static String getDeviceInfo() {
        // The template placeholders take the OS release (x1x) and the device model (x2x).
        // String.replace fills every occurrence of each.
        String osVersion = Build.VERSION.RELEASE;
        String model = Build.MODEL;
        // For example, release "13" and model "ABC-1" turn "x1x;x2x" into "13;ABC-1". The template
        // is decrypted again on each call.
        return lookupString(ApiConstants.EndpointUrls.DEVICE_INFO)
                .replace("x1x", osVersion)
                .replace("x2x", model);
    }

    /**
     * Retrieves the API host entry from the configuration.
     *
     * @return the configured API host name
     */
    public static String getApiHost() {
        // Reads the host entry registered by initConfig, so it works before loadSettings has run.
        return lookupString(ApiConstants.ServiceKeys.API_HOST);
    }
}
