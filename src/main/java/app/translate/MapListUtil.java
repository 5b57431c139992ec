/*
 * Static helpers for lists of records, where each record is a JsonObject keyed by column name.
 * parseTable builds such a list from text whose first line holds the column titles. The finders
 * scan the list in order and stop at the first hit: findRecord and findFirstMatch return the
 * record, indexOfRecord and indexOfMatch return its index, and takeMatch removes it. convertCase
 * and sortByKey change the given list in place and return that same list. No state is kept between
 * calls.
 */
package app.translate;

import app.speech.JsonArray;
import app.speech.JsonObject;

import java.io.UnsupportedEncodingException;
import java.text.Collator;
import java.util.AbstractMap;
import java.util.Collections;
import java.util.Locale;

public abstract class MapListUtil {

   /**
    * Converts the text case of one field in every record of the list.
    * textCase: "lower", "upper" or "first1" (first letter upper case).
    */

   public static JsonArray convertCase(JsonArray list, String field, String textCase, Locale loc) {
      AbstractMap map = null;  String value;    String init;
      // textCase is compared exactly, so any other value, such as "Upper", leaves every record
      // unchanged.
      int lower = textCase.equals("lower") ? 1 : 0;
      int upper = textCase.equals("upper") ? 1 : 0;
      int first = textCase.equals("first1") ? 1 : 0;

      for (int index=0;  index <= list.size() -1;  ++index) {
         map = list.getObject(index);
         // Records without the field are skipped. The value is cast to String, so a non-String
         // value throws ClassCastException.
         if (map.containsKey(field)){
            value = (String) map.get(field);
            if (lower==1) map.put(field, value.toLowerCase(loc));    /* ABC -> abc */
            if (upper==1) map.put(field, value.toUpperCase(loc));    /* abc -> ABC */
            // Only the first character changes, so "hELLO" becomes "HELLO" and the rest is kept as
            // it is. An empty value stays empty.
            if (first==1 && !value.isEmpty()) {
               init = value.substring(0, 1).toUpperCase(loc);
               map.put(field, init + value.substring(1));
            }
         }
      }
      return list;
   }
   //___________________________________________________________END OF convertCase()___

   public static JsonArray parseTable(String input, String splitter) {
      // Rows split only on "\r\n". Text with bare "\n" endings becomes one row, and the method
      // returns null.
      String[] rows = input.split("\r\n");
      String[] cols = null;
      JsonArray list = new JsonArray();
      AbstractMap zip = null;
      int h, j, rc = rows.length, cc;
      String spacer;
      String text = toUtf8(rows[0]);
      // A title line with no data rows also gives null rather than an empty list, so callers must
      // check for null.
      if (rc <= 1) return (null);
      spacer = Character.toString((char) 26);   /* ASCII Control Character: 26 = <Ctrl>+'Z' */
      // toUtf8 has already turned every non-ASCII character into '?', and this line removes those
      // marks. For example, a title line that starts with a byte-order mark before "net_xx"
      // becomes "?net_xx" and then "net_xx".
      text = text.replace("?", "").replace(spacer, "");
      String[] titles = text.split(splitter);   int tc = titles.length;
      for (h=1; h <= rc -1;  ++h) {
         cols = rows[h].split(splitter);   cc = cols.length;
         // split drops trailing empty strings, so a row such as "a,b," under three titles gives
         // two columns. Rows whose column count differs from the title count are skipped without
         // notice.
         if (cc != tc) continue;
         zip = new JsonObject();
         for (j = 0;  j <= cc -1;  ++j) {
            // If two titles are the same, the later column's value replaces the earlier one.
            zip.put(titles[j], cols[j]);
         }
         list.add(zip);
      }
      return (list);
   }
   //______________________________________________________END OF MapListUtil.parseTable()___

   public static JsonObject findRecord(JsonArray list, Object mapKey, Object recordMatch) {
      int index;
      JsonObject record, foundItem = null;

      for (index = 0; index <= list.size() -1; ++index) {
         record = list.getObject(index);
         // Matching uses equals on the stored value, so an Integer 1 never matches the String "1".
         // Returns null when no record matches.
         if (record.containsKey(mapKey) && record.get(mapKey).equals(recordMatch)) {
            foundItem = record;
            break;
         }
      }
      return (foundItem);
   }
   //____________________________________________________________END OF findRecord()___

   public static JsonObject findFirstMatch(JsonArray list, Object... pairs) {
      int index, index2, matches, cc = pairs.length;
      JsonObject foundItem = null;
      Object key, match, data = null;
      AbstractMap record;

      if (cc == 0) return null;
      try {
         for (index = 0; index <= list.size() - 1; ++index) {
            record = list.getObject(index);
            matches = 0;
            // pairs alternate key and value, and a trailing key without a value is ignored. For
            // ("flag","tw","land","USA"), cc is 4, the loop checks index2 0 and 2, and a record
            // matches only when both pairs are equal.
            for (index2 = 0; index2 < cc - 1; index2 += 2) {
               key = pairs[index2];
               match = pairs[index2 + 1];
               data = record.get(key);
               // A null value in pairs or a missing field never counts as a match. The first
               // mismatch ends the check for that record.
               if (data != null && match != null && data.equals(match)) {
                  matches += 1;
               } else {
                  break;
               }
            }
            /* every key/value pair matched */
            if (matches == cc / 2) {
               foundItem = list.getObject(index);
               break;
            }
         }
      } catch (Exception e) {
         foundItem = null;
      }
      return (foundItem);
   }
   //____________________________________________________________END OF findFirstMatch()___

   public static int indexOfRecord(JsonArray list, Object mapKey, Object recordMatch) {
      // Not found gives -1, whereas findRecord gives null.
      int index, keyIndex = -1;
      AbstractMap record;

      for (index = 0;  index <= list.size() -1;  ++index) {
         record = list.getObject(index);
         if (record.containsKey(mapKey) && record.get(mapKey).equals(recordMatch)) {
            keyIndex = index;
            break;
         }
      }
      return (keyIndex);
   }
   //_________________________________________________________________END OF indexOfRecord()___

   public static int indexOfMatch(JsonArray list, Object... pairs) {
      int index, index2, matches, cc = pairs.length;
      Object key, match, data = null;
      AbstractMap record;

      // Uses the same pair rules as findFirstMatch, but returns the index instead of the record.
      if (cc == 0) return -1;  //KEY NOT FOUND
      try {
         for (index = 0;  index <= list.size() -1;  ++index) {
            record = list.getObject(index);   matches = 0;
            for (index2 = 0;  index2 < cc -1;  index2 += 2) {
               key = pairs[index2];   match = pairs[index2 + 1];
               data = record.get(key);
               if (data != null && match != null && data.equals(match)) {
                  matches = matches +1;
               } else break;
            }
            if (matches==cc/2) return index;
         }
      } catch (Exception e) { return -1; } //KEY NOT FOUND
      return -1;
   }
   //_____________________________________________________________END OF indexOfMatch()___

   private static int compareByKey(String fieldName, Locale loc, Object ax, Object bx) {
      JsonObject a = (JsonObject)ax;
      JsonObject b = (JsonObject)bx;
      String keyA = (String)a.get(fieldName);
      String keyB = (String)b.get(fieldName);
      // At PRIMARY strength the collator ignores case and accents, so "Élan" and "elan" compare as
      // equal. A new Collator is made for each comparison.
      final Collator col = Collator.getInstance(loc);
      col.setStrength(Collator.PRIMARY);
      return col.compare(keyA, keyB);
   }
   //___________________________________________________________END OF compareByKey()___

   public static JsonObject takeMatch(JsonArray list, Object... pairs) {
      int i, j, count, cc = pairs.length;
      JsonObject record = null;
      Object key, match, data = null;

      // Same matching rules as findFirstMatch. The matched record is removed from list, so every
      // later index shifts down by one.
      if (cc == 0) return null;
      try {
         for (i=0; i <= list.size() -1; ++i) {
            record = list.getObject(i);
            count = 0;
            for (j=0;  j < cc -1 ;  j=j+2) {
               key = pairs[j];   match = pairs[j+1];
               data = record.get(key);
               if (data != null && match != null && data.equals(match)) {
                  count = count + 1;
               } else break;
            }
            if (count==cc/2) {
               // Returns the record that remove(i) took out of the list.
               return ((JsonObject) list.remove(i));
            }
         }
      } catch (Exception e) { return null; }
      return null;
   }
   //__________________________________________________________END OF takeMatch()___

   public static JsonArray sortByKey(JsonArray list, String key, Locale loc) {
      // Sorts list in place. Collections.sort is stable, so records whose keys are equal under the
      // collator keep their order.
      Collections.sort(list, (a, b) -> compareByKey(key, loc, a, b));
      return list;
   }
   //____________________________________________________________END OF sortByKey()___

   public static String toUtf8(String input) {
      byte[] bytes;
      String text;
      try {
         // Encoding as US-ASCII replaces each non-ASCII character with '?', so "café" becomes
         // "caf?". Decoding those ASCII bytes as UTF-8 leaves them unchanged.
         bytes = input.getBytes("US-ASCII");
         text = new String(bytes, "UTF-8");
      } catch (UnsupportedEncodingException e) {  e.printStackTrace();
         text = "";
      }
      return (text);
   }
   //_____________________________________________________________END OF toUtf8()___
}
