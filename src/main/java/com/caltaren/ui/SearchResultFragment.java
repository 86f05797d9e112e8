/*
 * Shows a paged list of video search results for one query, drawn from YouTube, Vimeo and
 * Dailymotion. initData starts a background AsyncTask that asks each source whose next-page flag
 * is set in mVideoBean for its next page. It merges and shuffles those hits, then on the UI thread
 * appends them to mVideoBean, whose list the adapter displays. Paginate calls onLoadMore when the
 * list end is reached, which reruns initData, while mIsLoading holds off repeated triggers.
 * Tapping a row opens a dialog that plays the video in PlayerActivity or opens a download bottom
 * sheet for its URL.
 */
package com.caltaren.ui;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.common.base.BaseFragment;
import com.common.commonloader.AsyncComDataLoader;
import com.common.commonloader.IComDataLoader;
import com.common.commonloader.IComDataLoaderListener;
import com.common.util.LogUtils;
import com.common.util.TimeUtils;
import com.common.util.ToastUtils;
import com.common.util.UIThreadHelper;
import com.common.widget.DataLoadingLayout;
import com.downloader.parse.DownloadParseRequest;
import com.downloader.ui.DownloadBottomSheetFragment;
import com.paginate.Paginate;
import com.caltaren.ContentControl;
import com.caltaren.api.DailyMotionApi;
import com.caltaren.api.VimeoApi;
import com.caltaren.api.YouTubeApi;
import com.caltaren.bean.VideoBean;
import com.caltaren.downloader.R;
import com.caltaren.player.PlayerActivity;
import com.caltaren.util.DownloadTubeUtils;
import com.caltaren.widget.SlideInBottomAnimationAdapter;
import com.caltaren.widget.WrapContentLinearLayoutManager;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.Collections;
import java.util.List;

import jaydenxiao.com.expandabletextview.ExpandableTextView;

public class SearchResultFragment extends BaseFragment<MainActivity> implements Paginate.Callbacks {
    private SearchResultAdapter mAdapter;
    private RecyclerView mRecyclerView;
    /**
     * Holds every page loaded so far plus the per-source paging state. The adapter is given this
     * bean's videoBeanList in initView, and initData loads only while at least one of its
     * next-page flags is true.
     */
    private VideoBean mVideoBean = new VideoBean();
    private Paginate mPaginate;
    /**
     * Set true in onPreExecute and false in onPostExecute; Paginate reads it through isLoading so
     * a second load is not started while one is running.
     */
    private boolean mIsLoading = false;
    /**
     * Read once in initView; YouTube is queried only when this and the bean's YouTube next-page
     * flag are both true.
     */
    private boolean isShowYTBResult;

    private DataLoadingLayout mDataLoadingLayout;
    /**
     * Only the most recently started task is kept, and onDestroyView cancels it.
     */
    private AsyncTask mLoadTask;

    @Override
    public void onScrollShowOrHide(boolean isShown) {
       if (isShown) {
          mActivity.getFAB().show();
       } else {
          mActivity.getFAB().hide();
       }

    }

    /**
     * The query is stored under "search" and read back by initData on every load.
     */
    public static SearchResultFragment newInstance(String searchStr) {
        Bundle bundle = new Bundle();
        bundle.putString("search", searchStr);
        SearchResultFragment resultFragment = new SearchResultFragment();
        resultFragment.setArguments(bundle);
        return resultFragment;
    }

    @Override
    public void initView(View view) {
        isShowYTBResult = ContentControl.isShowYTBSearchResult();
        mRecyclerView = findView(view, R.id.recyclerView);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new WrapContentLinearLayoutManager(mContext));
        // The adapter shares mVideoBean's list, so later merges into that bean show up once the
        // insert is notified.
        mAdapter = new SearchResultAdapter(mContext, R.layout.search_result_item, mVideoBean.videoBeanList);
        SlideInBottomAnimationAdapter adapter = new SlideInBottomAnimationAdapter(mAdapter);
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Forwards every scroll to the base class hook.
                onRecyclerViewScrolled(recyclerView, dx, dy);
            }
        });
        // A threshold of 0 means onLoadMore fires only once the last item is reached.
        mPaginate = Paginate.with(mRecyclerView, this)
                .setLoadingTriggerThreshold(0)
                .build();
        // Hides Paginate's loading row; whether more pages are requested is still decided by
        // isLoading, hasLoadedAllItems and the flags checked in initData.
        mPaginate.setHasMoreDataToLoad(false);

        mDataLoadingLayout = findView(view, R.id.data_loading_linear);
        mDataLoadingLayout.setDataView(mRecyclerView);
        // The first load shows this loading state, and onPostExecute checks it to choose between a
        // full error screen and a toast.
        mDataLoadingLayout.loading();
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelling with interruption means AsyncTask skips onPostExecute, so no result is
        // applied to views that are gone.
        if (mLoadTask != null) {
            mLoadTask.cancel(true);
        }
        mActivity.clearSearchHistory();
    }

    @Override
    public void initData() {
        // When no source has another page nothing is started and mIsLoading stays false.
        if (mVideoBean.isDMHasNextPage || mVideoBean.isYoutubeNextPage || mVideoBean.isVimeoNextPage) {
            final String searchStr = getArguments().getString("search");
            mLoadTask = new AsyncTask<String, Void, VideoBean>() {

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    mIsLoading = true;
                }

                @Override
                protected VideoBean doInBackground(String... params) {

                    // A fresh bean collects only this page. Each source sits in its own try block,
                    // so one failing source does not drop the others' results.
                    VideoBean videoBean = new VideoBean();

                    try {
                        if (mVideoBean.isYoutubeNextPage && isShowYTBResult) {
                            VideoBean ytbSearchBean;
                            // An empty token means no page has been fetched yet, so null is passed
                            // to request the first page.
                            if (!TextUtils.isEmpty(mVideoBean.nextPageToken)) {
                                ytbSearchBean = YouTubeApi.getSearchVideo(params[0], mVideoBean.nextPageToken);
                            } else {
                                ytbSearchBean = YouTubeApi.getSearchVideo(params[0], null);
                            }
                            if (ytbSearchBean != null) {
                                videoBean.assignmentYouTube(ytbSearchBean);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        LogUtils.v(" doInBackground isVimeoNextPage " + mVideoBean.isVimeoNextPage + " vimeoCurrentPage " + mVideoBean.vimeoCurrentPage);
                        if (mVideoBean.isVimeoNextPage) {
                            // Vimeo pages are requested by number: with vimeoCurrentPage 2, page 3
                            // is fetched.
                            VideoBean vimeoBean = VimeoApi.searchVideo(params[0], mVideoBean.vimeoCurrentPage + 1);
                            if (vimeoBean != null) {
                                videoBean.assignmentVimeo(vimeoBean);
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        if (mVideoBean.isDMHasNextPage) {
                            VideoBean dmBean;
                            // A Dailymotion currentPage of 0 requests the first page with null;
                            // otherwise the next number is sent as a string, so 1 becomes "2".
                            if (mVideoBean.currentPage == 0) {
                                dmBean = DailyMotionApi.getSearchVideos(params[0], null);
                            } else {
                                dmBean = DailyMotionApi.getSearchVideos(params[0], String.valueOf(mVideoBean.currentPage + 1));
                            }
                            if (dmBean != null) {
                                videoBean.assignmentDM(dmBean);
                            }
                        }
                        // Shuffling mixes the sources within this page only; rows already shown
                        // keep their order.
                        if (videoBean.videoBeanList.size() > 0) {
                            Collections.shuffle(videoBean.videoBeanList);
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

                    // An empty page leaves mVideoBean and its paging flags untouched, so the next
                    // onLoadMore retries the same pages.
                    if (videoBean == null || videoBean.videoBeanList.size() == 0) {
                        if (mDataLoadingLayout.isLoading()) {
                            mDataLoadingLayout.loadError(R.string.load_error);
                        } else {
                            ToastUtils.showLongToast(R.string.load_error);
                        }
                        return;
                    }
                    if (mDataLoadingLayout.isLoading()) {
                        mDataLoadingLayout.loadSuccess();
                    }
                    mVideoBean.assignment(videoBean);
                    // The inserted range starts at the new total minus the page size: 20 existing
                    // plus 10 new gives a size of 30 and inserts positions 20 to 29.
                    mAdapter.notifyItemRangeInserted(mVideoBean.videoBeanList.size() - videoBean.videoBeanList.size(), videoBean.videoBeanList.size());
                }
            }.executeOnExecutor(DownloadTubeUtils.sSingTheadPool2, searchStr);
        }

    }

    @Override
    public void onLoadMore() {
        LogUtils.v("onLoadMore>>>");
        initData();
    }

    @Override
    public boolean isLoading() {
        return mIsLoading;
    }

    @Override
    public boolean hasLoadedAllItems() {
        // Always false, so Paginate never stops on its own; loading ends only because initData
        // finds no next-page flag set.
        return false;
    }


    @Override
    public int onLayoutRes() {
        return R.layout.search_result_fragment;
    }

    /**
     * Binds one search result row and opens the per-item action dialog on tap.
     */
    public class SearchResultAdapter extends CommonAdapter<VideoBean.VideoItemBean> {
        private View mDialogView;

        /**
         * The last dialog and bottom sheet are kept so the button handlers can dismiss them before
         * opening something new.
         */
        private MaterialDialog mDialog;
        private DownloadBottomSheetFragment mBottomSheetFragment;

        public SearchResultAdapter(Context context, int layoutId, List<VideoBean.VideoItemBean> datas) {
            super(context, layoutId, datas);
        }

        private void resultItemDialog(final VideoBean.VideoItemBean videoItemBean) {

            // Inflated without a parent because it becomes the dialog's custom view.
            mDialogView = LayoutInflater.from(mActivity).inflate(R.layout.search_reault_item_dailog, null);
            ExpandableTextView extTV = (ExpandableTextView) mDialogView.findViewById(R.id.expand_text_view);
            if (!TextUtils.isEmpty(videoItemBean.description)) {
                // The description is rendered as HTML, and left unset when empty.
                extTV.setText(Html.fromHtml(videoItemBean.description));
            }
            mDialogView.findViewById(R.id.download_tv).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mActivity.isFinishing()) {
                        return;
                    }
                    if (mDialog != null) {
                        mDialog.dismiss();
                    }
                    // A bottom sheet still attached is dismissed before a new one replaces the
                    // field.
                    if (mBottomSheetFragment != null && mBottomSheetFragment.isAdded()) {
                        mBottomSheetFragment.dismiss();
                    }
                    // The id is used as the URL unless it is turned into a full page URL. YouTube
                    // ids become watch URLs and Vimeo ids become vimeo.com URLs. Dailymotion items
                    // get DAILY_MOTION_TYPE and every other source gets KEEP_VID_TYPE.
                    String url = videoItemBean.id;
                    if (videoItemBean.from == VideoBean.VideoItemBean.FROM_YOUTUBE) {
                        url = "http://www.youtube.com/watch?v=" + videoItemBean.id;
                    } else if (videoItemBean.from == VideoBean.VideoItemBean.FROM_VIMEO) {
                        url = "https://vimeo.com/" + videoItemBean.id;
                    }
                    DownloadParseRequest request =
                            DownloadParseRequest.createRequest(videoItemBean.from == VideoBean.VideoItemBean.FROM_DAILYMOTION ? DownloadParseRequest.DAILY_MOTION_TYPE : DownloadParseRequest.KEEP_VID_TYPE, url);
                    mBottomSheetFragment = DownloadBottomSheetFragment.newInstance(request);
                    mBottomSheetFragment.show(getFragmentManager(), "");
                }
            });
            mDialogView.findViewById(R.id.play_tv).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The dialog is dismissed first, and the player launch is then posted to the
                    // UI handler 200 ms later.
                    if (mDialog != null) {
                        mDialog.dismiss();
                    }
                    if (mActivity.isFinishing()) {
                        return;
                    }
                    UIThreadHelper.getInstance().getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            PlayerActivity.launch(mContext, videoItemBean.from, videoItemBean.id, videoItemBean.thumbnail_url);
                        }
                    }, 200);
                }
            });
            ((TextView) mDialogView.findViewById(R.id.title_tv)).setText(videoItemBean.title);
            // Passing false to customView shows the view without wrapping it in a scroll view.
            mDialog = new MaterialDialog.Builder(mActivity)
                    .customView(mDialogView, false)
                    .show();
        }

        @Override
        protected void convert(final ViewHolder holder, final VideoBean.VideoItemBean videoItemBean, int position) {
            ImageView videoPosterIV = holder.getView(R.id.dm_poster);

            // The default thumbnail is shown while loading and also when the image fails.
            Glide.with(mActivity)
                    .load(videoItemBean.thumbnail_url)
                    .placeholder(R.drawable.video_thumbnail_default)
                    .error(R.drawable.video_thumbnail_default)
                    .crossFade()
                    .into(videoPosterIV);

            TextView timeTV = holder.getView(com.common.R.id.time);
            timeTV.setVisibility(View.VISIBLE);
            // Duration is tried in this order: the numeric value, then the string, then a separate
            // YouTube lookup, else hidden. The numeric value is multiplied by 1000 before
            // formatting, so 125 becomes 125000.
            if (videoItemBean.duration > 0) {
                timeTV.setText(TimeUtils.stringForTime(videoItemBean.duration * 1000));
            } else if (!TextUtils.isEmpty(videoItemBean.durationStr)) {
                timeTV.setText(DownloadTubeUtils.convertDuration(videoItemBean.durationStr));
            } else if (videoItemBean.from == VideoBean.VideoItemBean.FROM_YOUTUBE) {
                timeTV.setVisibility(View.INVISIBLE);
                // youtube 有的视频没有带时间，需要另外单独请求获取（这里显示已经慢了一拍（做了优化占位））
                AsyncComDataLoader.getInstance().display(new IComDataLoaderListener() {

                    @Override
                    public void onStartLoading(View... t) {
                    }

                    @Override
                    public void onLoadingComplete(IComDataLoader infoLoader, View... t) {
                        TextView timeTV = (TextView) t[0];
                        timeTV.setText(DownloadTubeUtils.convertDuration((String) infoLoader.getLoadDataObj()));
                        timeTV.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onCancelLoading(View... t) {
                    }
                }, videoItemBean, timeTV);
            } else {
                timeTV.setVisibility(View.INVISIBLE);
            }

            TextView titleTV = holder.getView(R.id.name);
            titleTV.setText(videoItemBean.title);
            TextView updateTimeTV = holder.getView(R.id.update_time_tv);
            updateTimeTV.setVisibility(View.VISIBLE);
            // A numeric update time is preferred over the publishedAt string. INVISIBLE keeps the
            // label's space in the row layout.
            if (videoItemBean.updated_time > 0) {
                updateTimeTV.setText(DownloadTubeUtils.getRelativeTimeString(videoItemBean.updated_time));
            } else if (!TextUtils.isEmpty(videoItemBean.publishedAt)) {
                updateTimeTV.setText(DownloadTubeUtils.getRelativeTimeString(videoItemBean.publishedAt));
            } else {
                updateTimeTV.setVisibility(View.INVISIBLE);
            }

            ImageView fromIV = holder.getView(R.id.from_iv);

            // Any source not matched here falls back to the Dailymotion badge.
            if (videoItemBean.from == VideoBean.VideoItemBean.FROM_VIMEO) {
                fromIV.setImageResource(R.drawable.vimeo_small);
            } else if (videoItemBean.from == VideoBean.VideoItemBean.FROM_DAILYMOTION) {

                fromIV.setImageResource(R.drawable.dailymotion_small);
            } else if (videoItemBean.from == VideoBean.VideoItemBean.FROM_YOUTUBE) {

                fromIV.setImageResource(R.drawable.youtube_small);
            } else {
                fromIV.setImageResource(R.drawable.dailymotion_small);
            }

            // The item is stored as the view's tag and read back at click time, so a recycled row
            // opens whichever item it was last bound to.
            holder.getView(R.id.list_item_linear).setTag(videoItemBean);
            holder.getView(R.id.list_item_linear).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    VideoBean.VideoItemBean itemInfo = (VideoBean.VideoItemBean) holder.getView(R.id.list_item_linear).getTag();
                    resultItemDialog(itemInfo);
                }
            });

        }
    }
}
