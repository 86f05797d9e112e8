package com.caltaren.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.caltaren.AppHost;
import com.caltaren.downloader.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {
    private String mMedia;
    /**
     * Shadow of the MediaPlayer created most recently, set by the create listener registered in
     * setUp.
     */
    private ShadowMediaPlayer mLastPlayer;

    @Before
    public void setUp() throws Exception {
        // startServer reuses the server it started earlier and points the app's settings at it
        // again.
        mMedia = AppHost.startServer().baseUrl() + "/media/";
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            @Override
            public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
                mLastPlayer = shadow;
            }
        });
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Opens the screen with the intent last started, or with the given one. */
    private static DownloadTubeVideoPlayer open(Intent intent) {
        // getNextStartedActivity takes the intent off the queue, so each launch is opened once.
        if (intent == null) {
            intent = shadowOf(app()).getNextStartedActivity();
        }
        // setup takes the activity through create, start and resume before the player view is
        // looked up.
        return Robolectric.buildActivity(PlayerActivity.class, intent).setup().get().findViewById(R.id.video_player);
    }

    private static void waitForPlay(final DownloadTubeVideoPlayer player) throws Exception {
        assertTrue(AppHost.loopUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return player.getPlayUrl() != null;
            }
        }));
    }

    private static String title(DownloadTubeVideoPlayer player) {
        return player.getTitleTextView().getText().toString();
    }

    @Test
    public void playsDailymotionVideo() throws Exception {
        PlayerActivity.launch(app(), 0, "x5ab12");
        DownloadTubeVideoPlayer player = open(null);
        waitForPlay(player);
        assertEquals("Morning Surf Session in Biarritz", title(player));
        // The mp4 qualities 240, 480, 720 reversed: the best first.
        assertEquals(mMedia + "dailymotion/x5ab12/720.mp4", player.getPlayUrl());
        // The quality label is the player's last child; it shows the chosen quality.
        TextView quality = (TextView) player.getChildAt(player.getChildCount() - 1);
        assertEquals("720", quality.getText().toString());
        quality.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        assertEquals(mMedia + "dailymotion/x5ab12/480.mp4", player.getPlayUrl());
        assertEquals("480", quality.getText().toString());
        assertEquals("Morning Surf Session in Biarritz", title(player));

        player.getBackButton().performClick();
        assertTrue(((PlayerActivity) player.getContext()).isFinishing());
        // Back finishes the screen and leaves the last created MediaPlayer in its END state, as
        // after release.
        assertEquals(ShadowMediaPlayer.State.END, mLastPlayer.getState());
    }

    @Test
    public void keepVidSitesAndUnknownId() throws Exception {
        // An id the server doesn't know, with a thumbnail URL: the assertions at the end expect
        // its screen never to get a play URL and to keep showing the thumbnail.
        PlayerActivity.launch(app(), 0, "x0none", mMedia + "thumb.png");
        DownloadTubeVideoPlayer unknown = open(null);
        // AsyncTasks run one after another: the unknown id's is over once a later one plays.
        String[][] cases = {{"youtube", "ytSample001", "Learn Drums in 10 Minutes"},
                {"vimeo", "201234561", "Tokyo Night Timelapse"}};
        for (int from = 1; from <= 2; from++) {
            String[] c = cases[from - 1];
            // In this test's cases from 1 selects YouTube and 2 selects Vimeo; each plays its 720
            // file.
            PlayerActivity.launch(app(), from, c[1]);
            DownloadTubeVideoPlayer player = open(null);
            waitForPlay(player);
            assertEquals(c[2], title(player));
            assertEquals(mMedia + c[0] + "/" + c[1] + "/720.mp4", player.getPlayUrl());
        }
        assertNull(unknown.getPlayUrl());
        assertEquals(View.VISIBLE, unknown.getThumbImageViewLayout().getVisibility());
    }

    @Test
    public void playsFilesAndAsksMiddleAdOnce() throws Exception {
        PlayerActivity.launch(app(), "/sdcard/a.mp4", "Clip A", null);
        DownloadTubeVideoPlayer player = open(null);
        waitForPlay(player);
        assertEquals("/sdcard/a.mp4", player.getPlayUrl());
        assertEquals("Clip A", title(player));
        // Back before playback starts, 600 ms after opening: nothing plays on the closed screen.
        PlayerActivity.launch(app(), "/sdcard/c.mp4", "Clip C", null);
        DownloadTubeVideoPlayer closed = open(null);
        closed.getBackButton().performClick();
        // One second outlasts the 600 ms delay, so the null URL means the start was dropped, not
        // just late.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(closed.getPlayUrl());
        DownloadTubeVideoPlayer other = null;
        // Both actions, given a file URI and a name extra, play the URI as given and show the
        // extra as title; other keeps the second of the two players.
        for (String action : new String[] {Intent.ACTION_VIEW, "com.downloadtube.selfplayer"}) {
            other = open(new Intent(action, Uri.parse("file:///sdcard/b.mp4"), app(), PlayerActivity.class)
                    .putExtra("name", "Clip B"));
            waitForPlay(other);
            assertEquals("file:///sdcard/b.mp4", other.getPlayUrl());
            assertEquals("Clip B", title(other));
        }

        // 16 minutes: before half, past half, later; then 15 minutes, past half.
        player.setProgressAndTime(41, 0, 400000, 960000);
        // Half of 960000 ms is 480000, so the update above at 400000 is before it and this one at
        // 500000 past it; 600000 is later still. For the 15-minute clip half is 450000 and 800000
        // is past it, yet the count below stays 1.
        player.setProgressAndTime(52, 0, 500000, 960000);
        player.setProgressAndTime(62, 0, 600000, 960000);
        other.setProgressAndTime(88, 0, 800000, 900000);
        int asked = 0;
        // Counts the DownloadTube log lines whose message is showMiddleAdDialog.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("DownloadTube")) {
            asked += item.msg.equals("showMiddleAdDialog") ? 1 : 0;
        }
        assertEquals(1, asked);
    }
}
