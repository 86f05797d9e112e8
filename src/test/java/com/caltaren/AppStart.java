package com.caltaren;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.caltaren.downloader.R;
import com.caltaren.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

/**
 * The start (README): the host's part and no more. Starts the stand-in server, points the app at
 * it, binds FileDownloader's service, launches MainActivity, runs the looper until the first page
 * of trending videos shows, and writes a screenshot whose path it prints. Not in the default run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        System.out.println("Stand-in server: " + AppHost.startServer().baseUrl());
        AppHost.bindDownloadService();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final RecyclerView list = activity.findViewById(R.id.recyclerView);
        boolean shown = AppHost.loopUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getChildCount() > 2;
            }
        });
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target/screenshot.png").getAbsoluteFile();
        FileOutputStream out = new FileOutputStream(png);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println((shown ? "First page shown. " : "First page NOT shown. ") + "Screenshot: " + png);
    }
}
