/*
 * Shows a scrolling feed of hot videos fetched from DailyMotionApi, with a banner ad as the first
 * row when the device is online at view creation. initView chains three adapters:
 * RecomVideoAdapter inside a slide-in animation adapter inside a HeaderAndFooterWrapper, so all
 * change notifications go to the outer wrapper. initData shows the loading state and requests the
 * first page. Later pages come from Paginate's onLoadMore, and pull-to-refresh resets paging. Each
 * fetch runs on DownloadTubeUtils.sSingTheadPool and is merged into the shared mVideoBean, whose
 * list the row adapter was built over.
 */
package com.caltaren.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.common.R;
import com.common.ad.AdViewManager;
import com.common.base.BaseFragment;
import com.common.util.LogUtils;
import com.common.util.NetworkUtils;
import com.common.util.SizeUtils;
import com.common.util.TimeUtils;
import com.common.util.ToastUtils;
import com.common.util.UIThreadHelper;
import com.common.widget.DataLoadingLayout;
import com.downloader.parse.DownloadParseRequest;
import com.downloader.ui.DownloadBottomSheetFragment;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.paginate.Paginate;
import com.caltaren.api.DailyMotionApi;
import com.caltaren.bean.VideoBean;
import com.caltaren.player.PlayerActivity;
import com.caltaren.util.DownloadTubeUtils;
import com.caltaren.widget.HotVideoSpacesItemDecoration;
import com.caltaren.widget.SlideInBottomAnimationAdapter;
import com.caltaren.widget.WrapContentLinearLayoutManager;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;
import com.zhy.adapter.recyclerview.wrapper.HeaderAndFooterWrapper;

import java.util.List;

public class HotVideoFragment extends BaseFragment<MainActivity> implements Paginate.Callbacks, SwipeRefreshLayout.OnRefreshListener {

    private DataLoadingLayout mDataLoadingLayout;
    private RecyclerView mRecyclerView;
    /**
     * Created once and handed to the row adapter in initView. Fetched pages are merged into it
     * rather than replacing it, and it also carries the paging state currentPage and
     * isDMHasNextPage.
     */
    private VideoBean mVideoBean = new VideoBean();

    private RecomVideoAdapter mRecomVideoAdapter;
    private HeaderAndFooterWrapper mHeaderAdapter;
    private FloatingActionButton mActionBtn;
    /**
     * True only when the ad header was added in initView. It shifts insert positions by one and
     * tells the item decoration that position 0 is the header.
     */
    private boolean mIsAddHeader;

    private Paginate mPaginate;
    /**
     * Set in onPreExecute and cleared in onPostExecute on the main thread. Paginate reads it
     * through isLoading() while a page is in flight.
     */
    private boolean mIsLoading = false;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * The host supplies the button. Until then it stays null, and onScrollShowOrHide does nothing.
     */
    public void setFloatingActionButton(FloatingActionButton fButton) {
        mActionBtn = fButton;
    }

    @Override
    public void onScrollShowOrHide(boolean anim) {
        if (mActionBtn != null) {
            if (anim) {
                mActionBtn.show();
            } else {
                mActionBtn.hide();
            }
        }
    }

    /**
     * Builds a banner AdView from the banner_ad4 unit id and sizes it full width. It registers the
     * view with AdViewManager under the activity class so the lifecycle forwards below reach it.
     */
    private View createNativeAdHeaderView() {
        AdView adView = new AdView(mActivity);
        adView.setAdUnitId(mActivity.getString(R.string.banner_ad4));
        adView.setAdSize(AdSize.BANNER);
        adView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        AdViewManager.getInstances().addCurrBannerAdView(mActivity.getClass(), adView);
        return adView;
    }

    @Override
    public void onPause() {
        super.onPause();
        AdViewManager.getInstances().onAdViewPause(mActivity);
    }


    @Override
    public void onResume() {
        super.onResume();
        AdViewManager.getInstances().onAdViewResume(mActivity);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        AdViewManager.getInstances().onAdViewDestroy(mActivity);
    }

    @Override
    public void initView(View view) {
        mRecyclerView = findView(view, com.caltaren.downloader.R.id.recyclerView);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new WrapContentLinearLayoutManager(mContext));
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                onRecyclerViewScrolled(recyclerView, dx, dy);
            }
        });
        mRecomVideoAdapter = new RecomVideoAdapter(mContext, com.caltaren.downloader.R.layout.recom_video_item, mVideoBean.videoBeanList);
        SlideInBottomAnimationAdapter animationAdapter = new SlideInBottomAnimationAdapter(mRecomVideoAdapter);
        mHeaderAdapter = new HeaderAndFooterWrapper(animationAdapter);
        // The connectivity check happens once here. A view created offline never gets the ad
        // header, even after the network returns.
        if (NetworkUtils.isConnected()) {
            mIsAddHeader = true;
            mHeaderAdapter.addHeaderView(createNativeAdHeaderView());
        }
        // This must follow the header decision, because the decoration is told whether the first
        // row is the ad.
        mRecyclerView.addItemDecoration(new HotVideoSpacesItemDecoration(SizeUtils.dp2px(4), mIsAddHeader));
        mRecyclerView.setAdapter(mHeaderAdapter);
        mDataLoadingLayout = findView(view, com.caltaren.downloader.R.id.data_loading_linear);
        mDataLoadingLayout.setDataView(mRecyclerView);
        mSwipeRefreshLayout = findView(view, com.caltaren.downloader.R.id.swipe_refresh);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.theme_primary, R.color.theme_accent_2);
    }

    @Override
    public void onRefresh() {
        mVideoBean.currentPage = 0;
        mVideoBean.isDMHasNextPage = true;
        requestHotVideo(true);
    }

    @Override
    public void initData() {
        // Shows the loading state before the first request. onPostExecute later uses that state to
        // choose between the error view and a toast.
        UIThreadHelper.getInstance().runViewUIThread(mDataLoadingLayout, new Runnable() {
            @Override
            public void run() {
                mDataLoadingLayout.loading();
                requestHotVideo(false);
            }
        });
    }

    /**
     * Does nothing when isDMHasNextPage is false, so Paginate's calls past the last page end here.
     */
    private void requestHotVideo(final boolean pullToRefresh) {
        LogUtils.v("requestHotVideo pullToRefresh " + pullToRefresh);
        if (mVideoBean.isDMHasNextPage) {
            new AsyncTask<Void, Void, VideoBean>() {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    mIsLoading = true;
                }

                @Override
                protected VideoBean doInBackground(Void... params) {
                    VideoBean videoBean = null;
                    try {
                        // Page 0 asks for the first page with a null page argument. Otherwise it
                        // sends currentPage + 1; for example, currentPage 2 requests "3".
                        if (mVideoBean.currentPage == 0) {
                            videoBean = DailyMotionApi.getHotVideos(null);
                        } else {
                            videoBean = DailyMotionApi.getHotVideos(String.valueOf(mVideoBean.currentPage + 1));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return videoBean;
                }

                @Override
                protected void onPostExecute(VideoBean videoBean) {
                    super.onPostExecute(videoBean);
                    mIsLoading = false;
                    // The refresh spinner stops whether the request succeeded or not.
                    if (pullToRefresh) {
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                    if (videoBean == null) {
                        // Still in the initial loading state means the first load failed, so the
                        // full error view is shown. A failed refresh or later page only gets a
                        // toast.
                        if (mDataLoadingLayout.isLoading()) {
                            mDataLoadingLayout.loadError(com.caltaren.downloader.R.string.load_error);
                        } else {
                            ToastUtils.showLongToast(com.caltaren.downloader.R.string.load_error);
                        }
                    } else {
                        if (pullToRefresh) {
                            // Cleared only on success, right before the merge, so a refresh
                            // replaces the rows instead of appending to them.
                            mVideoBean.videoBeanList.clear();
                        }
                        if (mDataLoadingLayout.isLoading()) {
                            mDataLoadingLayout.loadSuccess();
                        }

                        mVideoBean.assignmentDM(videoBean);

                        if (pullToRefresh) {
                            // After a refresh the whole list changed, so a full rebind is used
                            // instead of a range insert.
                            mHeaderAdapter.notifyDataSetChanged();
                        } else {
                            if (mIsAddHeader) {
                                // The new rows start after the rows shown before the merge; the
                                // extra 1 skips the ad header, which sits before the video rows in
                                // the wrapper.
                                mHeaderAdapter.notifyItemRangeInserted(mVideoBean.videoBeanList.size() - videoBean.videoBeanList.size() + 1, videoBean.videoBeanList.size());
                            } else {
                                // With 30 rows after the merge and 10 fetched, the inserted range
                                // starts at 20 and counts 10, or starts at 21 on the branch above
                                // with the header.
                                mHeaderAdapter.notifyItemRangeInserted(mVideoBean.videoBeanList.size() - videoBean.videoBeanList.size(), videoBean.videoBeanList.size());
                            }
                        }
                        // Paginate is built once, after the first non-empty page when more pages
                        // exist. Threshold 0 starts a load only when the last row is reached.
                        if (mPaginate == null && mVideoBean.videoBeanList.size() > 0 && mVideoBean.isDMHasNextPage) {
                            mPaginate = Paginate.with(mRecyclerView, HotVideoFragment.this).setLoadingTriggerThreshold(0).build();
                            mPaginate.setHasMoreDataToLoad(false);
                        }
                    }
                }

            }.executeOnExecutor(DownloadTubeUtils.sSingTheadPool);
        }
    }

    @Override
    public int onLayoutRes() {
        return com.caltaren.downloader.R.layout.recom_video_fragment;
    }

    @Override
    public void onLoadMore() {
        requestHotVideo(false);
    }

    @Override
    public boolean isLoading() {
        return mIsLoading;
    }

    @Override
    public boolean hasLoadedAllItems() {
        LogUtils.v("onLoadMore >>>");
        return false;
    }

    /**
     * Binds each video row and wires its play, download and share actions. It keeps one bottom
     * sheet reference so a new download click can close the previous sheet.
     */
    public class RecomVideoAdapter extends CommonAdapter<VideoBean.VideoItemBean> {

        private DownloadBottomSheetFragment mBottomSheetFragment;

        public RecomVideoAdapter(Context context, int layoutId, List<VideoBean.VideoItemBean> datas) {
            super(context, layoutId, datas);
        }

        @Override
        protected void convert(ViewHolder holder, final VideoBean.VideoItemBean videoItemBean, final int position) {
            ImageView imageView = holder.getView(com.caltaren.downloader.R.id.video_poster);
            // The default thumbnail serves both while loading and when the image fails.
            Glide.with(mActivity)
                    .load(videoItemBean.thumbnail_url)
                    .placeholder(com.caltaren.downloader.R.drawable.video_thumbnail_default)
                    .error(com.caltaren.downloader.R.drawable.video_thumbnail_default)
                    .crossFade()
                    .into(imageView);
            TextView tv = holder.getView(com.caltaren.downloader.R.id.title_tv);
            tv.setText(videoItemBean.title);
            tv = holder.getView(com.caltaren.downloader.R.id.time_tv);
            // Visibility is reset on every bind because holders are recycled. Otherwise INVISIBLE
            // from an earlier row would carry over.
            tv.setVisibility(View.VISIBLE);
            if (videoItemBean.duration > 0) {
                // The duration is in seconds and is scaled to milliseconds for formatting; for
                // example, 95 becomes 95000. A zero or negative duration falls back to the text
                // form.
                tv.setText(TimeUtils.stringForTime(videoItemBean.duration * 1000));
            } else if (!TextUtils.isEmpty(videoItemBean.durationStr)) {
                tv.setText(DownloadTubeUtils.convertDuration(videoItemBean.durationStr));
            } else {
                // INVISIBLE rather than GONE keeps the row layout the same when no duration is
                // known.
                tv.setVisibility(View.INVISIBLE);
            }

            // setCompoundDrawables draws using the drawable's own bounds, so each icon is sized to
            // 20dp square first.
            Drawable drawable = ContextCompat.getDrawable(mContext, com.caltaren.downloader.R.drawable.ic_share_variant);
            drawable.setBounds(0, 0, SizeUtils.dp2px(20), SizeUtils.dp2px(20));
            tv = holder.getView(com.caltaren.downloader.R.id.share_tv);
            tv.setCompoundDrawables(drawable, null, null, null);

            drawable = ContextCompat.getDrawable(mContext, com.caltaren.downloader.R.drawable.ic_play_arrow_black_24dp2);
            drawable.setBounds(0, 0, SizeUtils.dp2px(20), SizeUtils.dp2px(20));
            tv = holder.getView(com.caltaren.downloader.R.id.play_tv);
            tv.setCompoundDrawables(drawable, null, null, null);

            drawable = ContextCompat.getDrawable(mContext, com.caltaren.downloader.R.drawable.ic_get_app_black_24dp2);
            drawable.setBounds(0, 0, SizeUtils.dp2px(20), SizeUtils.dp2px(20));
            tv = holder.getView(com.caltaren.downloader.R.id.download_tv);
            tv.setCompoundDrawables(drawable, null, null, null);
            holder.getView(com.caltaren.downloader.R.id.download_linear).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clicks are ignored while the activity is finishing, to avoid showing a sheet
                    // on a closing activity.
                    if (!mActivity.isFinishing()) {
                        if (mBottomSheetFragment != null && mBottomSheetFragment.isAdded()) {
                            mBottomSheetFragment.dismiss();
                        }
                        // A YouTube item goes through KeepVid, and every other item through the
                        // Dailymotion metadata.
                        DownloadParseRequest request = DownloadParseRequest.createRequest(videoItemBean.from == VideoBean.VideoItemBean.FROM_YOUTUBE ? DownloadParseRequest.KEEP_VID_TYPE : DownloadParseRequest.DAILY_MOTION_TYPE, videoItemBean.id);
                        mBottomSheetFragment = DownloadBottomSheetFragment.newInstance(request);
                        // The sheet is shown with an empty tag, and mBottomSheetFragment is the
                        // only handle kept to it.
                        mBottomSheetFragment.show(getFragmentManager(), "");
                    }
                }
            });
            holder.getView(com.caltaren.downloader.R.id.play_linear).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Passes the item's source, id and thumbnail so the player can pick how to
                    // load it.
                    PlayerActivity.launch(mContext, videoItemBean.from, videoItemBean.id, videoItemBean.thumbnail_url);
                }
            });
            holder.getView(com.caltaren.downloader.R.id.share_linear).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Shares the fixed share_content text rather than the video itself. Failures
                    // such as no app handling ACTION_SEND are printed and ignored.
                    try {
                        Intent share = new Intent();
                        share.setAction(Intent.ACTION_SEND);
                        share.putExtra(Intent.EXTRA_TEXT, mContext.getString(com.caltaren.downloader.R.string.share_content));
                        share.setType("text/plain");
                        share.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(share);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }
}
