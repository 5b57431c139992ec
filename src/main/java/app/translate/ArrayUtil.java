/*
 * Static helpers for int arrays, lists and delimited strings; the methods share no state.
 */
package app.translate;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public abstract class ArrayUtil {
   /**
    * Returns a new array of the same length, so later changes to either array do not affect the
    * other.
    */
   public static int[] copyIntArray(int[] source) {
      int[] destination = new int[source.length];
      int i = 0;
      for (int val : source) {
         destination[i++] = val;
      }
      return destination;
   }

   public static int[] toIntArray(List<Integer> in) {
      final int[] ret = new int[in.size()];
      Iterator<Integer> iterator = in.iterator();
      // Each Integer is unboxed, so a null element throws NullPointerException.
      for (int i = 0; i < ret.length; i++)
         ret[i] = iterator.next().intValue();
      return ret;
   }

   /**
    * ix[0] is the current value and the rest form a cycle: ("b","a","b","c") returns "c",
    * ("c","a","b","c") wraps to "a", and no match also returns ix[1]. Only Integer, Float, Long,
    * Double and String values are compared, with equals, so Integer 1 never matches Long 1; empty
    * input returns Integer 0.
    */
   public static Object pickAfter(Object... ix) {
      // pick a item, pick the element next to it
      if (ix.length == 0) {
         return 0;
      }
      if (ix.length == 1) {
         return ix[0];
      }
      int match = -1;
      Object f = ix[0];
      int i = 1;
      while (i <= ix.length - 1) {
         Object candidate = ix[i];

         if (f instanceof Integer) {
            if (f.equals(candidate)) {
               match = i;
            }
         }

         if (f instanceof Float) {
            if (f.equals(candidate)) {
               match = i;
            }
         }
         if (f instanceof Long) {
            if (f.equals(candidate)) {
               match = i;
            }
         }
         if (f instanceof Double) {
            if (f.equals(candidate)) {
               match = i;
            }
         }

         if (f instanceof String) {
            if (f.equals(candidate)) {
               match = i;
            }
         }

         if (match != -1) {
            break;
         } else {
            i++;
         }
      }
      if (match == -1) {
         return ix[1]; // not found
      } else if (match == ix.length - 1) {
         return ix[1]; // all ok, reached last
      } else {
         return ix[match + 1];
      }
   }

   /**
    * delimiter is a regex for split but appended literally, and a trailing delimiter is always added:
    * "b,a" with "," gives "a,b,".
    */
   public static String sortDelimited(String data, String delimiter) {
      StringBuilder buff = new StringBuilder();
      String[] parts = data.split(delimiter);
      // Natural String order is case-sensitive, so "B" sorts before "a".
      Arrays.sort(parts);
      for (String v : parts) {
         buff.append(v);
         buff.append(delimiter);
      }
      return buff.toString();
   }
}
