/*
 * A LinearLayout that, once inflated, shows the internal and external download stores with their
 * free space, marks the currently selected one and saves the user's choice through StoreUtil.
 * onFinishInflate looks up both rows, hides any store whose path is missing and sets click
 * handlers. Each tap dismisses the dialog given through setDialog, if any, saves the choice and
 * path, and redraws the check icons. If neither store exists, no text or listener is set.
 */
package com.downloader.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.downloader.R;
import com.downloader.util.StoreUtil;

import java.io.File;

public class StoreSelectView extends LinearLayout {
    /**
     * Optional; when unset, taps still save the choice but close nothing.
     */
    public void setDialog(Dialog mDialog) {
        this.mDialog = mDialog;
    }

    private Context mContext;
    private TextView phoneStoreTV, sdStoreTV;
    private Dialog mDialog;

    /**
     * Only the XML-inflation constructor is provided; children are looked up later in
     * onFinishInflate.
     */
    public StoreSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // 更新选择文件存储的UI
    private void updateSelectStatus() {
        // Reads the saved choice on each call, so the icons follow whatever setSelectDownloadStore
        // last wrote; true checks the phone row and unchecks the SD row, false does the reverse.
        boolean isPhoneStore = StoreUtil.isSelectInternalStore(getContext());
        if (isPhoneStore) {
            Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_checkbox_select);
            // setCompoundDrawables draws with the drawable's own bounds, so they are set to its
            // minimum size first; with empty bounds the icon would show nothing.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight()); //设置边界
            phoneStoreTV.setCompoundDrawables(drawable, null, null, null);
            drawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_checkbox_unselect);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight()); //设置边界
            sdStoreTV.setCompoundDrawables(drawable, null, null, null);
        } else {
            Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_checkbox_select);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight()); //设置边界
            sdStoreTV.setCompoundDrawables(drawable, null, null, null);
            drawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_checkbox_unselect);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight()); //设置边界
            phoneStoreTV.setCompoundDrawables(drawable, null, null, null);
        }
    }

    @Override
    protected void onFinishInflate() {
        // Children exist only after inflation finishes, which is why lookups happen here rather
        // than in the constructor.
        super.onFinishInflate();
        mContext = getContext();

        phoneStoreTV = findViewById(R.id.phone_store_tv);
        sdStoreTV = findViewById(R.id.sd_store_tv);

        final File phoneFile = StoreUtil.getInternalSDStorePath(mContext);
        final String externalPath = StoreUtil.getExternalSDStorePathInnter(mContext);

        // With neither store available, the rows keep their layout defaults and get no click
        // handlers.
        if (phoneFile != null || !TextUtils.isEmpty(externalPath)) {

            if (TextUtils.isEmpty(externalPath)) {
                sdStoreTV.setVisibility(GONE);
            } else {
                // Free space of the given path, formatted short into the row label.
                long sdStoreSize = StoreUtil.getStoreAvailableSize(mContext, externalPath);
                sdStoreTV.setText(String.format(mContext.getString(R.string.sd_store_text), Formatter.formatShortFileSize(mContext, sdStoreSize)));
            }
            if (phoneFile == null) {
                phoneStoreTV.setVisibility(GONE);
            } else {
                long phoneStoreSize = StoreUtil.getStoreAvailableSize(mContext, phoneFile.getPath());
                phoneStoreTV.setText(String.format(mContext.getString(R.string.phone_store_text), Formatter.formatShortFileSize(mContext, phoneStoreSize)));
            }
            updateSelectStatus();
            phoneStoreTV.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mDialog != null) {
                        mDialog.dismiss();
                    }
                    // true marks the internal store, the same flag updateSelectStatus reads back
                    // to check the phone row.
                    StoreUtil.setSelectDownloadStore(mContext, true);
                    StoreUtil.saveDownloadPath(mContext, phoneFile.getPath());
                    updateSelectStatus();
                }
            });
            sdStoreTV.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mDialog != null) {
                        mDialog.dismiss();
                    }
                    if (externalPath != null) {
                        // false marks the external store, and its path becomes the saved download
                        // path.
                        StoreUtil.setSelectDownloadStore(mContext, false);
                        StoreUtil.saveDownloadPath(mContext, externalPath);
                        updateSelectStatus();
                    }
                }
            });
        }
    }
}
