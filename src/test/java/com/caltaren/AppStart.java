package com.caltaren;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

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
import java.time.Duration;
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
                // The list is up, and Glide has put a thumbnail in its first poster.
                return list.getChildCount() > 2 && !(((ImageView) list.getChildAt(1)
                        .findViewById(R.id.video_poster)).getDrawable() instanceof BitmapDrawable);
            }
        });
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        // Glide's cross-fade starts at the first draw: draw, let it finish, draw again.
        decor.draw(new Canvas(bitmap));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        decor.draw(new Canvas(bitmap));
        File png = new File("target/screenshot.png").getAbsoluteFile();
        FileOutputStream out = new FileOutputStream(png);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println((shown ? "First page shown. " : "First page NOT shown. ") + "Screenshot: " + png);
    }
}
