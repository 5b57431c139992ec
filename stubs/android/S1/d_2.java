// Plain stand-in (not the Google consent SDK, which is not served here), named as AdHelper calls it.
package S1;

/** Stand-in for the consent request parameters. */
public class d_2 {
    /** Builder of the parameters. */
    public static class a_2 {
        public d_2 a() {
            return new d_2();
        }
    }
}
