// Stands in for GSYVideoPlayer's player view: a plain stand-in of the playback engine that hands
// the URL to android.media.MediaPlayer and shows it on a SurfaceView.
package com.shuyu.gsyvideoplayer;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.shuyu.gsyvideoplayer.listener.StandardVideoAllCallBack;

import java.io.File;

/**
 * Player view: picture, thumb (shown until playback starts), title and back button at the top, a
 * play/pause button in the middle. One MediaPlayer plays at a time (kept in a static field).
 */
public class GSYVideoPlayer extends FrameLayout {

    private static final String TAG = "GSYVideoPlayer";

    private static MediaPlayer sMediaPlayer;
    private static GSYVideoPlayer sCurrentPlayer;

    protected String mUrl;
    protected String mTitle;
    private String mPlayUrl;
    private boolean mPrepared;
    private StandardVideoAllCallBack mStandardVideoAllCallBack;

    private SurfaceHolder mSurfaceHolder;
    private RelativeLayout mThumbImageViewLayout;
    private TextView mTitleTextView;
    private ImageView mBackButton;
    private ImageView mStartButton;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mProgressRunnable = new Runnable() {
        @Override
        public void run() {
            if (sCurrentPlayer != GSYVideoPlayer.this || sMediaPlayer == null) {
                return;
            }
            int currentTime = sMediaPlayer.getCurrentPosition();
            int totalTime = sMediaPlayer.getDuration();
            int progress = totalTime > 0 ? (int) (currentTime * 100L / totalTime) : 0;
            // The base setProgressAndTime body is empty, so this view shows no progress unless a
            // subclass overrides it, unlike GSYVideoPlayer, which updates its own seek bar and
            // time labels there.
            setProgressAndTime(progress, 0, currentTime, totalTime);
            mHandler.postDelayed(this, 1000);
        }
    };

    public GSYVideoPlayer(Context context) {
        this(context, null);
    }

    public GSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);

        SurfaceView surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                mSurfaceHolder = holder;
                if (sCurrentPlayer == GSYVideoPlayer.this && sMediaPlayer != null) {
                    sMediaPlayer.setDisplay(holder);
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                mSurfaceHolder = null;
                if (sCurrentPlayer == GSYVideoPlayer.this && sMediaPlayer != null) {
                    sMediaPlayer.setDisplay(null);
                }
            }
        });
        addView(surfaceView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));

        mThumbImageViewLayout = new RelativeLayout(context);
        addView(mThumbImageViewLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        LinearLayout topLayout = new LinearLayout(context);
        topLayout.setGravity(Gravity.CENTER_VERTICAL);
        mBackButton = new ImageView(context);
        mBackButton.setImageResource(android.R.drawable.ic_menu_revert);
        mBackButton.setPadding(dp(12), dp(12), dp(12), dp(12));
        mBackButton.setVisibility(GONE);
        topLayout.addView(mBackButton, new LinearLayout.LayoutParams(dp(48), dp(48)));
        mTitleTextView = new TextView(context);
        mTitleTextView.setTextColor(Color.WHITE);
        mTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        topLayout.addView(mTitleTextView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        addView(topLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));

        mStartButton = new ImageView(context);
        mStartButton.setImageResource(android.R.drawable.ic_media_play);
        mStartButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPrepared && sCurrentPlayer == GSYVideoPlayer.this) {
                    if (sMediaPlayer.isPlaying()) {
                        onVideoPause();
                    } else {
                        sMediaPlayer.start();
                        mStartButton.setImageResource(android.R.drawable.ic_media_pause);
                        mHandler.post(mProgressRunnable);
                    }
                } else if (!TextUtils.isEmpty(mUrl)) {
                    startPlayLogic();
                }
            }
        });
        addView(mStartButton, new LayoutParams(dp(56), dp(56), Gravity.CENTER));
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /** Accepted only: this stand-in has no touch gestures. */
    public void setIsTouchWiget(boolean isTouchWiget) {
    }

    public ImageView getBackButton() {
        return mBackButton;
    }

    public void setThumbImageView(View view) {
        mThumbImageViewLayout.removeAllViews();
        mThumbImageViewLayout.addView(view, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public RelativeLayout getThumbImageViewLayout() {
        return mThumbImageViewLayout;
    }

    public TextView getTitleTextView() {
        return mTitleTextView;
    }

    public void setStandardVideoAllCallBack(StandardVideoAllCallBack callBack) {
        mStandardVideoAllCallBack = callBack;
    }

    /** Keeps the URL and title; cacheWithPlay is ignored by this stand-in. */
    public boolean setUp(String url, boolean cacheWithPlay, String title) {
        mUrl = url;
        mTitle = title;
        mTitleTextView.setText(title);
        return true;
    }

    /** The URL last handed to the MediaPlayer. */
    public String getPlayUrl() {
        return mPlayUrl;
    }

    /** Plays mUrl on a new MediaPlayer (releasing the current one); a plain path is played as a file. */
    public void startPlayLogic() {
        releaseAllVideos();
        final MediaPlayer mediaPlayer = new MediaPlayer();
        sMediaPlayer = mediaPlayer;
        sCurrentPlayer = this;
        mPlayUrl = mUrl;
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (mp != sMediaPlayer) {
                    return;
                }
                mPrepared = true;
                mp.start();
                mThumbImageViewLayout.setVisibility(GONE);
                mStartButton.setImageResource(android.R.drawable.ic_media_pause);
                mHandler.post(mProgressRunnable);
                if (mStandardVideoAllCallBack != null) {
                    mStandardVideoAllCallBack.onPrepared(mUrl, mTitle);
                }
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mHandler.removeCallbacks(mProgressRunnable);
                mStartButton.setImageResource(android.R.drawable.ic_media_play);
                if (mStandardVideoAllCallBack != null) {
                    mStandardVideoAllCallBack.onAutoComplete(mUrl, mTitle);
                }
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Errors are only logged here and no callback is told, unlike GSYVideoPlayer,
                // which moves to an error state and informs its callback.
                Log.e(TAG, "play error " + what + "/" + extra + " " + mPlayUrl);
                return true;
            }
        });
        try {
            Uri uri = mUrl.startsWith("/") ? Uri.fromFile(new File(mUrl)) : Uri.parse(mUrl);
            mediaPlayer.setDataSource(getContext(), uri);
            if (mSurfaceHolder != null) {
                mediaPlayer.setDisplay(mSurfaceHolder);
            }
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            Log.e(TAG, "startPlayLogic " + mPlayUrl, e);
        }
    }

    public void onVideoPause() {
        if (mPrepared && sCurrentPlayer == this && sMediaPlayer.isPlaying()) {
            sMediaPlayer.pause();
        }
        mHandler.removeCallbacks(mProgressRunnable);
        mStartButton.setImageResource(android.R.drawable.ic_media_play);
    }

    /** Called about once a second while playing; currentTime and totalTime in ms. */
    protected void setProgressAndTime(int progress, int secProgress, int currentTime, int totalTime) {
    }

    /** Stops and releases the current MediaPlayer. */
    public static void releaseAllVideos() {
        if (sCurrentPlayer != null) {
            sCurrentPlayer.mPrepared = false;
            sCurrentPlayer.mHandler.removeCallbacks(sCurrentPlayer.mProgressRunnable);
            sCurrentPlayer.mStartButton.setImageResource(android.R.drawable.ic_media_play);
            sCurrentPlayer = null;
        }
        if (sMediaPlayer != null) {
            // release() also stops playback, in any state.
            sMediaPlayer.release();
            sMediaPlayer = null;
        }
    }
}
