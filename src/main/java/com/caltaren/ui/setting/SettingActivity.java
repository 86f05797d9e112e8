/*
 * A settings screen that shows the download folder, two on/off preferences and the size of the
 * video player's cache. The folder row opens a dialog holding a StoreSelectView. The label's path
 * is read again from StoreUtil each time the window regains focus, such as when that dialog
 * closes. Both switches write straight to PreferenceUtils. Tapping the cache size measures the
 * cache folder off the UI thread and clears GSYVideoManager's default cache. It then shows the
 * freed amount in a toast and the new size on the label, on the UI thread.
 */
package com.caltaren.ui.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SwitchCompat;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.common.R;
import com.common.base.BaseActivity;
import com.common.util.FileUtils;
import com.common.util.LogUtils;
import com.common.util.ThreadPoolUtils;
import com.common.util.ToastUtils;
import com.common.util.UIThreadHelper;
import com.downloader.ui.StoreSelectView;
import com.downloader.util.PreferenceUtils;
import com.downloader.util.StoreUtil;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.utils.StorageUtils;

import java.io.File;

public class SettingActivity extends BaseActivity {

    private TextView downloadPathTV;

    public static void launch(Activity activity) {
        Intent intent = new Intent(activity, SettingActivity.class);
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
        actionBar.setTitle(com.downloader.R.string.setting);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.caltaren.downloader.R.layout.setting_layout);

        downloadPathTV = findView(com.caltaren.downloader.R.id.download_path_tv);
        // The path is read once here for the first display and again in onWindowFocusChanged.
        String path = StoreUtil.getSaveDownloadPath(mContext);
        downloadPathTV.setText(path);

        findView(com.caltaren.downloader.R.id.download_path_linear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The view is inflated with a null parent, so the inflater does not apply its root
                // layout params.
                StoreSelectView storeSelectView = (StoreSelectView) LayoutInflater.from(SettingActivity.this).inflate(com.caltaren.downloader.R.layout.store_select_dialog_layout, null);
                MaterialDialog materialDialog = new MaterialDialog.Builder(SettingActivity.this)
                        .customView(storeSelectView, false).show();
                // The view must exist before the builder can take it as the custom view, so the
                // dialog reference can only be handed to it after show() returns.
                storeSelectView.setDialog(materialDialog);
            }
        });

        SwitchCompat wifiDownload = findView(com.caltaren.downloader.R.id.wifi_download_sc);
        // The stored value is applied before the listener is attached, so this initial setChecked
        // does not write back to the preferences.
        wifiDownload.setChecked(PreferenceUtils.getOnlyWifiDownload());
        wifiDownload.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    PreferenceUtils.setOnlyWifiDownload(true);
                } else {
                    PreferenceUtils.setOnlyWifiDownload(false);
                }
            }
        });

        SwitchCompat switchCompat = findView(com.caltaren.downloader.R.id.play_cache_swtich);
        // The same ordering as the Wi-Fi switch keeps the initial state from triggering a write.
        switchCompat.setChecked(PreferenceUtils.getPlayAndCache());
        switchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    PreferenceUtils.setPlayAndCache(true);
                } else {
                    PreferenceUtils.setPlayAndCache(false);
                }
            }
        });

        String cacheSizePath = StorageUtils.getIndividualCacheDirectory(mContext.getApplicationContext()).getAbsolutePath();
        // This is final so the click listener and its nested runnables can use it.
        final File cacheSizeFile = new File(cacheSizePath);
        TextView cacheSizeTV = findView(com.caltaren.downloader.R.id.cache_size_tv);
        // This first size is measured on the UI thread while the screen is being created.
        cacheSizeTV.setText(Formatter.formatShortFileSize(mContext, FileUtils.getDirSize(cacheSizeFile)));
        // This looks up the same view as cacheSizeTV and makes the size label itself the
        // clear-cache button.
        findViewById(com.caltaren.downloader.R.id.cache_size_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Measuring and deleting files run on the pool thread, not the UI thread.
                ThreadPoolUtils.sSingThreadExec.execute(new Runnable() {
                    @Override
                    public void run() {
                        // The size is taken before clearing, so the toast reports how much was
                        // removed.
                        final String cacheSize = Formatter.formatShortFileSize(mContext, FileUtils.getDirSize(cacheSizeFile));
                        GSYVideoManager.clearAllDefaultCache(mContext);
                        // The toast and the label must be updated on the UI thread.
                        UIThreadHelper.getInstance().runOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.showShortToastSafe(String.format(getString(com.caltaren.downloader.R.string.clear_cache_tip), cacheSize));
                                TextView cacheSizeTV = findView(com.caltaren.downloader.R.id.cache_size_tv);
                                // The size is measured again after clearing, so the label shows
                                // whatever is left in the folder.
                                cacheSizeTV.setText(Formatter.formatShortFileSize(mContext, FileUtils.getDirSize(cacheSizeFile)));
                            }
                        });
                    }
                });
            }
        });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        LogUtils.v("onWindowFocusChanged hasFocus " + hasFocus);
        // Only gaining focus triggers a refresh; losing focus, as when a dialog opens, changes
        // nothing.
        if (hasFocus) {
            String path = StoreUtil.getSaveDownloadPath(mContext);
            downloadPathTV.setText(path);
        }
    }
}
