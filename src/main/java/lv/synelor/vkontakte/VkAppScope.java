/*
 * Permission scope names, joined into the scope parameter of the authorization request.
 */
package lv.synelor.vkontakte;

public final class VkAppScope {
	public static final String WALL = "wall";
	
	public static final String PHOTOS = "photos";
}
