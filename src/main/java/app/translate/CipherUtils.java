/*
 * isValidAdCode ignores its argument and returns false for every input, null and empty included.
 */
package app.translate;

/**
 * Checks codes that remove ads. The scheme of those codes is the maker's and is not in this
 * project, so no code is accepted: the check stays in force.
 */
public abstract class CipherUtils {
    public static boolean isValidAdCode(String code) {
        return false;
    }
}
