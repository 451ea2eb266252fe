/*
 * Checks touch editing of a placed mask: dragging, two-finger scaling and rotation, flipping, and
 * the copy, send-to-back and remove buttons. Flow.touch builds each touch, which is dispatched
 * straight to the decoratable view, and every result is read back from the MaskEntity. Centres are
 * compared within DELTA, and scale and angle within 0.01.
 */
package lv.synelor.pf.ui.shared.view.mask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import lv.synelor.pf.R;
import lv.synelor.pf.Wait;
import lv.synelor.pf.ui.main.Flow;
import lv.synelor.pf.ui.main.MainActivity;
import lv.synelor.pf.ui.shared.util.mask.MaskEntity;
import lv.synelor.pf.ui.shared.view.decoration.DecoratableView;

@RunWith(RobolectricTestRunner.class)
public class MaskEditingTest {

    /**
     * Half a pixel of tolerance for centre positions.
     */
    private static final float DELTA = 0.5f;

    /** Two fingers from (x, y) and (x + 40, y): the second one swings to (x, y + 80). */
    private static void pinchAndTurn(DecoratableView view, float x, float y) {
        view.dispatchTouchEvent(Flow.touch(MotionEvent.ACTION_DOWN, x, y));
        // The pointer index is packed into the action bits, here index 1, so this is the second
        // finger landing 40 px to the right of the first.
        view.dispatchTouchEvent(Flow.touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                x, y, x + 40, y));
        // The second finger moves from 40 px right of the first to 80 px below it, so the finger
        // distance doubles from 40 to 80 and their direction turns by π/2.
        view.dispatchTouchEvent(Flow.touch(MotionEvent.ACTION_MOVE, x, y, x, y + 80));
        view.dispatchTouchEvent(Flow.touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                x, y, x, y + 80));
        view.dispatchTouchEvent(Flow.touch(MotionEvent.ACTION_UP, x, y));
    }

    /** Job 10: a placed mask moves with one finger, scales and turns with two, flipped the other way. */
    @Test
    public void maskFollowsFingers() throws Exception {
        MainActivity activity = Flow.start();
        Flow.pickFromGallery(activity, Flow.photo(activity, 400, 400));
        DecoratableView view = Flow.crop(activity);
        MaskEntity mask = Flow.addMask(activity, 0, 0);
        Rect area = view.getDrawRect();

        float x = mask.getCenterX();
        float y = mask.getCenterY();
        Flow.drag(view, x, y, area.centerX(), area.centerY() - 40);
        assertEquals(area.centerX(), mask.getCenterX(), DELTA);
        assertEquals(area.centerY() - 40, mask.getCenterY(), DELTA);

        float scale = mask.getScaleX();
        float angle = mask.getAngle();
        x = mask.getCenterX();
        y = mask.getCenterY();
        pinchAndTurn(view, x, y);
        // Worked through: scale doubles as the distance goes from 40 to 80, the angle gains π/2,
        // and the centre follows the fingers' midpoint from (x + 20, y) to (x, y + 40), a move of
        // (-20, +40).
        assertEquals(2 * scale, mask.getScaleX(), 0.01f);
        assertEquals(angle + Math.PI / 2, mask.getAngle(), 0.01f);
        assertEquals(x - 20, mask.getCenterX(), DELTA);
        assertEquals(y + 40, mask.getCenterY(), DELTA);

        activity.findViewById(R.id.flip).performClick();
        // After the flip sets the flip scale to -1, the same gesture turns the other way, bringing
        // the angle back to its value before the first pinch, while the scale doubles again to
        // four times.
        assertEquals(-1, mask.getFlipScale());
        pinchAndTurn(view, mask.getCenterX(), mask.getCenterY());
        assertEquals(angle, mask.getAngle(), 0.01f);
        assertEquals(4 * scale, mask.getScaleX(), 0.01f);
    }

    /** Job 10: copy, send to back and remove act on the selected mask. */
    @Test
    public void maskActions() throws Exception {
        MainActivity activity = Flow.start();
        Flow.pickFromGallery(activity, Flow.photo(activity, 400, 400));
        DecoratableView view = Flow.crop(activity);
        MaskEntity first = Flow.addMask(activity, 0, 0);

        // Copy adds a second entity sharing the same Mask, selects the copy and moves it off the
        // original asynchronously.
        activity.findViewById(R.id.copy).performClick();
        assertEquals(2, view.getMaskEntities().size());
        MaskEntity copy = view.getMaskEntities().get(1);
        assertNotSame(first, copy);
        assertSame(first.getMask(), copy.getMask());
        assertTrue(copy.isSelected());
        Wait.until("copy moved aside", () -> Math.hypot(copy.getCenterX() - first.getCenterX(),
                copy.getCenterY() - first.getCenterY()) > 1);

        activity.findViewById(R.id.send_to_back).performClick();
        // Send to back moves the selected copy to index 0 of the list.
        assertSame(copy, view.getMaskEntities().get(0));

        activity.findViewById(R.id.remove).performClick();
        // Removing the selected copy completes asynchronously; the original remains and becomes
        // selected.
        Wait.until("removed", () -> view.getMaskEntities().size() == 1);
        assertSame(first, view.getMaskEntities().get(0));
        assertTrue(first.isSelected());
    }
}
