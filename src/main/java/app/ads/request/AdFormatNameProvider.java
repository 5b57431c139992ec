/*
 * Supplies the lower-case format name from AdFormatSpec.getLowerName through c(), passing it to
 * kA0.b before returning it.
 */
package app.ads.request;

import com.google.android.gms.internal.ads.cA0;
import com.google.android.gms.internal.ads.kA0;

public final class AdFormatNameProvider implements cA0 {
    
    private final AdFormatSpec formatSpec;

    public AdFormatNameProvider(AdFormatSpec formatSpec) {
        this.formatSpec = formatSpec;
    }

    @Override
    public final Object c() {
        String name = formatSpec.getLowerName();
        kA0.b(name);
        return name;
    }
}
