package com.caltaren;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import com.liulishuo.filedownloader.MessageSnapshotGate;
import com.liulishuo.filedownloader.message.MessageSnapshotFlow;
import com.liulishuo.filedownloader.services.FileDownloadService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.Callable;

import videosites.VideoSitesServer;

/**
 * The host's part under Robolectric, shared by the start and the tests: the stand-in server, the
 * settings that point the app at it, FileDownloader's service binding, and running the main looper.
 */
public final class AppHost {
    private static VideoSitesServer sServer;

    public static VideoSitesServer startServer() throws IOException {
        if (sServer == null) {
            sServer = VideoSitesServer.start(0);
        }
        pointAppAt(sServer);
        return sServer;
    }

    /** The settings: the API clients' base addresses, and the proxy for the fixed http:// ones. */
    public static void pointAppAt(VideoSitesServer server) {
        String base = server.baseUrl();
        System.setProperty("caltaren.api.dailymotion", base + "/dailymotion");
        System.setProperty("caltaren.api.youtube", base + "/youtube");
        System.setProperty("caltaren.api.vimeo", base + "/vimeo");
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
    }

    /**
     * Robolectric hands bindService a null binder unless the host gives it the service's own. Nor
     * does it grant the manifest's normal permissions, as install does; FileDownloader checks this
     * one for Wi-Fi-only downloads.
     */
    public static void bindDownloadService() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_NETWORK_STATE);
        Class<?> service = FileDownloadService.SeparateProcessService.class;
        IBinder binder = Robolectric.setupService(FileDownloadService.SeparateProcessService.class)
                .onBind(new Intent(app, service));
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, service), binder);
        // On a device the service has its own process. Here its handler took over the message flow
        // the app's side shares with it, so a later test's downloads would never report back.
        MessageSnapshotFlow.getImpl().setReceiver(new MessageSnapshotGate());
    }

    /** Runs the main looper (and lets background work go on) until done, for at most ~40 s. */
    public static boolean loopUntil(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 2000; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (done.call()) {
                return true;
            }
            Thread.sleep(10);
        }
        return false;
    }
}
