/*
 * Checks that AsyncComDataLoader hands a result only to the view's latest item. Item blocks its
 * load on a latch, so the test can rebind the view to another item while the first load is still
 * running, then release each load in turn.
 */
package com.common.commonloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.caltaren.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AsyncComDataLoaderTest {

    /** An item whose load waits until the test lets it end. */
    static class Item implements IComDataLoader<String> {
        final String mId;
        /**
         * Released when onHandleSelfData begins, so the test knows the load is running.
         */
        final CountDownLatch mStarted = new CountDownLatch(1);
        /**
         * Held until the test lets the load return; the 20 s cap stops a stuck load from hanging
         * the test.
         */
        final CountDownLatch mGo = new CountDownLatch(1);
        /**
         * volatile because the test's waits poll it from another thread than the one that may
         * store the result.
         */
        volatile String mData;

        Item(String id) {
            mId = id;
        }

        public boolean isLoadSuccess() {
            return mData != null;
        }

        public void setLoadSuccess() {
        }

        public String getId() {
            return mId;
        }

        /**
         * Returns the id plus " data" once released, or null if interrupted while waiting.
         */
        public String onHandleSelfData(ComDataLoadTask.AsyncHandleListener listener) {
            mStarted.countDown();
            try {
                mGo.await(20, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                return null;
            }
            return mId + " data";
        }

        public void setLoadDataObj(String o) {
            mData = o;
        }

        public String getLoadDataObj() {
            return mData;
        }
    }

    @Test
    public void reboundViewGetsOnlyItsNewItem() throws Exception {
        IComDataLoaderListener listener = new IComDataLoaderListener() {
            public void onStartLoading(View... t) {
            }

            // Writes the loaded data into the first view passed to display.
            public void onLoadingComplete(IComDataLoader loader, View... t) {
                ((TextView) t[0]).setText((String) loader.getLoadDataObj());
            }

            public void onCancelLoading(View... t) {
            }
        };
        final TextView view = new TextView(RuntimeEnvironment.getApplication());
        final Item a = new Item("a");
        Item b = new Item("b");
        AsyncComDataLoader.getInstance().display(listener, a, view);
        assertTrue(a.mStarted.await(20, TimeUnit.SECONDS));
        // b is bound to the same view while a is still blocked.
        AsyncComDataLoader.getInstance().display(listener, b, view);
        a.mGo.countDown();
        assertTrue(AppHost.loopUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return a.mData != null;
            }
        }));
        // a's result was stored on a but not written to the view, which now belongs to b.
        assertEquals("", view.getText().toString());
        b.mGo.countDown();
        assertTrue(AppHost.loopUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return view.getText().toString().equals("b data");
            }
        }));

        // An item already loaded is handed back at once.
        TextView other = new TextView(RuntimeEnvironment.getApplication());
        // a already holds data, so the text is set during the call, with no waiting.
        AsyncComDataLoader.getInstance().display(listener, a, other);
        assertEquals("a data", other.getText().toString());
    }
}
