// Plain stand-in (not the Google Mobile Ads SDK, which is not served here), named as AdHelper calls it.
package D0;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

/** Stand-in for the banner view. Every load ends with no fill, so the view stays empty. */
public class i_2 extends FrameLayout {
    private String adUnitId;
    private h_2 adSize;
    public boolean paused;

    public i_2(Context context) {
        super(context);
    }

    public i_2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public h_2 getAdSize() {
        return adSize;
    }

    public void setAdSize(h_2 adSize) {
        this.adSize = adSize;
    }

    /** Loads an ad: none is served, so the view is emptied and the no-fill error logged. */
    public void b(g_2 request) {
        removeAllViews();
        Log.i("i_2", new m_2(m_2.NO_FILL, "No fill.").c());
    }

    /** Pauses the view. */
    public void c() {
        paused = true;
    }

    /** Resumes the view. */
    public void d() {
        paused = false;
    }
}
