/*
 * Places a copied mask next to its source by trying the eight neighbours of its centre at distance
 * radius, in random order. A first pass drops positions within the border margin of the bounds,
 * and a second pass drops positions that lie inside an existing mask's bounds. Neither pass
 * removes the last remaining candidate, so a position is always chosen even when all of them fail.
 * For example, a centre of (60, 200) with radius 50 yields x = 10 on the left side, which is below
 * 30, so all three left candidates are dropped.
 */
package lv.synelor.pf.ui.shared.view.mask;

import android.graphics.Rect;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import lv.synelor.pf.ui.shared.util.mask.MaskEntity;

public class CopyMaskHelper {

    /**
     * Margin in pixels that a candidate centre must keep from each edge of the bounds.
     */
    private static final int BORDER_OFFSET = 30;

    public static final void moveMask(MaskEntity mask, List<MaskEntity> maskEntities, int radius, Rect bounds) {
        float xPos = mask.getCenterX(), yPos = mask.getCenterY();
        List<Position> possiblePositions = new ArrayList<>();
        possiblePositions.add(new Position(xPos - radius, yPos - radius));
        possiblePositions.add(new Position(xPos, yPos - radius));
        possiblePositions.add(new Position(xPos + radius, yPos - radius));
        possiblePositions.add(new Position(xPos - radius, yPos + radius));
        possiblePositions.add(new Position(xPos, yPos + radius));
        possiblePositions.add(new Position(xPos + radius, yPos + radius));
        possiblePositions.add(new Position(xPos - radius, yPos));
        possiblePositions.add(new Position(xPos + radius, yPos));
        // The shuffle makes the choice among valid candidates random, since the first survivor is
        // used.
        Collections.shuffle(possiblePositions);

        boolean remove;
        Iterator<Position> iterator = possiblePositions.iterator();
        while (iterator.hasNext()) {
            Position possiblePosition = iterator.next();
            remove = false;
            if (possiblePosition.centerX < bounds.left + BORDER_OFFSET || possiblePosition.centerY < bounds.top + BORDER_OFFSET || possiblePosition.centerX > bounds.right - BORDER_OFFSET || possiblePosition.centerY > bounds.bottom - BORDER_OFFSET) {
                remove = true;
            }
            // The size check keeps at least one candidate so get(0) below always succeeds.
            if (remove && possiblePositions.size() > 1) {
                iterator.remove();
            }
        }

        iterator = possiblePositions.iterator();
        while (iterator.hasNext()) {
            Position possiblePosition = iterator.next();
            remove = false;
            if (hasMaskAtPos(maskEntities, possiblePosition)) {
                remove = true;
            }
            if (remove && possiblePositions.size() > 1) {
                iterator.remove();
            }
        }

        Position finalPosition = possiblePositions.get(0);
        mask.moveToPosition(finalPosition.centerX, finalPosition.centerY);
    }

    private static boolean hasMaskAtPos(List<MaskEntity> maskEntities, Position possiblePosition) {
        for (MaskEntity e:maskEntities) {
            // The candidate centre is truncated to int before the containment test.
            if (e.getBoundsRect().contains((int)possiblePosition.centerX, (int)possiblePosition.centerY)) {
                return true;
            }
        }
        return false;
    }

    private static final class Position {
        public float centerX, centerY;
        public Position(float x, float y) {
            centerX = x;
            centerY = y;
        }
    }
}
