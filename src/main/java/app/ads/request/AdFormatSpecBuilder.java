/*
 * Collects a format name through chainable setFormatName and hands it to AdFormatSpec, which reads
 * it via formatNameOf; the name is not checked.
 */
package app.ads.request;

public final class AdFormatSpecBuilder
{
    private String formatName;

    public AdFormatSpecBuilder setFormatName(String adFormatName)
    {
        this.formatName = adFormatName;
        return this;
    }

    public AdFormatSpec build()
    {
        return new AdFormatSpec(this, null);
    }

    static String formatNameOf(AdFormatSpecBuilder builder)
    {
        return builder.formatName;
    }
}
