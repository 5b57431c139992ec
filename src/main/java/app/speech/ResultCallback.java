/*
 * Callback that receives a response as a JsonObject.
 */
package app.speech;

public interface ResultCallback {
    void onResult(JsonObject response);
}
