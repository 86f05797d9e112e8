/*
 * Checks the video-site screens. The drawer opens the site grid, a tile opens VideoWebViewActivity
 * at that site's address, and a video page reported through the WebView client shows a download
 * action whose bottom sheet lists the video's formats. openSheet drives that last path and is
 * reused for each site, back sends key presses through the web view's history, and urlMatch checks
 * UrlMatchDownloadHelper's per-site patterns directly. No frames are drawn, so drawer slides and
 * delayed starts are stepped by hand.
 */
package com.caltaren.ui.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.caltaren.AppHost;
import com.caltaren.bean.SitesBean;
import com.caltaren.downloader.R;
import com.caltaren.ui.MainActivity;
import com.downloader.ui.DownloadBottomSheetFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class VideoSitesTest {

    /** Opens the web view screen at url, and the sheet of its download action with its rows. */
    private static VideoWebViewActivity openSheet(Intent intent, String url, final String title, int rows)
            throws Exception {
        final VideoWebViewActivity web = Robolectric.buildActivity(VideoWebViewActivity.class, intent).setup().get();
        // The screen's root is the first child of R.id.content: child 0 is the WebView and child 1
        // the download action.
        ViewGroup root = (ViewGroup) ((ViewGroup) web.findViewById(R.id.content)).getChildAt(0);
        WebView webView = (WebView) root.getChildAt(0);
        // The url is reported through the WebView client's history callback, and the action must
        // be visible straight after it.
        shadowOf(webView).getWebViewClient().doUpdateVisitedHistory(webView, url, false);
        assertEquals(View.VISIBLE, root.getChildAt(1).getVisibility());
        root.getChildAt(1).performClick();
        // A one-element array lets the anonymous Callable hand out the sheet view it found for use
        // after the wait.
        final View[] sheet = new View[1];
        assertTrue(AppHost.loopUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The last matching fragment wins, and the wait ends only when its title matches,
                // so a sheet still showing another video keeps the loop going.
                for (Fragment f : web.getSupportFragmentManager().getFragments()) {
                    if (f instanceof DownloadBottomSheetFragment) {
                        sheet[0] = f.getView();
                    }
                }
                return sheet[0] != null && title.equals(((TextView) sheet[0].findViewById(R.id.title_tv)).getText().toString());
            }
        }));
        RecyclerView list = sheet[0].findViewById(R.id.download_list_recyclerview);
        // rows counts every adapter item, headers included.
        assertEquals(rows, list.getAdapter().getItemCount());
        return web;
    }

    @Test
    public void siteGridAndWebView() throws Exception {
        AppHost.startServer();
        AppHost.bindDownloadService();
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final DrawerLayout drawer = main.findViewById(R.id.drawerLayout);
        drawer.openDrawer(GravityCompat.START);
        // No frames are drawn here: the drawer's slide goes on by computeScroll, as at each frame.
        assertTrue(AppHost.loopUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Each poll runs one step of the slide.
                drawer.computeScroll();
                return drawer.isDrawerOpen(GravityCompat.START);
            }
        }));
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_item_video_site, 0);
        // The slide is stepped again while waiting for the menu action's intent to be recorded.
        assertTrue(AppHost.loopUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                drawer.computeScroll();
                return shadowOf(main).peekNextStartedActivity() != null;
            }
        }));
        // The grid is built from the intent MainActivity recorded; getNextStartedActivity also
        // removes it from the queue.
        VideoSiteNavigationActivity grid = Robolectric.buildActivity(VideoSiteNavigationActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();

        final RecyclerView list = grid.findViewById(R.id.recyclerView);
        // More than three laid-out tiles shows a layout pass has run; only attached tiles are
        // checked below, not all 20.
        assertTrue(AppHost.loopUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getChildCount() > 3;
            }
        }));
        assertEquals(20, list.getAdapter().getItemCount());
        // initSitesList gives the expected order, so child i is compared with site i, which holds
        // while the first child is item 0.
        List<SitesBean> sites = SitesBean.initSitesList();
        for (int i = 0; i < list.getChildCount(); i++) {
            View tile = list.getChildAt(i);
            assertEquals(sites.get(i).name, ((TextView) tile.findViewById(R.id.site_tv)).getText().toString());
            assertEquals(sites.get(i).bgColor, ((ColorDrawable) tile.getBackground()).getColor());
            // Square, give or take the pixel of rounding.
            assertEquals(tile.getWidth(), tile.getHeight(), 1);
        }
        // The third tile opens Dailymotion after a delay: nothing has started right after the
        // click, and 500 ms of looper time brings the intent.
        list.getChildAt(2).performClick();
        assertNull(shadowOf(grid).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Intent intent = shadowOf(grid).getNextStartedActivity();
        assertEquals("http://dailymotion.com", intent.getStringExtra(VideoWebViewActivity.URL_KEY));

        // Dailymotion: the mp4 qualities 240, 480 and 720 under the video header.
        openSheet(intent, "http://www.dailymotion.com/video/x5ab12", "Morning Surf Session in Biarritz", 4);
        // LiveLeak through KeepVid: 720p and 360p, then the audio header and 128kbps.
        VideoWebViewActivity.launch(grid, "http://www.liveleak.com", "LiveLeak", SitesBean.LIVE_LEAK_TYPE);
        // launch records its intent on grid, and that intent opens the LiveLeak screen here.
        VideoWebViewActivity web = openSheet(shadowOf(grid).getNextStartedActivity(),
                "https://m.liveleak.com/view?i=3e7_1488300000", "Storm Chasers Close Call", 5);
        // The title comes from launch's name argument, and the WebView first loads the url passed
        // to it.
        assertEquals("LiveLeak", web.getTitle().toString());
        ViewGroup root = (ViewGroup) ((ViewGroup) web.findViewById(R.id.content)).getChildAt(0);
        WebView webView = (WebView) root.getChildAt(0);
        assertEquals("http://www.liveleak.com", shadowOf(webView).getLastLoadedUrl());
        // A LiveLeak page that is not a video view hides the download action.
        shadowOf(webView).getWebViewClient().doUpdateVisitedHistory(webView, "https://m.liveleak.com/", false);
        assertEquals(View.GONE, root.getChildAt(1).getVisibility());

        // The page and a link followed from it.
        shadowOf(webView).pushEntryToHistory("http://www.liveleak.com");
        // With two history entries the first back press goes back inside the WebView and the
        // screen stays; the second press finishes it.
        shadowOf(webView).pushEntryToHistory("https://m.liveleak.com/");
        back(web);
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertFalse(web.isFinishing());
        back(web);
        assertTrue(web.isFinishing());
    }

    /**
     * Sends both the down and the up event of one back press.
     */
    private static void back(Activity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void urlMatch() {
        // Video pages match their site's type, while site roots and list pages do not.
        assertTrue(UrlMatchDownloadHelper.isMatch("http://www.dailymotion.com/video/x5ab12", SitesBean.DAILYMOTION_TYPE));
        assertFalse(UrlMatchDownloadHelper.isMatch("http://www.dailymotion.com/", SitesBean.DAILYMOTION_TYPE));
        assertTrue(UrlMatchDownloadHelper.isMatch("https://m.liveleak.com/view?i=3e7_1488300000", SitesBean.LIVE_LEAK_TYPE));
        assertTrue(UrlMatchDownloadHelper.isMatch("http://www.funnyordie.com/videos/5f3a9c21d4/office-prank-gone-wrong",
                SitesBean.FUNNYORDIE_TYPE));
        assertFalse(UrlMatchDownloadHelper.isMatch("http://www.funnyordie.com/videos", SitesBean.FUNNYORDIE_TYPE));
        assertTrue(UrlMatchDownloadHelper.isMatch("http://www.break.com/video/dog-rides-skateboard-2913725", SitesBean.BREAK_TYPE));
        // A site's pattern is used for its own type only.
        assertFalse(UrlMatchDownloadHelper.isMatch("http://www.break.com/video/dog-rides-skateboard-2913725",
                SitesBean.DAILYMOTION_TYPE));
        // A Vimeo video address does not match even the Vimeo type.
        assertFalse(UrlMatchDownloadHelper.isMatch("https://vimeo.com/201234561", SitesBean.VIMEO_TYPE));
    }
}
