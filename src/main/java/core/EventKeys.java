package core;

/**
 * Keys of the events that EventDispatcher carries between the activity and the screens.
 */
public abstract class EventKeys {
    /** The keyboard's state changed. */
    public static final String changed = "changed";
    /** The keyboard came up. */
    public static final String came = "came";
    /** The keyboard went away. */
    public static final String gone = "gone";
    /** The keyboard is up. */
    public static final String active = "active";
    /** Marks a hand-off event as consumed. */
    public static final String executed = "executed";
}
