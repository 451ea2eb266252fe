/*
 * Holds the application's package name as a shared constant.
 */
package lv.synelor.pf.util;

public class Keys
{

	public static final String PACKAGE = "lv.synelor.pf";
}
