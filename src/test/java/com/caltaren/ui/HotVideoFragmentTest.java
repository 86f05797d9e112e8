package com.caltaren.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.caltaren.AppHost;
import com.caltaren.downloader.R;
import com.caltaren.player.PlayerActivity;
import com.downloader.parse.DownloadParseRequest;
import com.downloader.ui.DownloadBottomSheetFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import videosites.VideoSitesServer;

@RunWith(RobolectricTestRunner.class)
public class HotVideoFragmentTest {
    /**
     * Set by launch for each test; the fragment is the one placed in R.id.content.
     */
    private MainActivity mActivity;
    private RecyclerView mList;
    private HotVideoFragment mFragment;

    @Before
    public void setUp() throws Exception {
        AppHost.startServer();
        AppHost.bindDownloadService();
    }

    @After
    public void tearDown() throws Exception {
        // startServer reuses the shared server and resets the API and proxy properties, undoing
        // the pointAppAt(closed) in loadErrors for later tests.
        AppHost.startServer();
    }

    private void launch() {
        mActivity = Robolectric.buildActivity(MainActivity.class).setup().get();
        mList = mActivity.findViewById(R.id.recyclerView);
        mFragment = (HotVideoFragment) mActivity.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    /** Loops until the list's adapter holds count rows (header and loading row included). */
    private void waitForCount(final int count) throws Exception {
        assertTrue(AppHost.loopUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Visibility is checked too, since after a failed first load the list is GONE.
                return mList.getVisibility() == View.VISIBLE && mList.getAdapter().getItemCount() == count;
            }
        }));
    }

    /** The row shown at position once scrolled to; null for a row without a title (header, loading). */
    private View row(final int position) throws Exception {
        mList.scrollToPosition(position);
        assertTrue(AppHost.loopUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The holder is null until a layout after the scroll has bound that position.
                return mList.findViewHolderForAdapterPosition(position) != null;
            }
        }));
        return mList.findViewHolderForAdapterPosition(position).itemView;
    }

    private String title(int position) throws Exception {
        TextView title = row(position).findViewById(R.id.title_tv);
        return title == null ? null : title.getText().toString();
    }

    /** A finger pulled down from the top of the list. */
    private void pull(SwipeRefreshLayout swipe) {
        long down = SystemClock.uptimeMillis();
        float x = swipe.getWidth() / 2f;
        float[] ys = {50, 60, 300, 600};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < ys.length; i++) {
            // All four events share one down time and come 50 ms apart, dragging from y 50 to 600
            // at mid-width.
            MotionEvent event = MotionEvent.obtain(down, down + i * 50, actions[i], x, ys[i], 0);
            swipe.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    /**
     * Real graphics, and the window drawn each frame as on a device: the refresh spinner's
     * animation runs, and its end starts the refresh.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pagesAppendAndRefreshStartsAgain() throws Exception {
        // Without real draw traversals nothing draws the window, so the spinner's animation, and
        // the refresh its end starts, would never run.
        ShadowView.setUseRealDrawTraversals(true);
        launch();
        // The ad header, then page 1's ten videos.
        waitForCount(11);
        // Records each insertion as a pair: start position, then row count.
        final List<Integer> inserted = new ArrayList<>();
        mList.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                inserted.add(positionStart);
                inserted.add(itemCount);
            }
        });
        assertEquals("Morning Surf Session in Biarritz", title(1));
        assertEquals("02:05", ((TextView) row(1).findViewById(R.id.time_tv)).getText().toString());
        // Scrolling to the end appends page 2, then Paginate's loading row.
        row(10);
        // Row 10, page 1's last video, was brought into view just above: 22 = header + 10 + page
        // 2's 10 + the loading row.
        waitForCount(22);
        assertEquals("Full Documentary: Deep Ocean Life", title(11));
        assertEquals("Evening News Recap", title(12));
        assertEquals("Yoga for Stiff Backs", title(20));
        row(21);
        // Page 3, the last: the loading row stays at the end.
        waitForCount(24);
        // 24 = 1 + 10 + 10 + page 3's two videos at 21 and 22 + the loading row at 23.
        assertEquals("Kitchen Knife Skills", title(22));
        assertNull(title(23));
        // Each page is inserted after the rows already shown (the header first).
        assertEquals(Arrays.asList(11, 10, 21, 2), inserted.subList(0, 4));
        // Once the slide-in animations have ended, no row is left out of its place.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Each child currently laid out is checked; a non-zero translation would mean an item
        // animation stopped part way.
        for (int i = 0; i < mList.getChildCount(); i++) {
            assertEquals(0f, mList.getChildAt(i).getTranslationY(), 0f);
        }
        // Pull to refresh after the last page: page 1 again, in place of all.
        row(0);
        SwipeRefreshLayout swipe = mActivity.findViewById(R.id.swipe_refresh);
        // The list was scrolled back to the top just before, so the downward drag reaches the
        // refresh layout instead of scrolling the list.
        pull(swipe);
        // After the refresh the adapter holds 12 rows, one more than at first launch, with page
        // 1's first video back at position 1.
        waitForCount(12);
        assertEquals("Morning Surf Session in Biarritz", title(1));
        // The spinner is off again once the refreshed page is in.
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void loadErrors() throws Exception {
        // Started then stopped, the server leaves a port nobody listens on, so every request the
        // app makes fails.
        VideoSitesServer closed = VideoSitesServer.start(0);
        closed.stop();
        AppHost.pointAppAt(closed);
        launch();
        final String error = mActivity.getString(R.string.load_error);
        // A failed first load: the loading layout's message (its second child) in place of the list.
        final TextView tip = (TextView) ((ViewGroup) mActivity.findViewById(R.id.data_loading_linear)).getChildAt(1);
        assertTrue(AppHost.loopUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return tip.isShown() && error.equals(tip.getText().toString());
            }
        }));
        // The list itself stays GONE while the message shows.
        assertEquals(View.GONE, mList.getVisibility());
        // Points the settings back at the running server before the retry.
        AppHost.startServer();
        // onRefresh is called directly, with no gesture.
        mFragment.onRefresh();
        waitForCount(11);
        // A later failure: only a toast, the list stays.
        AppHost.pointAppAt(closed);
        mFragment.onRefresh();
        assertTrue(AppHost.loopUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return error.equals(ShadowToast.getTextOfLatestToast());
            }
        }));
        // The loading layout's message is not brought back by a later failure.
        assertFalse(tip.isShown());
        // The 11 rows of the earlier success are still there.
        waitForCount(11);
    }

    @Test
    public void rowActions() throws Exception {
        launch();
        waitForCount(11);
        View row = row(1);
        row.findViewById(R.id.play_linear).performClick();
        Intent play = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
        // The first row is video x5ab12, passed with from 0 and its thumbnail address.
        assertEquals(0, play.getIntExtra("from", -1));
        assertEquals("x5ab12", play.getStringExtra("vid"));
        assertTrue(play.getStringExtra("imgurl").endsWith("/thumb/x5ab12.png"));
        row.findViewById(R.id.share_linear).performClick();
        Intent share = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(mActivity.getString(R.string.share_content), share.getStringExtra(Intent.EXTRA_TEXT));
        // The loop waits for a DownloadBottomSheetFragment and checks that the request in its
        // arguments has a hostUrl naming video x5ab12.
        row.findViewById(R.id.download_linear).performClick();
        assertTrue(AppHost.loopUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (Fragment f : mActivity.getSupportFragmentManager().getFragments()) {
                    if (f instanceof DownloadBottomSheetFragment) {
                        return ((DownloadParseRequest) f.getArguments().get("request")).hostUrl.contains("/x5ab12?");
                    }
                }
                return false;
            }
        }));
    }
}
