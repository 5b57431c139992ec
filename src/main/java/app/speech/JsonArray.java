/*
 * A list of loosely typed JSON-like values with helpers to build and read it. insertObject builds
 * a JsonObject from alternating key/value arguments and puts it at the head of the list. navigate
 * walks nested maps and lists and stores the node it reaches in a private field. getList,
 * getListSize and getString then read that stored node, so navigate must run first, and each later
 * navigate replaces it.
 */
package app.speech;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class JsonArray extends ArrayList {

    private Object value;


    public JsonObject insertObject(Object... args) {
        JsonObject object = new JsonObject();
        add(0, object);
        int size = args.length;
        if (size == 0) {
            return object;
        }

        // Arguments are read as key/value pairs. With an odd count, args[i + 1] throws
        // ArrayIndexOutOfBoundsException after the object has already been added at index 0.
        for (int i = 0; i <= size - 1; i += 2) {
            object.put(args[i], args[i + 1]);
        }
        return object;
    }


    public List asList(Object obj) {
        return (List) obj;
    }


    /**
     * Double, Boolean, null and any other type give the empty string.
     */
    public String asString(Object obj) {
        if (obj instanceof String) {
            return (String) obj;
        } else if (obj instanceof Integer) {
            return "" + obj;
        } else if (obj instanceof Long) {
            return ((Long) obj).toString();
        } else if (obj instanceof Float) {
            return ((Float) obj).toString();
        }

        return "";
    }


    public JsonObject getObject(int index) {
        return (JsonObject) get(index);
    }


    public void removeAt(int i) {
        // An index past the end is ignored, but a negative index still reaches remove and throws.
        if (i <= size() - 1) {
            remove(i);
        }
    }


    public List getList() {
        return asList(value);
    }

    public int getListSize() {
        List list = asList(value);
        // A null stored value passes the cast and gives 0 here. A non-list value fails in the cast
        // above.
        if (list instanceof List) {
            return list.size();
        } else {
            return 0;
        }
    }


    public String getString() {
        return asString(value);
    }


    /**
     * Example: navigate("items", 0, "name") takes key "items", then list index 0, then key "name".
     * A missing key or a scalar mid-path gives null. A non-Integer or out-of-range index throws,
     * which is caught and also gives null.
     */
    public JsonArray navigate(Object... paths) {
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

}
