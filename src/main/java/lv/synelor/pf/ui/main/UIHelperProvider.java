/*
 * Exposes the shared UIHelper, and MainActivity returns the one it builds in onCreate.
 */
package lv.synelor.pf.ui.main;

public interface UIHelperProvider {

  public UIHelper getUIHelper();

}
