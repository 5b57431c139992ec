/*
 * Converts an org.json object or array tree into the app's own JsonObject and JsonArray types.
 * toJsonMap and toJsonList walk their container and pass each value to convertJsonValue. For
 * nested objects and arrays, convertJsonValue calls back into toJsonMap or toJsonList. It turns
 * JSONObject.NULL into null and passes every other value through unchanged.
 */
package app.translate;

import java.util.Iterator;

import app.speech.JsonArray;
import app.speech.JsonObject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonConverter {
	
	public static JsonArray toJsonList(JSONArray array) throws JSONException 
	{
	    JsonArray list = new JsonArray();
	    
	    for (int i = 0; i < array.length(); i++) 
		{
	        // A JSONObject.NULL element is stored as Java null rather than skipped, so the list
	        // keeps the same length as the source array.
	        Object value = convertJsonValue(array.get(i));
	        list.add(value);
	    }
	    return list;
	}	

	public static JsonObject toJsonMap(JSONObject object) throws JSONException 
	{
	    JsonObject map = new JsonObject();
	    Iterator keys = object.keys();
		
	    while (keys.hasNext()) 
		{
	        String key = (String) keys.next();
	        Object rawValue = object.get(key);
	        Object value = convertJsonValue(rawValue);
	        map.put(key, value);
	    }
	    return map;
	}

	/////////////////////// PRIVATE FUNCTIONS //////////////////////////////

	private static Object convertJsonValue(Object value) throws JSONException 
	{
		// Handle null values
	    if (value == JSONObject.NULL) return null;

		// Handle JSON Object -> Map
	    if (value instanceof JSONObject) return toJsonMap((JSONObject) value);
		
		// Handle JSON Array -> List
	    else if (value instanceof JSONArray) return toJsonList((JSONArray) value);

		else return value;
	}
}
