// Plain stand-in (not the Google Mobile Ads SDK, which is not served here), named as AdHelper calls it.
package D0;

/** Stand-in for an ad request; it carries nothing, since no ad is ever served. */
public class g_2 {
    /** Builder of the request. */
    public static class a_2 {
        public g_2 g() {
            return new g_2();
        }
    }
}
