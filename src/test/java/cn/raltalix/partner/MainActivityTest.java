/*
 * Robolectric checks of MainActivity: the home tab at start, tab switching both ways, and the
 * early finish on the exist extra.
 */
package cn.raltalix.partner;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import cn.raltalix.partner.ui.dashboard.DashboardFragment;
import cn.raltalix.partner.ui.home.HomeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    // Job 1: home tab first, the bar switches to the dashboard and back; exist=true closes the app.
    @Test
    public void opensOnHomeSwitchesTabsAndClosesOnExist() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // setup has already run the first showTab transaction, so the container holds the home
        // fragment.
        assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.container) instanceof HomeFragment);
        a.findViewById(R.id.navigation_dashboard).performClick();
        // commit only schedules the transaction on the main looper; idling runs it before the
        // visibility checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.dashboardFragment instanceof DashboardFragment);
        assertTrue(a.dashboardFragment.isVisible() && a.homeFragment.isHidden());
        a.findViewById(R.id.navigation_home).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.homeFragment.isVisible() && a.dashboardFragment.isHidden());
        Intent exist = new Intent(TestSupport.context(), MainActivity.class).putExtra("exist", true);
        // A second activity built with exist=true finishes in onCreate, before any layout.
        assertTrue(Robolectric.buildActivity(MainActivity.class, exist).setup().get().isFinishing());
    }
}
