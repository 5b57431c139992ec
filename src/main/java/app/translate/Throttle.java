/*
 * Sleeps the calling thread; an interrupt ends the sleep early and is swallowed, leaving the flag
 * cleared.
 */
package app.translate;

public abstract class Throttle {

  public static void sleep(int millis) {
    try {
      Thread.sleep(millis);
    } catch (InterruptedException ex) {
    }
  }

}
