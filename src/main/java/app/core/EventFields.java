package app.core;

/**
 * Keys that EventDispatcher itself reads from an event.
 */
public abstract class EventFields {
    /** A single callback that takes the event instead of every listener. */
    public static final String dest_pp = "dest_pp";
}
