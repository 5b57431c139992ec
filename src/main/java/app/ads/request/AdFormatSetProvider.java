package app.ads.request;

import com.google.android.gms.internal.ads.cA0;

/**
 * Provides a set containing the lower-case ad format name.
 */
public final class AdFormatSetProvider implements cA0 {
    private final AdFormatSpec formatSpec;
    
    public AdFormatSetProvider(AdFormatSpec formatSpec) {
        this.formatSpec = formatSpec;
    }

    @Override
    public final Object c() {
        // Each call returns a new single-element set, so changing one result does not affect the
        // others.
        return formatSpec.getLowerNameSet();
    }
}
