package lv.synelor.pf;

import android.widget.ViewAnimator;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own shadow of ViewAnimator switches pages without their animations, so the
 * callbacks at the ends of the app's page slides never come. This empty shadow, named in
 * robolectric.properties, takes its place and lets the real ViewAnimator run; its children animate
 * as any view does.
 */
@Implements(ViewAnimator.class)
public class RealViewAnimator extends ShadowViewGroup {
}
