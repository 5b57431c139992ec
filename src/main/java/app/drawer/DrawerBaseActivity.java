/*
 * Subclasses call setupDrawer after setting the layout. It wires the drawer toggle to the action
 * bar, routes drawer menu clicks to onDrawerItem, and puts a new AdView into the banner frame.
 * onOptionsItemSelected lets the toggle handle the home button first.
 */
package app.drawer;

import android.view.MenuItem;
import android.widget.FrameLayout;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.jaldalia.chalang.R;

import com.google.android.gms.ads.AdView;

import androidx.navigation.Navigation;
import app.translate.ThemeManager;

/**
 * Base of the main activity: the side drawer, the only way to the settings, the theme editor and
 * the promo list, and the banner at the bottom of the screen.
 */
public abstract class DrawerBaseActivity extends AppCompatActivity {
    public AdView bannerView;
    protected DrawerLayout drawer;
    private ActionBarDrawerToggle toggle;

    /**
     * Runs after setContentView(R.layout.acti_alpha).
     */
    protected void setupDrawer() {
        drawer = findViewById(R.id.drawer);
        // The toggle both listens to the drawer and swaps the home icon; syncState matches the
        // icon to the drawer's current state.
        toggle = new ActionBarDrawerToggle(this, drawer, R.string.start_drawer_open, R.string.start_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        // getSupportActionBar returns null when the theme has no action bar, so the activity's
        // theme must provide one.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((NavigationView) findViewById(R.id.drawer_menu)).setNavigationItemSelectedListener(this::onDrawerItem);
        // No ad unit or request is set on the view here; it is public so other code can reach it.
        bannerView = new AdView(this);
        ((FrameLayout) findViewById(R.id.banner)).addView(bannerView);
    }

    boolean onDrawerItem(MenuItem item) {
        // The drawer is closed first, so it is shut when the next screen or the editor appears.
        drawer.closeDrawers();
        int id = item.getItemId();
        if (id == R.id.nav_theme) {
            ThemeManager.openThemeEditor(this);
        } else {
            // Any item other than theme and settings leads to the promo screen, so a new menu item
            // needs its own branch.
            Navigation.findNavController(this, R.id.main)
                    .navigate(id == R.id.nav_settings ? R.id.action_to_fg_settings : R.id.action_to_fg_promo);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return toggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }
}
