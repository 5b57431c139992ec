/*
 * Static string helpers for Base64 decoding, case changes, JSON escaping, marker-based extraction,
 * truncation, splitting and normalisation. The methods share no state, and several report failure
 * by returning an empty string or "<fail>" rather than throwing.
 */
package app.translate;

public abstract class StringUtil {

  public static byte[] decodeBase64Bytes(String input) {
    return android.util.Base64.decode(input, android.util.Base64.DEFAULT);
  }

  public static String base64ToUtf8(String base64) {
    byte[] data = decodeBase64Bytes(base64);
    String text = "";
    try {
      text = new String(data, "UTF-8");
    } catch (Exception e) {
      e.printStackTrace();
    }
    return text;
  }

  /**
   * Reverses the whole string, then decodes it as Base64 UTF-8 text.
   */
  public static String decodeReversedBase64(String base64) {
    return base64ToUtf8(reverse(base64));
  }

  /**
   * Modes are "lower", "upper" and "first1". "first1" uppercases only the first character and
   * leaves the rest, so "hello World" gives "Hello World"; any other mode returns the input
   * unchanged.
   */
  public static String changeCase(String input, String mode, java.util.Locale locale) {

    if (input.isEmpty()) {
      return "";
    }
    int caseMode = 0;

    if (mode.equals("lower")) {
      caseMode = 1;
    }

    if (mode.equals("upper")) {
      caseMode = 2;
    }

    if (mode.equals("first1")) {
      caseMode = 3;
    }

    if (caseMode == 1) {
      input = input.toLowerCase(locale);
    }

    if (caseMode == 2) {
      input = input.toUpperCase(locale);
    }

    if (caseMode == 3) {
      String first = input.substring(0, 1);
      input = first.toUpperCase(locale) + input.substring(1);
    }

    return input;
  }

  public static String charToString(int ch) {
    // The int is cast to char, keeping only its low 16 bits.
    return Character.toString((char) ch);
  }

  public static String escapeJson(String text) {
    // Backslashes are doubled first, so the backslashes added by the replacements below are not
    // doubled by this step.
    text = text.replace("\\", "\\\\");
    text = text.replace(charToString(0x0d), "\\r");
    text = text.replace(charToString(0x0c), "\\f");
    text = text.replace(charToString(0x0a), "\\n");
    text = text.replace(charToString(0x09), "\\t");
    text = text.replace("\"", "\\\"");
    return text.replace("\\", "\\\\").replace("\"", "\\\"");
  }

  /**
   * Returns the text between the first start and the next stop: "a[b]c" with "[" and "]" gives
   * "b"; a missing marker gives "<fail>".
   */
  public static String substringBetween(String input, String start, String stop) {
    int i, j;
    String out;
    i = input.indexOf(start, 0);
    if (i == -1) {
      return "<fail>";
    }
    i = i + 1;
    j = input.indexOf(stop, i);
    if (j == -1) {
      return "<fail>";
    }
    i = i + start.length();
    out = "<fail>";
    try {
      out = input.substring(i - 1, j);
    } catch (Exception e) {
    }
    return out;
  }

  /**
   * nth counts from 1, so "x[a][b]" with "[", "]" and nth 2 gives "b". The stop search begins one
   * character after the nth start.
   */
  public static String substringBetweenNth(String input, String start, String stop, int nth) {
    int i, j;
    String out;
    i = -1;
    int k = 0;
    while (k < nth) {
      i += 1;
      i = input.indexOf(start, i);
      if (i == -1) {
        return "<fail>";
      }
      k += 1;
    }
    j = input.indexOf(stop, i + 1);
    if (j == -1) {
      return "<fail>";
    }
    i = i + start.length();
    out = "<fail>";
    try {
      out = input.substring(i, j);
    } catch (Exception e) {
    }
    return out;
  }

  public static android.text.Spanned fromHtmlCompat(String input) {
    android.text.Spanned res;
    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
      res = android.text.Html.fromHtml(input, android.text.Html.FROM_HTML_MODE_LEGACY);
    } else {
      res = android.text.Html.fromHtml(input);
    }
    return res;
  }

  public static String truncate(String input, int maxLength) {
    int min = Math.min(maxLength, input.length());
    return input.substring(0, min);
  }

  /**
   * Returns the last count characters, or the whole text when it is not longer: "abcdef" with 2
   * gives "ef".
   */
  public static String takeLast(String text, int count) {
    int length = text.length();
    if (length == count) {
      return text;
    } else if (length > count) {
      return text.substring(length - count);
    } else {
      return text;
    }
  }

  /**
   * The returned field keeps the key because it starts just after the pipe: "|a=1|b=2|" with key
   * "b=" gives "b=2". A field without a closing pipe gives an empty string.
   */
  public static String getPipeField(String text, String key) {
    int keyAt, start, end;
    keyAt = text.indexOf("|" + key, 0);
    if (keyAt == -1) {
      return "";
    }
    start = keyAt + 1;
    end = text.indexOf("|", start);
    if (end == -1) {
      return "";
    }
    return text.substring(start, end);
  }

  public static String stripControlChars(String data) {
    // Removes every character in Unicode's "other" category, such as control, format and
    // private-use characters.
    return data.replaceAll("\\p{C}", "");
  }

  public static String removeAccents(String data) {
    // NFD splits accented letters into a base letter plus combining marks, which are then removed,
    // so "é" becomes "e".
    return java.text.Normalizer
        .normalize(data, java.text.Normalizer.Form.NFD)
        .replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
  }

  public static String reverse(String input) {
    if (input.isEmpty()) {
      return "";
    }
    StringBuilder r = new StringBuilder(input);
    r.reverse();
    return r.toString();
  }

  /**
   * Each delimiter character stays at the end of its piece, and a piece is also cut when it
   * reaches optLimit characters. "ab,cd" with "," gives "ab," and "cd"; "abcde" with delimiters ""
   * and limit 2 gives "ab", "cd", "e". A limit of 0 or less never cuts.
   */
  public static java.util.List splitByDelimiter(String text, String delimiters, int optLimit) {
    int i = 0;
    String c;
    java.util.List<String> parts = new java.util.ArrayList<String>();
    StringBuilder buff = new StringBuilder();
    while (i <= text.length() - 1) {
      c = text.substring(i, i + 1);
      buff.append(c);
      if (delimiters.contains(c) || buff.length() == optLimit) {
        parts.add(buff.toString());
        buff.setLength(0);
      }
      i++;

    }
    if (buff.length() > 0) {
      parts.add(buff.toString());
    }
    return parts;
  }

  public static String truncateWithSuffix(String input, int maxLength, String suffix) {
    if (input.length() > maxLength) {
      return input.substring(0, maxLength) + suffix;
    } else {
      return input;
    }
  }

  /**
   * Replacing repeats until no double space remains, then the ends are trimmed, so " a   b " gives
   * "a b".
   */
  public static String collapseSpaces(String input) {
    while (input.contains("  ")) {
      input = input.replace("  ", " ");
    }
    return input.trim();
  }

  /**
   * Uses form encoding, so a space becomes "+"; on failure an empty string is returned.
   */
  public static String urlEncode(String text) {
    String out = "";
    try {
      out = java.net.URLEncoder.encode(text, "UTF-8");
    } catch (Exception e) {
      e.printStackTrace();
    }
    return out;
  }

}
