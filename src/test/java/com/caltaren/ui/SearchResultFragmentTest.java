/*
 * Drives the search screen end to end in Robolectric. Typing into the search box's EditText fills
 * the suggestion RecyclerView, and submitting a query puts a SearchResultFragment in R.id.content
 * whose list is then paged, opened, downloaded from and played. Each step acts on a view, then
 * waits through AppHost.loopUntil on a Callable built by count, shows or an inline check, or
 * advances time with idle, which moves the main looper and real time together so background work
 * can land. Preferences written mid-test change what later steps see, so the step order matters,
 * and the submitted queries are read back at the end as suggestion history.
 */
package com.caltaren.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.caltaren.AppHost;
import com.caltaren.downloader.R;
import com.caltaren.player.PlayerActivity;
import com.common.widget.DataLoadingLayout;
import com.downloader.ui.DownloadBottomSheetFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class SearchResultFragmentTest {

    /**
     * Starts AppHost's server and binds the download service before MainActivity is built; the
     * whole flow then runs in that one activity, so preferences and search history carry from step
     * to step.
     */
    @Test
    public void searchSuggestsMergesThreeSitesAndKeepsHistory() throws Exception {
        AppHost.startServer();
        AppHost.bindDownloadService();
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View searchView = activity.findViewById(R.id.searchView);
        // find returns the first EditText and the first RecyclerView in depth-first order under
        // searchView, so the suggestion list must be the first RecyclerView in that tree.
        EditText edit = find(searchView, EditText.class);
        final RecyclerView suggestions = find(searchView, RecyclerView.class);

        edit.performClick();
        edit.setText("drums");
        // shows needs the visible rows' texts to equal these titles exactly and in this order, so
        // an extra or reordered suggestion keeps the wait from succeeding.
        assertTrue(AppHost.loopUntil(shows(suggestions, R.id.textView,
                "Learn Drums in 10 Minutes", "Epic Drums Battle")));
        // commit writes synchronously, so the setting is in place before the next text change asks
        // for suggestions.
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putBoolean("use_ytb_search_suggest", false).commit();
        idle(1000); // past the app's 500 ms guard against fast typing
        edit.setText("guitar");
        assertTrue(AppHost.loopUntil(shows(suggestions, R.id.textView,
                "Guitar Lesson for Beginners", "Electric Guitar Solo Live")));

        // The stand-in matches every title for a query without words: 10 + 10 + 6 first rows, and
        // Paginate's loading row.
        RecyclerView list = submit(activity, edit, "*");
        assertTrue(AppHost.loopUntil(count(list, 27)));
        List<String> titles = new ArrayList<>();
        // Rows 0 to 25 are the data rows; row 26, the loading row, is left out.
        for (int i = 0; i < 26; i++) {
            titles.add(text(row(list, i), R.id.name));
        }
        assertTrue(titles.containsAll(Arrays.asList("Epic Drums Battle", "Tokyo Night Timelapse",
                "Morning Surf Session in Biarritz")));
        assertFalse(titles.contains("Wedding Highlights in Tuscany"));
        // Scrolling to the loading row loads Dailymotion's next pages (10, then 2), then no more,
        // each inserted after the rows shown.
        final List<Integer> inserted = new ArrayList<>();
        // The observer records only where each insertion starts, so the later check is about where
        // pages landed rather than how many rows each had.
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                inserted.add(positionStart);
            }
        });
        // Bringing the loading row into view asks for the next page: 26 + 10 data rows plus the
        // loading row make 37, then 36 + 2 + 1 make 39.
        row(list, 26);
        assertTrue(AppHost.loopUntil(count(list, 37)));
        row(list, 36);
        assertTrue(AppHost.loopUntil(count(list, 39)));
        row(list, 38);
        // After the last page, showing row 38 must load nothing; a second of idling gives any
        // stray load time to show before the count is checked.
        idle(1000);
        assertEquals(39, list.getAdapter().getItemCount());
        // 26 and 36 are the positions the loading row held, so each page went in just before it.
        assertEquals(Arrays.asList(26, 36), inserted);

        // indexOf gives the adapter position because titles was filled in adapter order from row
        // 0.
        final View item = row(list, titles.indexOf("Epic Drums Battle"));
        // The time field is waited on until visible before its text is read; 03:05 is three
        // minutes five seconds.
        assertTrue(AppHost.loopUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return item.findViewById(R.id.time).getVisibility() == View.VISIBLE;
            }
        }));
        assertEquals("03:05", text(item, R.id.time));
        item.performClick();
        // The dialog's root is reached from a view known to be in it, so the lookups that follow
        // search the whole dialog.
        View dialog = ShadowDialog.getLatestDialog().findViewById(R.id.title_tv).getRootView();
        assertEquals("Epic Drums Battle", text(dialog, R.id.title_tv));
        // The description is read from the first child of the expand_text_view group.
        assertEquals("Two drummers, one stage.",
                ((TextView) ((ViewGroup) dialog.findViewById(R.id.expand_text_view)).getChildAt(0)).getText().toString());
        dialog.findViewById(R.id.download_tv).performClick();
        idle(100);
        // sheet finds the bottom sheet among the activity's fragments; its title is polled rather
        // than read at once.
        final View sheet = sheet(activity).getView();
        assertTrue(AppHost.loopUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(sheet, R.id.title_tv).equals("Epic Drums Battle");
            }
        }));
        // Clicking the row again opens a new dialog, and getLatestDialog returns that one.
        item.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.play_tv).performClick();
        idle(300); // Play starts the player 200 ms later
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), intent.getComponent().getClassName());
        // The vid extra carries the row's video id to the player.
        assertEquals("ytSample002", intent.getStringExtra("vid"));

        // Back leaves the results and leaves HotVideoFragment in R.id.content.
        activity.onBackPressed();
        idle(100);
        assertTrue(content(activity) instanceof HotVideoFragment);

        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putBoolean("show_ytb_search_result", false).commit();
        // "for": Dailymotion's 2 rows and the loading row; YouTube's 1 is not shown
        list = submit(activity, edit, "for");
        // The count is read only once the DataLoadingLayout stops loading, so a result set still
        // arriving is not taken for the final one.
        final DataLoadingLayout loading = content(activity).getView().findViewById(R.id.data_loading_linear);
        assertTrue(AppHost.loopUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !loading.isLoading();
            }
        }));
        assertEquals(3, list.getAdapter().getItemCount());

        // A query with no matches must leave the layout's second child showing the load_error
        // string.
        submit(activity, edit, "zebra");
        final View zebra = content(activity).getView().findViewById(R.id.data_loading_linear);
        assertTrue(AppHost.loopUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.getString(R.string.load_error).equals(
                        ((TextView) ((ViewGroup) zebra).getChildAt(1)).getText().toString());
            }
        }));

        // Cleared text plus a click shows the submitted queries newest first; drums and guitar
        // were only typed, never submitted, so they are absent.
        edit.setText("");
        edit.performClick();
        assertTrue(AppHost.loopUntil(shows(suggestions, R.id.textView, "zebra", "for", "*")));
    }

    /**
     * Types the query, fires the IME search action and, after 100 ms of idling, expects
     * R.id.content to hold a SearchResultFragment; the returned list may still be empty.
     */
    private static RecyclerView submit(MainActivity activity, EditText edit, String query) throws Exception {
        edit.performClick();
        edit.setText(query);
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle(100);
        Fragment fragment = content(activity);
        assertTrue(fragment instanceof SearchResultFragment);
        return fragment.getView().findViewById(R.id.recyclerView);
    }

    private static Fragment content(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    /**
     * Returns the first DownloadBottomSheetFragment the fragment manager holds, or null when none
     * is attached.
     */
    private static DownloadBottomSheetFragment sheet(MainActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof DownloadBottomSheetFragment) {
                return (DownloadBottomSheetFragment) f;
            }
        }
        return null;
    }

    /** Shows row i of the list (scrolling to it) and returns its view. */
    private static View row(final RecyclerView list, final int i) throws Exception {
        // scrollToPosition only requests the scroll; the view holder exists once layout runs, so
        // it is waited for rather than read at once.
        list.scrollToPosition(i);
        assertTrue(AppHost.loopUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.findViewHolderForAdapterPosition(i) != null;
            }
        }));
        return list.findViewHolderForAdapterPosition(i).itemView;
    }

    /**
     * Checks an exact item count, the loading row included.
     */
    private static Callable<Boolean> count(final RecyclerView list, final int n) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getItemCount() == n;
            }
        };
    }

    /**
     * Only attached children are compared, so rows outside the visible window are not seen; the
     * list itself must also be VISIBLE.
     */
    private static Callable<Boolean> shows(final RecyclerView list, final int id, final String... texts) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                List<String> shown = new ArrayList<>();
                for (int i = 0; i < list.getChildCount(); i++) {
                    shown.add(text(list.getChildAt(i), id));
                }
                return list.getVisibility() == View.VISIBLE && shown.equals(Arrays.asList(texts));
            }
        };
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Each 10 ms step advances the main looper's clock, then sleeps the same real time so
     * background threads can post results for the next step. Values under 10 do nothing and a
     * remainder is dropped, so 105 gives ten steps.
     */
    private static void idle(long ms) throws InterruptedException {
        for (int i = 0; i < ms / 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }

    @SuppressWarnings("unchecked")
    private static <V> V find(View view, Class<V> type) {
        if (type.isInstance(view)) {
            return (V) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                V found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
