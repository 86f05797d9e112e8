/*
 * Shows a three-column grid of video sites from SitesBean.initSitesList(). Each site is a square
 * tile with its background colour, name and logo. Tapping a tile opens VideoWebViewActivity with
 * that site's url, name and type after a half-second delay. launch() and finish() pair a
 * slide-in-from-right entry with a slide-out-to-right exit, and the toolbar shows a back icon and
 * the download-site title.
 */
package com.caltaren.ui.navigation;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.common.R;
import com.common.base.BaseActivity;
import com.common.util.ScreenUtils;
import com.common.util.SizeUtils;
import com.common.util.UIThreadHelper;
import com.caltaren.bean.SitesBean;
import com.caltaren.widget.GridSpacingItemDecoration;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

public class VideoSiteNavigationActivity extends BaseActivity {

    private RecyclerView mRecyclerView;

    public static void launch(Activity activity) {
        Intent intent = new Intent(activity, VideoSiteNavigationActivity.class);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.slide_in_right, 0);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.slide_out_right);
    }

    @Override
    public boolean isAddNavigationBackIcon() {
        return true;
    }

    @Override
    public void onSetToolbar(ActionBar actionBar) {
        actionBar.setTitle(com.caltaren.downloader.R.string.download_video_site);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.caltaren.downloader.R.layout.video_site_layout);
        mRecyclerView = findView(com.caltaren.downloader.R.id.recyclerView);

        mRecyclerView.setHasFixedSize(true);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, 3);
        mRecyclerView.setLayoutManager(gridLayoutManager);
        // The 4dp spacing here is the same gap the tile width in convert() subtracts, so tiles and
        // gaps together fill the row.
        mRecyclerView.addItemDecoration(new GridSpacingItemDecoration(3, SizeUtils.dp2px(4), false));

        // The site list is built once, when the activity is created, and binds each SitesBean to
        // one tile.
        CommonAdapter commonAdapter = new CommonAdapter<SitesBean>(mContext, com.caltaren.downloader.R.layout.site_item, SitesBean.initSitesList()) {

            @Override
            protected void convert(ViewHolder holder, final SitesBean sitesBean, int pos) {
                // The screen width loses four 4dp gaps and is split three ways. For example, a
                // 1080px screen at 3x density has 4dp = 12px, so (1080 - 48) / 3 = 344px per tile.
                int itemWidth = (ScreenUtils.getScreenWidth() - SizeUtils.dp2px(4) * 4) / 3;
                // Setting the tile's height to its width makes it square, and this happens again
                // on every bind, including for recycled views.
                holder.getView(com.caltaren.downloader.R.id.site_bg_linear).getLayoutParams().height = itemWidth;
                holder.getView(com.caltaren.downloader.R.id.site_bg_linear).setBackgroundColor(sitesBean.bgColor);
                ((TextView) holder.getView(com.caltaren.downloader.R.id.site_tv)).setText(sitesBean.name);
                Drawable drawable = ContextCompat.getDrawable(mContext, sitesBean.siteLogoId);
                // setCompoundDrawables draws using the drawable's own bounds, so they must be set
                // here. The logo is two-thirds of the tile; integer division comes first, so 344 /
                // 3 * 2 = 114 * 2 = 228px.
                drawable.setBounds(0, 0, itemWidth / 3 * 2, itemWidth / 3 * 2);
                ((TextView) holder.getView(com.caltaren.downloader.R.id.site_tv)).setCompoundDrawables(null, drawable, null, null);
                holder.getView(com.caltaren.downloader.R.id.site_bg_linear).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The web page opens 500 ms after the tap. Each tap posts its own delayed
                        // launch.
                        UIThreadHelper.getInstance().getHandler().postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                // These three values become the url, title and site-type extras
                                // that VideoWebViewActivity reads back in its onCreate.
                                VideoWebViewActivity.launch(VideoSiteNavigationActivity.this, sitesBean.url, sitesBean.name, sitesBean.sitesType);
                            }
                        }, 500);
                    }
                });
            }
        };
        mRecyclerView.setAdapter(commonAdapter);
    }
}
