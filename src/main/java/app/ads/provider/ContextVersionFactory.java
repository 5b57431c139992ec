/*
 * Factory that builds a VersionedProvider from a Context and a VersionInfoParcel taken from two
 * suppliers. create and the constructor only store the suppliers, so nothing is read until c() is
 * called. Each c() call reads the context supplier, then the parcel supplier, and returns a new
 * VersionedProvider. newProvider does the same construction for callers that already hold both
 * values.
 */
package app.ads.provider;

import android.content.Context;

import com.google.android.gms.ads.internal.util.client.VersionInfoParcel;
import com.google.android.gms.internal.ads.cA0;
import com.google.android.gms.internal.ads.tA0;

public final class ContextVersionFactory implements cA0<VersionedProvider> {

    private final tA0<Context> contextSupplier;
    private final tA0<VersionInfoParcel> parcelSupplier;

    public ContextVersionFactory(tA0<Context> contextSupplier, tA0<VersionInfoParcel> parcelSupplier) {
        this.contextSupplier = contextSupplier;
        this.parcelSupplier = parcelSupplier;
    }

    public static ContextVersionFactory create(tA0<Context> contextSupplier, tA0<VersionInfoParcel> parcelSupplier) {
        return new ContextVersionFactory(contextSupplier, parcelSupplier);
    }

    public static VersionedProvider newProvider(Context context, VersionInfoParcel versionInfoParcel) {
        return new VersionedProvider(context, versionInfoParcel);
    }

    @Override
    public VersionedProvider c() {
        return newProvider(
                (Context) contextSupplier.c(),
                (VersionInfoParcel) parcelSupplier.c()
        );
    }
}
