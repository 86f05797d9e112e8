/*
 * Exercises MainActivity under Robolectric: the unseen-downloads badge on the search bar, the FAB
 * hiding on scroll and while searching, the navigation drawer and the screens it opens, and back
 * handling with the rating dialog. Downloads are seeded through the app's content provider before
 * launch. Each wait loops the main looper, since the drawer, badge and FAB settle over several
 * looper turns.
 */
package com.caltaren.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.os.Looper;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.caltaren.AppHost;
import com.caltaren.downloader.R;
import com.caltaren.ui.setting.SettingActivity;
import com.common.base.BaseApplication;
import com.downloader.db.DownloadContract.DownloadTableInfo;
import com.downloader.ui.DownloadActivity;
import com.lapism.searchview.SearchView;

import hotchemi.android.rate.AppRate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.concurrent.Callable;

import q.rorbin.badgeview.Badge;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() throws Exception {
        AppHost.startServer();
        AppHost.bindDownloadService();
    }

    private static MainActivity launch() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        assertTrue(AppHost.loopUntil(done));
    }

    private static void waitForVisibility(final View view, final int visibility) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return view.getVisibility() == visibility;
            }
        });
    }

    /** The drawer slides in computeScroll, which drawing calls: nothing draws here, so the test does. */
    private static void waitForDrawer(final DrawerLayout drawer, final boolean open) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                drawer.computeScroll();
                return drawer.isDrawerOpen(GravityCompat.START) == open;
            }
        });
    }

    /**
     * A row holding only the DOWNLOAD_NEW flag; 1 marks a download as not yet seen, 0 as seen.
     */
    private static ContentValues newFlag(int isNew) {
        ContentValues values = new ContentValues();
        values.put(DownloadTableInfo.DOWNLOAD_NEW, isNew);
        return values;
    }

    @Test
    public void homeScreenDrawerSearchAndBadge() throws Exception {
        // Two downloads not yet seen and one seen.
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        for (int i = 0; i < 3; i++) {
            // i = 0 and 1 get 1 and i = 2 gets 0, so the badge should count 2.
            ContentValues values = newFlag(i < 2 ? 1 : 0);
            values.put(DownloadTableInfo.DOWNLOAD_DETAIL_URL, "detail" + i);
            resolver.insert(DownloadTableInfo.CONTENT_URI, values);
        }
        final MainActivity activity = launch();
        final RecyclerView list = activity.findViewById(R.id.recyclerView);
        final SearchView searchView = activity.findViewById(R.id.searchView);
        final DrawerLayout drawer = activity.findViewById(R.id.drawerLayout);
        NavigationView nav = activity.findViewById(R.id.nav_view);
        FloatingActionButton fab = activity.findViewById(R.id.download_page_floataction);
        View arrow = searchView.findViewById(R.id.imageView_arrow);
        // The badge is the second child of the arrow's parent, next to the navigation arrow.
        final View badge = ((ViewGroup) arrow.getParent()).getChildAt(1);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getChildCount() > 1 && badge.getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(2, ((Badge) badge).getBadgeNumber());
        assertTrue(searchView.isShown() && fab.isShown());

        // Scrolling the list down past 20 px hides the FAB, scrolling back up shows it.
        list.scrollBy(0, 15);
        // A second of looper time gives a hide the chance to run, so VISIBLE here shows that 15 px
        // did not trigger one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, fab.getVisibility());
        // 15 + 10 = 25 px, past the 20 px threshold, so the FAB hides.
        list.scrollBy(0, 10);
        waitForVisibility(fab, View.GONE);
        list.scrollBy(0, -25);
        waitForVisibility(fab, View.VISIBLE);

        // The navigation icon opens the drawer, whose header shows the version.
        arrow.performClick();
        waitForDrawer(drawer, true);
        assertEquals("1.0", ((TextView) nav.getHeaderView(0).findViewById(R.id.version_tv)).getText().toString());
        // Closed without a choice: nothing opens, and the badge, counted again, hides at 0.
        resolver.update(DownloadTableInfo.CONTENT_URI, newFlag(0), null, null);
        drawer.closeDrawer(GravityCompat.START);
        waitForDrawer(drawer, false);
        waitForVisibility(badge, View.GONE);
        assertNull(shadowOf(activity).getNextStartedActivity());
        // A choice opens its screen only once the drawer has closed.
        int[] items = {R.id.nav_item_download_page, R.id.nav_item_setting_page};
        Class<?>[] screens = {DownloadActivity.class, SettingActivity.class};
        for (int i = 0; i < items.length; i++) {
            drawer.openDrawer(GravityCompat.START);
            waitForDrawer(drawer, true);
            // Choosing an item only starts closing the drawer; the assertion right after shows no
            // screen has started yet.
            nav.getMenu().performIdentifierAction(items[i], 0);
            assertNull(shadowOf(activity).getNextStartedActivity());
            waitForDrawer(drawer, false);
            // getNextStartedActivity consumes the intent, so each pass of the loop sees only its
            // own screen.
            assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }

        // Opening the search (tapping its text field) hides the FAB, closing it shows it again.
        ((ViewGroup) arrow.getParent().getParent()).getChildAt(1).performClick();
        // The click went to the second child of the arrow's grandparent, the search's text field,
        // and opens the search at once.
        assertTrue(searchView.isSearchOpen());
        waitForVisibility(fab, View.GONE);
        // The same arrow that opened the drawer now closes the search, since the search is open.
        arrow.performClick();
        assertFalse(searchView.isSearchOpen());
        waitForVisibility(fab, View.VISIBLE);
    }

    @Test
    public void backOnHomeScreen() throws Exception {
        MainActivity activity = launch();
        // From now on AppRate's conditions are met (no launches needed).
        AppRate.with(activity).setLaunchTimes(0);
        // The latest dialog before back is kept, so a new one can be told apart from any shown at
        // launch.
        Dialog before = ShadowDialog.getLatestDialog();
        // With the rating conditions met, back shows the rating dialog and leaves the activity
        // running.
        activity.onBackPressed();
        Dialog rate = ShadowDialog.getLatestDialog();
        assertTrue(rate != before && rate.isShowing());
        assertFalse(activity.isFinishing());
        // commit writes the showMainDialog preference at once, so it is in place for the next back
        // press.
        BaseApplication.getSpUtils().edit().putBoolean("showMainDialog", true).commit();
        activity.onBackPressed();
        // With showMainDialog set to true, back finishes the activity.
        assertTrue(activity.isFinishing());
    }
}
