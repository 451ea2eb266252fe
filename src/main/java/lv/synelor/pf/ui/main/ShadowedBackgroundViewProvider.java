/*
 * Lets a screen expose the view whose layered background UIHelper.setBackgroundAlpha shades.
 */
package lv.synelor.pf.ui.main;

import android.view.View;

public interface ShadowedBackgroundViewProvider {
  
  public abstract View getShadowedView();

}
