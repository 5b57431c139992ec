/*
 * Holds one integer resource identifier as a shared compile-time constant.
 */
package app.res;

public abstract class ResourceIds {

    public static final int resId = 2131230823;

}
