// Plain stand-in (not the Google consent SDK, which is not served here), named as AdHelper calls it.
package S1;

/** Stand-in for a consent form error. */
public class e_2 {
    private final int code;
    private final String message;

    public e_2(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int a() {
        return code;
    }

    public String b() {
        return message;
    }
}
