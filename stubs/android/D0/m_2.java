// Plain stand-in (not the Google Mobile Ads SDK, which is not served here), named as AdHelper calls it.
package D0;

/** Stand-in for a load error. */
public class m_2 {
    public static final int NO_FILL = 3;
    public final int code;
    private final String message;

    public m_2(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public String c() {
        return message;
    }
}
