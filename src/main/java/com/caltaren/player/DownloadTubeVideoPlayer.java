package com.caltaren.player;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.common.util.SizeUtils;
import com.shuyu.gsyvideoplayer.GSYVideoPlayer;

import java.util.ArrayList;
import java.util.List;

/**
 * The player of PlayerActivity: plays one of several qualities of a video, lets the user switch
 * between them, and passes the playback progress to the activity's PlayerAdComponent.
 */
public class DownloadTubeVideoPlayer extends GSYVideoPlayer {

    private TextView mSwitchQualityTV;
    private List<SwitchVideoModel> mUrlList = new ArrayList<>();
    private int mSourcePosition = 0;
    private boolean mCacheWithPlay;
    private String mTitle;
    private PlayerAdComponent mAdComponent;

    public DownloadTubeVideoPlayer(Context context) {
        super(context);
        init(context);
    }

    public DownloadTubeVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        if (context instanceof Activity) {
            mAdComponent = new PlayerAdComponent((Activity) context);
        }

        // The current quality, top right over the video; hidden until a list is set up.
        mSwitchQualityTV = new TextView(context);
        mSwitchQualityTV.setTextColor(Color.WHITE);
        mSwitchQualityTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        int padding = SizeUtils.dp2px(12);
        mSwitchQualityTV.setPadding(padding, padding, padding, padding);
        mSwitchQualityTV.setVisibility(View.GONE);
        mSwitchQualityTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSwitchDialog();
            }
        });
        addView(mSwitchQualityTV, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
    }

    /**
     * Plays the first model of list and offers the others by name.
     */
    public boolean setUp(List<SwitchVideoModel> list, boolean cacheWithPlay, String title) {
        // An empty title keeps the one shown (PlayerActivity sets it before).
        if (TextUtils.isEmpty(title)) {
            title = getTitleTextView().getText().toString();
        }
        mUrlList = list;
        mCacheWithPlay = cacheWithPlay;
        mTitle = title;
        mSourcePosition = 0;
        SwitchVideoModel model = list.get(mSourcePosition);
        mSwitchQualityTV.setText(model.getName());
        mSwitchQualityTV.setVisibility(View.VISIBLE);
        return setUp(model.getUrl(), cacheWithPlay, title);
    }

    private void showSwitchDialog() {
        String[] names = new String[mUrlList.size()];
        for (int i = 0; i < mUrlList.size(); i++) {
            names[i] = mUrlList.get(i).getName();
        }
        new AlertDialog.Builder(getContext())
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switchSource(which);
                    }
                })
                .show();
    }

    /**
     * Plays the quality at position from the start; choosing the playing one changes nothing.
     */
    private void switchSource(int position) {
        if (position == mSourcePosition) {
            return;
        }
        mSourcePosition = position;
        SwitchVideoModel model = mUrlList.get(position);
        mSwitchQualityTV.setText(model.getName());
        setUp(model.getUrl(), mCacheWithPlay, mTitle);
        startPlayLogic();
    }

    @Override
    protected void setProgressAndTime(int progress, int secProgress, int currentTime, int totalTime) {
        super.setProgressAndTime(progress, secProgress, currentTime, totalTime);
        if (mAdComponent != null) {
            mAdComponent.onProgressCallBack(currentTime, totalTime);
        }
    }
}
