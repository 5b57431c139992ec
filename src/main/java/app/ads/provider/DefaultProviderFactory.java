/*
 * Factory whose c() and newInstance() each return a new ProviderImpl; createDefault delegates to
 * FactoryHolder.createDefault.
 */
package app.ads.provider;

import com.google.android.gms.internal.ads.cA0;

public final class DefaultProviderFactory implements cA0<ProviderImpl> {

    public static DefaultProviderFactory createDefault() {
        return FactoryHolder.createDefault();
    }

    public static ProviderImpl newInstance() {
        return new ProviderImpl();
    }

    @Override
    public ProviderImpl c() {
        return newInstance();
    }
}
