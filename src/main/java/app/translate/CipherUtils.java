package app.translate;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Checks codes that remove ads. A code reads "ad-" + serial + "-" + check, where check is the
 * first eight hex digits of the SHA-256 of the app's package name, ":" and the serial.
 */
public abstract class CipherUtils {
    public static boolean isValidAdCode(String code) {
        String[] parts = code.split("-");
        if (parts.length != 3 || !parts[0].equals("ad") || parts[1].isEmpty()) return false;
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(
                    (AppHelper.getPackageName() + ":" + parts[1]).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (int i = 0; i < 4; i++) hex.append(String.format("%02x", hash[i]));
            return hex.toString().equalsIgnoreCase(parts[2]);
        } catch (Exception e) {
            return false;
        }
    }
}
