/*
 * Animation resource ids, listed in the order big text cycles through them: nothing, pulsing,
 * flashing, rotating, yrotate, then nothing again.
 */
package res;

import com.jaldalia.chalang.R;

/**
 * Resource ids of the app, under the names the screens use.
 */
public abstract class AnimIds {
    public static final int nothingId = R.anim.nothing;
    public static final int pulsingId = R.anim.pulsing;
    public static final int flashingId = R.anim.flashing;
    public static final int rotatingId = R.anim.rotating;
    public static final int yrotateId = R.anim.yrotate;
}
