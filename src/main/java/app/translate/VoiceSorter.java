/*
 * Sorts a list of voice attribute maps in place by the string stored under a given key, using a
 * locale-aware collator.
 */
package app.translate;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;

public abstract class VoiceSorter {

	private static int compareByName(String key, Locale forLocale, Object a, Object b) 
	{
        String nameA = (String) ((HashMap) a).get(key);
        String nameB = (String) ((HashMap) b).get(key);
        Collator myComp = Collator.getInstance(forLocale);
        // PRIMARY strength compares base letters only, so case and accent differences such as "a"
        // against "Á" count as equal.
        myComp.setStrength(Collator.PRIMARY);
        return myComp.compare(nameA, nameB);
    }
    
	public static ArrayList sortByLocale(ArrayList list, final String key, final Locale forLocale) 
	{
		Collections.sort(list, (a, b) -> compareByName(key, forLocale, a, b));
        return list;
    }
}
