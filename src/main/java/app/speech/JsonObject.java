/*
 * A HashMap of JSON-like values with getters that cast or convert what is stored. toInt and toStr
 * convert loosely and fall back to 0 or "". Most other getters cast directly and throw on a wrong
 * type. putPairs, which the varargs constructor uses, fills the map from alternating keys and
 * values. navigate walks nested maps and lists and keeps the result in value. asString,
 * valueAsList and valueAsArray read that result, so they depend on a prior navigate call.
 */
package app.speech;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JsonObject extends HashMap {

    /**
     *  快捷存储器
     */

    private Object value;

    public JsonObject() {

    }


    public JsonObject(Object... args) {
        putPairs(args);
    }

    public String asString() {
        return toStr(value);
    }


    /**
     * Same walk as JsonArray.navigate: keys index into maps and Integer paths into lists. Any miss
     * or exception leaves null in value. Returns this for chaining.
     */
    public JsonObject navigate(Object... paths) {
        Object result = this;
        try {
            for (Object path : paths) {
                if (result instanceof Map) {
                    result = ((Map)result).get(path);
                } else if (result instanceof List) {
                    result = ((List)result).get((Integer)path);
                } else {
                    result = null;
                }
            }
        } catch (Exception e) {
            result = null;
        }

        value = result;
        return this;
    }


    @Override
    public JsonObject clone() {
        // putAll copies references, so nested maps and lists are shared with the original. The
        // navigate result in value is not carried over.
        JsonObject obj = new JsonObject();
        obj.putAll(this);
        return obj;
    }


    /**
     * Goes through toInt, so "12.7" gives 12, while a Long or Double gives 0.
     */
    public int getInt(Object key) {
        return toInt(get(key));
    }


    public List getList(Object obj) {
        return (List) obj;
    }


    public JsonArray getArray(Object obj) {
        return (JsonArray) obj;
    }



    /**
     * Numeric types are truncated, e.g. Double 3.9 gives 3. Anything else is cast to String and
     * parsed. A null, a non-string or an unparsable value throws inside the try and yields 0.
     */
    public Long getLong(Object key) {
        Object val = get(key);
        if (val instanceof Long) {
            return (Long) val;
        }

        if (val instanceof Float) {
            return ((Float) val).longValue();
        }

        if (val instanceof Integer) {
            return ((Integer) val).longValue();
        }

        if (val instanceof Double) {
            return ((Double) val).longValue();
        }

        long ret = 0;
        try {
            ret = Long.parseLong((String) val);
        } catch (Exception e) {
            // do nothing
        }

        return ret;
    }


    public boolean getBoolean(Object key) {
        // Unboxing cast: a missing key gives null, which throws NullPointerException, and a
        // non-Boolean throws ClassCastException.
        return (boolean) get(key);
    }

    public boolean getBooleanOrDefault(Object key, Boolean defValue) {
        // The default applies only when the key is absent. A key mapped to null still throws on
        // unboxing.
        boolean hasKey = super.containsKey(key);
        return hasKey ? (boolean) get(key) : defValue;
    }


    public int[] getIntArray(Object key) {
        return (int[]) get(key);
    }


    public int getPrimitiveInt(Object key) {
        return (int) get(key);
    }


    public int getIntOrDefault(Object key, int defValue) {
        boolean hasKey = super.containsKey(key);
        return hasKey ? (int) get(key) : defValue;
    }


    public JsonArray getArrayOrDefault(Object key, JsonArray defValue) {
        boolean hasKey = super.containsKey(key);
        return hasKey ? (JsonArray) get(key) : defValue;
    }


    public JsonArray getJsonArray(Object key) {
        return (JsonArray) get(key);
    }


    public Long getLongValue(Object key) {
        return (Long) get(key);
    }


    public JsonObject getObject(Object key) {
        return (JsonObject) get(key);
    }


    public String getStringValue(Object key) {
        return (String) get(key);
    }

    public String getStringOrEmpty(Object key) {
        boolean hasKey = super.containsKey(key);
        // Gives "" for a missing key, a null value or a non-string value.
        Object val = hasKey ? get(key) : null;
        return val instanceof String ? (String) val : "";
    }


    public Object getReferent(Object key) {
        Object val = get(key);
        // Unwraps a WeakReference, returning null once its referent is cleared. Other values are
        // returned unchanged.
        return val instanceof WeakReference ? ((WeakReference) val).get() : val;
    }


    public boolean hasKey(Object key) {
        return containsKey(key);
    }


    /**
     * A string is cut at its first dot, so "42.9" becomes "42" and gives 42. ".5" leaves an empty
     * string, which fails to parse and gives 0. Long, Double and other types also give 0.
     */
    public int toInt(Object obj) {
        if (obj instanceof Integer) {
            return (int) obj;
        }
        else if (obj instanceof String) {
            try {
                int idx = ((String) obj).indexOf(".");
                return idx == -1 ? Integer.parseInt((String) obj) :
                        Integer.parseInt(((String) obj).substring(0, idx));
            }
            catch (Exception e) {
                return 0;
            }
        }

        return 0;
    }


    /**
     * Boolean, null and any other type give the empty string.
     */
    public String toStr(Object obj) {
        if (obj instanceof String) {
            return (String) obj;
        } else if (obj instanceof Integer) {
            return "" + obj;
        } else if (obj instanceof Long) {
            return ((Long) obj).toString();
        } else if (obj instanceof Double) {
            return ((Double) obj).toString();
        } else if (obj instanceof Float) {
            return ((Float) obj).toString();
        }

        return "";
    }


    /**
     * Any non-string value, including null, is stored as "".
     */
    public void putSafe(Object key, Object val) {
        if (val instanceof String) {
            put(key, val);
        } else {
            put(key, "");
        }
    }


    public void putPairs(Object... args) {
        int size = args.length;
        if (size == 0) {
            // 参数为空时不做处理
            return;
        }

        // Pairs are stored in order, and a later duplicate key overwrites an earlier one. With an
        // odd count, the last key has no value, so args[i + 1] throws after the earlier pairs are
        // already stored.
        for (int i = 0; i <= size - 1; ) {
            Object key = args[i];
            Object val = args[i + 1];
            put(key, val);
            i = i + 2;
        }
    }


    /**
     * A null map is ignored. Returns this so calls can chain.
     */
    public JsonObject merge(HashMap map) {
        if (map != null) {
            putAll(map);
        }

        return this;
    }


    public List valueAsList() {
        return getList(value);
    }


    public JsonArray valueAsArray() {
        return getArray(value);
    }

}
