package app.translate;

import app.core.AppState;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public abstract class KeyValidator {

    // Function to take encrypted string and key to reveal it as plain text
    public static String decryptAes(String encrypteadText, String secreteKey, String iv_key) {
        try {
            // Step 1: Create a secret key from the bytes of the provided key
            SecretKeySpec secretKey = new SecretKeySpec(secreteKey.getBytes(), "AES");

            // Step 2: Initialize a cipher instance for AES decryption
            Cipher cipher = Cipher.getInstance("AES");

            // Step 3: Decode the encrypted string from Base64 to byte array
            byte[] encryptedBytes = StringUtil.decodeBase64Bytes(encrypteadText);

            // Step 4: Initialize cipher in decryption mode with the key
            cipher.init(Cipher.DECRYPT_MODE, secretKey);

            // Step 5: Decrypt the byte array and convert to original string (UTF-8)
            byte[] decryptedBytes = cipher.doFinal(encryptedBytes);
            // Any failure in decoding, key setup or decryption returns "" instead of throwing.
            return new String(decryptedBytes, "UTF-8");

        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    public static boolean isWithinFourDays(String input) {

        boolean isValid = false;

        try {

            // Step 0: Clean the input by removing every "ad-" occurrence
            input = input.replace("ad-", "");

            String key = AppState.AdKeys.decryptionKey;

            // Step 1: Decrypt the encrypted input string with AES
            String decrypted = decryptAes(input, key, "");

            // Step 2: Convert decrypted minutes since epoch to milliseconds
            long minutesSinceEpoch = ValueUtil.parseLongSafe(decrypted);

            // Example: 28,000,000 minutes gives 1,680,000,000,000 ms.
            long givenTime = minutesSinceEpoch * 60 * 1000;

            // Step 3: Get current time in milliseconds
            long currentTime = DateUtils.getCurrentTimeMillis();

            // Step 4: Calculate the difference in milliseconds
            long diffMillis = currentTime - givenTime;

            // Step 5: Define four days in milliseconds
            long fourDaysMillis = 4 * 24 * 60 * 60 * 1000L;

            // Step 6: Return true if difference is positive and less than four days
            isValid = diffMillis > 0 && diffMillis < fourDaysMillis;

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Any exception leaves the result false.
        return isValid;

    }



}
