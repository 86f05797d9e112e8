package com.caltaren;

import com.common.base.BaseApplication;
import com.downloader.filedownloader.FileDownloaderHelper;

public class AppApplication extends BaseApplication {

    /**
     * True until MainActivity has seen its first start in this process, so a warm start (process
     * still alive) skips the cold-start work.
     */
    public static boolean sIsCoolLaunch = true;

    @Override
    public void onCreate() {
        super.onCreate();
        // Nothing else sets up the downloader, so it is done once per process here.
        FileDownloaderHelper.init(this);
    }
}
