/*
 * Full-screen video player that plays either a local file or URI, or an online video whose stream
 * addresses are fetched and parsed in the background. parseIntent reads the launch extras to pick
 * the mode and fill the shared fields. onCreate then builds the player view and an optional
 * thumbnail, and after a 600 ms delay either plays mFilePath directly or calls requestPlayUrl.
 * requestPlayUrl fetches and parses the source list on a worker thread, and onPostExecute turns it
 * into quality choices and starts playback. The shared Handler and mAsyncTask are cleared in
 * onBackPressed and onDestroy so no late start or result reaches a closing screen.
 */
package com.caltaren.player;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.common.util.LogUtils;
import com.common.util.StatusBarColorCompat;
import com.downloader.bean.DownloadBean;
import com.downloader.http.OkHttpClientHelper;
import com.downloader.parse.DownloadParse;
import com.downloader.parse.DownloadParseRequest;
import com.downloader.parse.DownloadParseResult;
import com.downloader.util.PreferenceUtils;
import com.shuyu.gsyvideoplayer.GSYVideoPlayer;
import com.caltaren.bean.VideoBean;
import com.caltaren.downloader.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PlayerActivity extends AppCompatActivity {
    /**
     * Looked up in onCreate after parseIntent; onPause wraps its use in a catch-all.
     */
    private DownloadTubeVideoPlayer mDownloadTubeVideo;
    /**
     * Decides in onCreate whether the delayed start calls requestPlayUrl or plays mFilePath
     * directly.
     */
    private boolean mIsPlayOnline = false;
    /**
     * -1 means local playback; any other value is matched against the FROM_ constants in
     * requestPlayUrl and also picks the parser type in doInBackground.
     */
    private int mFrom = -1;
    private String mVid;
    private Context mContext;
    /**
     * Either the intent data URI as a string (view actions) or the "filepath" extra; an empty
     * value means nothing is played.
     */
    private String mFilePath;
    private String mImgUrl;
    private String mTitle;
    /**
     * Only set by requestPlayUrl; cancelled in onDestroy.
     */
    private AsyncTask mAsyncTask;
    /**
     * Created while the activity is constructed on the main thread, so the delayed runnables run
     * there and may touch views.
     */
    private Handler mHandler = new Handler();

    /**
     * FLAG_ACTIVITY_NEW_TASK lets callers start the screen from a non-activity context such as the
     * application context.
     */
    public static void launch(Context context, int from, String vid) {
        Intent intent = new Intent(context, PlayerActivity.class);
        intent.putExtra("from", from);
        intent.putExtra("vid", vid);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Same online launch, plus an image URL shown as a thumbnail until the parsed sources replace
     * it.
     */
    public static void launch(Context context, int from, String vid, String imgurl) {
        Intent intent = new Intent(context, PlayerActivity.class);
        intent.putExtra("from", from);
        intent.putExtra("vid", vid);
        intent.putExtra("imgurl", imgurl);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Sets no "from" extra, so parseIntent reads -1 and takes the local branch with the "filepath"
     * and "title" extras.
     */
    public static void launch(Context context, String filePath, String title, String imgurl) {
        Intent intent = new Intent(context, PlayerActivity.class);
        intent.putExtra("filepath", filePath);
        intent.putExtra("title", title);
        intent.putExtra("imgurl", imgurl);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Called inside a try in onCreate, so an exception here, such as a view intent with no data
     * URI making uri.toString() throw, finishes the screen.
     */
    private void parseIntent() {
        final Intent intent = getIntent();
        mFrom = intent.getIntExtra("from", -1);
        // Any "from" other than -1 selects online mode; only the three FROM_ values produce a
        // request in requestPlayUrl.
        if (mFrom != -1) {
            mVid = intent.getStringExtra("vid");
            mIsPlayOnline = true;
        } else {
            // View intents carry the media in their data URI and the title in a "name" extra
            // instead of "filepath" and "title".
            if (Intent.ACTION_VIEW.equals(intent.getAction()) || "com.downloadtube.selfplayer".equals(intent.getAction())) {
                Uri uri = intent.getData();
                mFilePath = uri.toString();
                mTitle = intent.getStringExtra("name");
                if (TextUtils.isEmpty(mFilePath)) {
                    // finish only schedules the close; onCreate still runs, and its delayed start
                    // skips an empty path.
                    finish();
                }
            } else {
                mFilePath = intent.getStringExtra("filepath");
                mTitle = intent.getStringExtra("title");
            }
            mIsPlayOnline = false;
        }

        // Read in both modes; a non-empty value makes onCreate add the thumbnail.
        mImgUrl = intent.getStringExtra("imgurl");

        LogUtils.v(" mIsPlayOnline " + mIsPlayOnline + " mFrom " + mFrom + " mVid " + mVid + " filepath " + mFilePath);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Errors from pausing the player are printed and swallowed instead of propagating out of
        // the lifecycle callback.
        try {
            mDownloadTubeVideo.onVideoPause();
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Reapplied on each focus gain so the bars are hidden again after another window, such as
        // a dialog, took focus.
        if (hasFocus) {
            setSystemUiVisibilityImmerse();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtils.v(" onResume setSystemUiVisibilityImmerse");


    }

    /**
     * Hides the status and navigation bars and lays content out behind them; the sticky immersive
     * flag lets bars revealed by a swipe hide again. Below KitKat nothing changes.
     */
    private void setSystemUiVisibilityImmerse() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = getApplicationContext();

        setSystemUiVisibilityImmerse();

        setContentView(R.layout.activity_player);

        StatusBarColorCompat.setColor(this, ContextCompat.getColor(getApplication(), com.common.R.color.material_black));

        try {
            // If parsing throws, finish is called but the setup below still runs with whatever
            // fields were set.
            parseIntent();
        } catch (Exception e1) {
            finish();
        }

        mDownloadTubeVideo = (DownloadTubeVideoPlayer) findViewById(R.id.video_player);
        mDownloadTubeVideo.setIsTouchWiget(true);
        mDownloadTubeVideo.getBackButton().setVisibility(View.VISIBLE);
        mDownloadTubeVideo.getBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The ImageView is built in code and handed to the player's thumb layout; Glide loads into
        // it tied to this activity's lifecycle. In online mode onPostExecute hides it once sources
        // are parsed.
        if (!TextUtils.isEmpty(mImgUrl)) {
            ImageView imageView = new ImageView(this);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            mDownloadTubeVideo.setThumbImageView(imageView);
            mDownloadTubeVideo.getThumbImageViewLayout().setVisibility(View.VISIBLE);

            Glide.with(this)
                    .load(mImgUrl)
                    .crossFade()
                    .into(imageView);
        }

        // Both branches start after 600 ms on mHandler; removeCallbacksAndMessages in
        // onBackPressed and onDestroy drops a start that has not run yet.
        if (mIsPlayOnline) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    requestPlayUrl();
                }
            }, 600);
        } else {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!TextUtils.isEmpty(mFilePath)) {
                        // The false argument turns off caching while playing, matching what setUp
                        // receives for m3u8 sources below.
                        mDownloadTubeVideo.setUp(mFilePath, false, mTitle);
                        mDownloadTubeVideo.startPlayLogic();
                    }
                }
            }, 600);

        }


    }


    @Override
    public void onBackPressed() {
        // The callback and a pending start are cleared before releasing, so no player callback
        // reaches this screen and nothing starts playing while it closes.
        mDownloadTubeVideo.setStandardVideoAllCallBack(null);
        mHandler.removeCallbacksAndMessages(null);
        GSYVideoPlayer.releaseAllVideos();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // cancel(true) interrupts the worker; a cancelled task gets onCancelled instead of
        // onPostExecute, and doInBackground also returns null once cancelled.
        mHandler.removeCallbacksAndMessages(null);
        if (mAsyncTask != null) {
            mAsyncTask.cancel(true);
        }
    }

    /**
     * Builds the request URL from mFrom and mVid, returns with an error log when none applies, and
     * otherwise runs the fetch with that URL as params[0].
     */
    private void requestPlayUrl() {
        String requestPlayUrl = null;
        String req = null;
        // Dailymotion passes the bare vid to its metadata; YouTube and Vimeo build a page URL for
        // KeepVid.
        switch (mFrom) {
            case VideoBean.VideoItemBean.FROM_DAILYMOTION:
                requestPlayUrl = DownloadParseRequest.getRequestUrl(DownloadParseRequest.DAILY_MOTION_TYPE, mVid);
                break;
            case VideoBean.VideoItemBean.FROM_YOUTUBE:
                req = "http://www.youtube.com/watch?v=" + mVid;
                requestPlayUrl = DownloadParseRequest.getRequestUrl(DownloadParseRequest.KEEP_VID_TYPE, req);
                break;
            case VideoBean.VideoItemBean.FROM_VIMEO:
                req = "https://vimeo.com/" + mVid;
                requestPlayUrl = DownloadParseRequest.getRequestUrl(DownloadParseRequest.KEEP_VID_TYPE, req);
                break;
        }
        // Empty when mFrom matches none of the three cases or getRequestUrl yields nothing.
        if (TextUtils.isEmpty(requestPlayUrl)) {
            LogUtils.e("requestPlayUrl is null !!!");
            return;
        }

        mAsyncTask = new AsyncTask<String, Void, DownloadParseResult>() {
            @Override
            protected DownloadParseResult doInBackground(String... params) {
                DownloadParseResult downloadParseResult = null;
                try {
                    // Blocking GET on the worker thread; any network or parse exception leaves the
                    // result null, so onPostExecute does nothing and the thumbnail stays.
                    String syncRequestGet = OkHttpClientHelper.get().syncRequestGet(params[0]);
                    // The parser type mirrors the request type chosen in the switch.
                    DownloadParse downloadParse = DownloadParse.createDownloadParse(mFrom == VideoBean.VideoItemBean.FROM_DAILYMOTION ? DownloadParseRequest.DAILY_MOTION_TYPE : DownloadParseRequest.KEEP_VID_TYPE, params[0]);
                    downloadParseResult = downloadParse.parse(syncRequestGet);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (isCancelled()) {
                    downloadParseResult = null;
                }

                return downloadParseResult;
            }

            @Override
            protected void onPostExecute(DownloadParseResult downloadParseResult) {
                super.onPostExecute(downloadParseResult);
                // Skips all view work when the screen is already finishing.
                if (downloadParseResult != null && !PlayerActivity.this.isFinishing()) {
                    mDownloadTubeVideo.getThumbImageViewLayout().setVisibility(View.GONE);
                    mDownloadTubeVideo.getTitleTextView().setVisibility(View.VISIBLE);
                    mDownloadTubeVideo.getTitleTextView().setText(downloadParseResult.title);
                    mDownloadTubeVideo.getTitleTextView().setMaxLines(1);
                    mDownloadTubeVideo.getTitleTextView().setEllipsize(TextUtils.TruncateAt.END);
                    List<SwitchVideoModel> switchVideoModelList = new ArrayList<>();
                    for (DownloadParseResult.DownloadSource source : downloadParseResult.list) {
                        // Only video sources become selectable qualities.
                        if (source.videoType == DownloadBean.VIDEO_TYPE) {
                            SwitchVideoModel switchVideoModel = new SwitchVideoModel(source.qualiti, source.url);
                            switchVideoModelList.add(switchVideoModel);
                        }
                    }
                    // With no video sources nothing starts and the thumbnail remains visible.
                    if (switchVideoModelList.size() > 0) {
                        LogUtils.v(" onPostExecute startPlayLogic " + downloadParseResult.from);
                        if (downloadParseResult.from == DownloadParseRequest.DAILY_MOTION_TYPE) {
                            // For lists of up to four the order is reversed, e.g. [a, b, c]
                            // becomes [c, b, a].
                            if (switchVideoModelList.size() <= 4) {
                                Collections.reverse(switchVideoModelList);
                            } else {
                                // move the fourth entry to the front of the list
                                try {
                                    if (switchVideoModelList.size() > 4) {
                                        // Example with [a, b, c, d, e]: inserting d at 0 gives [d,
                                        // a, b, c, d, e], where the old d now sits at index 4, and
                                        // removing index 4 gives [d, a, b, c, e].
                                        switchVideoModelList.add(0, switchVideoModelList.get(3));
                                        switchVideoModelList.remove(4);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        // m3u8 sources never cache while playing; other types follow the
                        // play-and-cache preference.
                        if (downloadParseResult.sourcType != DownloadParseResult.M3U8_SOURCE_TYPE) {
                            // Empty title because the title view was filled directly above.
                            mDownloadTubeVideo.setUp(switchVideoModelList, PreferenceUtils.getPlayAndCache(), "");
                        } else {
                            mDownloadTubeVideo.setUp(switchVideoModelList, false, "");
                        }
                        mDownloadTubeVideo.startPlayLogic();
                    }

                }
            }
        }.execute(requestPlayUrl);
    }
}
