package lv.synelor.pf;

import static org.junit.Assert.fail;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowLooper;

/**
 * Waits for work on other threads (servers, loaders, image loads), running the main looper
 * meanwhile. Robolectric draws no frames by itself: the view given to {@link #render} is drawn on
 * each pass, as a display would.
 */
public final class Wait {

    private static View sView;
    private static Bitmap sFrame;

    public static void render(View view) {
        sView = view;
    }

    private static void drawFrame() {
        if (sView != null && sView.getWidth() > 0) {
            if (sFrame == null || sFrame.getWidth() != sView.getWidth() || sFrame.getHeight() != sView.getHeight()) {
                sFrame = Bitmap.createBitmap(sView.getWidth(), sView.getHeight(), Bitmap.Config.ARGB_8888);
            }
            sView.draw(new Canvas(sFrame));
        }
    }

    public static void until(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60000;
        drawFrame();
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("Timed out waiting for " + what);
            }
            // Advances the clock too, so delayed messages of background loopers come due.
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            drawFrame();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        ShadowLooper.idleMainLooper();
    }
}
