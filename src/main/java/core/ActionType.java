package core;

/**
 * Actions sent through EventDispatcher.
 */
public abstract class ActionType {
    /** Shows (View.VISIBLE) or hides (View.GONE) the banner. */
    public static final String ad_visi__set = "ad_visi__set";
    /** The back button was pressed. */
    public static final String back_click = "back_click";
}
