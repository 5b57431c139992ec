package app.navigation;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

/**
 * Moves between the screens of a navigation host (androidx Navigation). The three factories all
 * find the host by its id; showMessage then follows an action id, and commit and start go back to
 * the previous screen.
 */
public class NavigationHelper {
    private final NavController controller;

    private NavigationHelper(Activity activity, int hostId) {
        controller = NavHostFragment.findNavController(
                ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(hostId));
    }

    public static NavigationHelper createSnackbar(Activity activity, int hostId) {
        return new NavigationHelper(activity, hostId);
    }

    public static NavigationHelper backTo(Activity activity, int hostId) {
        return new NavigationHelper(activity, hostId);
    }

    public static NavigationHelper openScreen(Activity activity, int hostId) {
        return new NavigationHelper(activity, hostId);
    }

    public void showMessage(int actionId) {
        controller.navigate(actionId);
    }

    public boolean commit() {
        return controller.popBackStack();
    }

    public boolean start() {
        return controller.popBackStack();
    }
}
