package promo.ui;

import app.speech.JsonArray;

import app.translate.AssetUtil;
import app.translate.LocaleUtil;
import app.translate.MapListUtil;

import java.util.Locale;

public abstract class PromoLoader {

    /**
     * Returns the table's rows ordered by their "sort" column, compared under the default locale.
     */
    public static JsonArray loadPromos() {
        // Falls back to the English list when no list exists for the current language
        String csv = AssetUtil.readAssetTextOrFallback(
                "promo/promo_" + LocaleUtil.currentLanguage() + ".csv",
                "promo/promo_en.csv"
        );

        // Columns in the CSV are separated by semicolons.
        JsonArray all = MapListUtil.parseTable(csv, ";");
        return MapListUtil.sortByKey(all, "sort",  Locale.getDefault());
    }
}
