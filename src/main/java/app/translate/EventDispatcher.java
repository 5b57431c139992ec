/*
 * Keeps a process-wide list of weakly referenced ResultCallback listeners and a registry, reg, of
 * stored event records. sendEvent turns key/value pairs into a JsonObject and gives it either to
 * the one callback stored under EventFields.dest_pp or to every live listener. Because listeners
 * are weak references, a listener can be garbage-collected without being removed, and dead entries
 * are pruned during contains and broadcast. dispatch, fetchEventData and takeEvent store and look
 * up records in reg through MapListUtil.
 */
package app.translate;

import app.core.EventFields;
import app.speech.JsonArray;
import app.speech.JsonObject;
import app.speech.ResultCallback;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

public abstract class EventDispatcher {
  public static List listeners = new ArrayList();
  public static final JsonArray reg =  new JsonArray();
  /**
   * contains() both rejects duplicates and prunes dead entries. Both steps run under the list
   * lock, so concurrent adds cannot insert the same callback twice.
   */
  public static void addListener(ResultCallback callback) {
    if (callback == null) {
      return;
    }
    synchronized (listeners) {
      if (!contains(callback)) {
        listeners.add(new WeakReference(callback));
      }
    }
  }
  /**
   * Removes every entry whose referent is the given callback. Passing null removes the entries
   * whose referents were already collected, because get() returns null for them.
   */
  public static void removeListener(ResultCallback callback) {
    synchronized (listeners) {
      ListIterator iterator = listeners.listIterator();
      for (;;) {
        if (!iterator.hasNext()) {
          return;
        }
        if (((WeakReference)iterator.next()).get() == callback) {
          iterator.remove();
        }
      }
    }
  }
  /**
   * Null returns true, which makes addListener treat null as already present. The loop keeps going
   * after a match so it can prune every collected entry in one pass.
   */
  public static boolean contains(ResultCallback callback) {
    if (callback == null) {
      return true;
    }
    ResultCallback current;
    synchronized (listeners) {
      ListIterator iterator = listeners.listIterator();
      boolean found = false;
      for (;;) {
        if (!iterator.hasNext()) {
          return found;
        }
        current =(ResultCallback) ((WeakReference)iterator.next()).get();
        if (current != null && current == callback) {
          found = true;
        }
        // drop references whose callback has been collected
        if (current == null) {
          iterator.remove();
        }
      }
    }
  }
  /**
   * First removes each existing record that MapListUtil matches against params, then inserts
   * params, so the new record replaces the earlier matching ones.
   */
  public static void dispatch(Object... params) {
    int index;
    for (;;) {
      index = MapListUtil.indexOfMatch(reg, params);
      if (index < 0) break;
      reg.removeAt(index);
    }
    reg.insertObject(params);
  }
  /**
   * Never returns null: when nothing matches, an empty JsonObject is returned.
   */
  public static JsonObject fetchEventData(Object... keys) {
    JsonObject map = MapListUtil.findFirstMatch(reg, keys);
    if (map == null) return new JsonObject();
    return map;
  }
  public static JsonObject takeEvent(Object... keys) {
    return MapListUtil.takeMatch(reg, keys);
  }

  /**
   * keys alternate key and value. For example, sendEvent("done", true, "user_str", "abc") builds
   * {done: true, user_str: "abc"}. An odd count throws ArrayIndexOutOfBoundsException when reading
   * the missing last value.
   */
  public static void sendEvent(Object ... keys) {
    JsonObject event = new JsonObject();
    int size = keys.length;
    for (int i = 0; i <= size - 1; i += 2) {
      event.put(keys[i], keys[i + 1]);
    }
    sendBundle(event);
  }

  /**
   * The bundle is copied, so the caller's object is not changed, and the pairs then overwrite any
   * entries with the same key.
   */
  public static void sendEventWithData(JsonObject bundle, Object... keys) {
    if (bundle == null) return;
    JsonObject event = new JsonObject();
    event.putAll(bundle);
    int size = keys.length;
    for (int i = 0; i <= size - 1; i += 2) {
      event.put(keys[i], keys[i + 1]);
    }
    sendEvent(event);
  }
  public static void sendBundle(JsonObject bundle) {
    if (bundle == null) return;
    sendEvent(bundle);
  }
  /**
   * When dest_pp holds a live callback, only that callback gets the event and the broadcast is
   * skipped. Listener callbacks run on the caller's thread while the list lock is held.
   */
  public static void sendEvent(JsonObject event) {
    if (event == null) return;
    ResultCallback target = (ResultCallback) event.getReferent(EventFields.dest_pp);
    if (target != null) {
      target.onResult(event);
      return;
    } else {
      synchronized (listeners) {
        ResultCallback listener;
        ListIterator iterator = listeners.listIterator();
        for (;;) {
          if (!iterator.hasNext()) return;
          listener = (ResultCallback) ((WeakReference) iterator.next()).get();
          if (listener != null) {
            listener.onResult(event);
          } else {
            iterator.remove();
          }
        }
      }
    }
  }
}
