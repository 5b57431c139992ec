package app.config;

/**
 * Names of the build flavors that AppState.AppSettings.flavor can hold.
 */
public abstract class BuildFlavor {
    /** The Taiwan build, which shows its own flag for Taiwan. */
    public static final String TAIWAN = "taiwan";
}
