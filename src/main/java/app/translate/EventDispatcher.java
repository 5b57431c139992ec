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
  public static void removeListener(ResultCallback callback) {
    synchronized (listeners) {
      ListIterator iterator = listeners.listIterator();
      for (;;) {
        if (!iterator.hasNext()) {
          return;
        }
        if ((ResultCallback)((WeakReference)iterator.next()).get() == callback) {
          iterator.remove();
        }
      }
    }
  }
  public static boolean contains(ResultCallback callback) {
    if (callback == null) {
      return true;
    }
    ResultCallback current;
    synchronized (listeners) {
      ListIterator iterator = listeners.listIterator();
      boolean bool = false;
      for (;;) {
        if (!iterator.hasNext()) {
          return bool;
        }
        current =(ResultCallback) ((WeakReference)iterator.next()).get();
        if (current != null && current == callback) {
          bool = true;
        }
        // drop references whose callback has been collected
        if (current == null) {
          iterator.remove();
        }
      }
    }
  }
  public static void dispatch(Object... params) {
    int x;
    for (;;) {
      x = MapListUtil.indexOfMatch(reg, params);
      if (x < 0) break;
      reg.removeAt(x);
    }
    reg.insertObject(params);
  }
  public static JsonObject fetchEventData(Object... keys) {
    JsonObject map = MapListUtil.findFirstMatch(reg, keys);
    if (map == null) return new JsonObject();
    return map;
  }
  public static JsonObject peekEvent(Object... keys) {
    JsonObject res = MapListUtil.takeMatch(reg, keys);
    return res;
  }

  public static void sendEvent(Object ... keys) {
    JsonObject m = new JsonObject();
    int size = keys.length;
    for (int i = 0; i <= size - 1; i += 2) {
      m.put(keys[i], keys[i + 1]);
    }
    sendBundle(m);
  }

  public static void sendEventWithData(JsonObject bundle, Object... keys) {
    if (bundle == null) return;
    JsonObject b2 = new JsonObject();
    b2.putAll(bundle);
    int size = keys.length;
    for (int i = 0; i <= size - 1; i += 2) {
      b2.put(keys[i], keys[i + 1]);
    }
    sendEvent(b2);
  }
  public static void sendBundle(JsonObject bundle) {
    if (bundle == null) return;
    sendEvent(bundle);
  }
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
