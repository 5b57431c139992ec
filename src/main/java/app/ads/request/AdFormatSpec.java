/*
 * Holds one format name copied from an AdFormatSpecBuilder and derives from it an nd constant, a
 * lower-case string and a one-element set.
 */
package app.ads.request;

import com.google.android.gms.internal.ads.nd;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Ad format values derived from the ad format name.
 */
public final class AdFormatSpec
{
    private final String formatName;

    AdFormatSpec(AdFormatSpecBuilder builder, BuilderTag tag)
    {
        this.formatName = AdFormatSpecBuilder.formatNameOf(builder);
    }

    public final nd toAdFormat()
    {
        String s = this.formatName;
        // Matching is exact and case-sensitive, so an unlisted name such as "banner" yields
        // AD_INITIATER_UNSPECIFIED; a null name throws NullPointerException here.
        switch (s)
        {
            case "BANNER":
                return nd.BANNER;
            case "INTERSTITIAL":
                return nd.INTERSTITIAL;
            case "NATIVE":
                return nd.AD_LOADER;
            case "REWARDED":
                return nd.REWARD_BASED_VIDEO_AD;
        }
        return nd.AD_INITIATER_UNSPECIFIED;
    }

    public final String getLowerName()
    {
        // Locale.ROOT keeps the result independent of the device locale.
        return this.formatName.toLowerCase(Locale.ROOT);
    }

    public final Set getLowerNameSet()
    {
        HashSet hashset = new HashSet();
        hashset.add(this.formatName.toLowerCase(Locale.ROOT));
        return hashset;
    }
}
