/*
 * c() converts the held AdFormatSpec with toAdFormat on every call, passes the resulting nd value
 * to kA0.b, and returns that same value.
 */
package app.ads.request;

import com.google.android.gms.internal.ads.cA0;
import com.google.android.gms.internal.ads.kA0;
import com.google.android.gms.internal.ads.nd;

/**
 * A Provider for the enum representation of the AD format.
 */
public final class AdFormatProvider implements cA0 {

    private final AdFormatSpec formatSpec;
    
    public AdFormatProvider(AdFormatSpec formatSpec) {
        this.formatSpec = formatSpec;
    }

    @Override
    public final Object c() {
        nd format = formatSpec.toAdFormat();
        kA0.b(format);
        return format;
    }
}
