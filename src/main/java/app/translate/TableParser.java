package app.translate;

import app.speech.JsonObject;

import java.io.UnsupportedEncodingException;

public abstract class TableParser {
   /* Parses separated text data: the column names come from the first line,
   * the column named keyField supplies the key of each row,
   * a map of column-values is built for each row and stored under that key. */

   public static JsonObject parseKeyedTable(String input, String keyField, String splitter) {
      JsonObject tableMap = new JsonObject();

      JsonObject rowMap = null;
      // Lines must be separated by CR LF.
      String[] rows = input.split("\r\n");
      String text = toUtf8(rows[0]);
      // Text without data rows gives null.
      if (rows.length <= 1) return (null);
      String spacer = Character.toString((char) 26);   /* ASCII Control Character: 26 = <Ctrl>+'Z' */
      // Non-ASCII characters in the header became "?" in toUtf8, and are removed here along with
      // Ctrl+Z.
      text = text.replace("?", "").replace(spacer, "");
      String[] headers = text.split(splitter);
      int headerCount = headers.length;
      int h, i, j, keyColumn = -1;
      int rowCount = rows.length;

      /* the last column is not searched for the key */
      for (i=0; i < headerCount -1; ++i) {
         if (headers[i].equals(keyField)) { keyColumn=i; break;}
      }
      // If there is no key column the result is null, not an empty map.
      if (keyColumn==-1) return (null);
      for (h=1; h <= rowCount -1; ++h) {
         String[] fields = rows[h].split(splitter);    int fieldCount = fields.length;
         // Rows with a different field count are skipped. This includes rows whose trailing empty
         // fields were dropped by String.split.
         if (fieldCount == headerCount) {
            rowMap = new JsonObject();
            for (j = 0; j <= fieldCount - 1; ++j) {
               rowMap.put(headers[j], fields[j]);
            }
            // A later row with the same key replaces the earlier one.
            tableMap.put(fields[keyColumn], rowMap);
         }
      }
      return tableMap;
   }
   //___________________________________________________END OF parseKeyedTable()___


   public static String toUtf8(String input) {
      byte[] bytes;   String text;
      try {
         bytes = input.getBytes("US-ASCII");
         text = new String(bytes, "UTF-8");
      } catch (UnsupportedEncodingException e) { e.printStackTrace();
         text = "";
      }
      return (text);
   }
   //_________________________________________________END OF toUtf8()___
}
