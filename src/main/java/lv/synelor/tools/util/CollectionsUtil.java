package lv.synelor.tools.util;

import java.util.Collection;

public final class CollectionsUtil {

	/**
	 * Checks if the collection is empty or has not been initialized yet
	 * 
	 * @param collection
	 * @return true if null or empty, false otherwise
	 */
	public static boolean isNullOrEmpty(Collection<?> collection) {
		// Short-circuits, so isEmpty() is never called on null.
		return collection == null || collection.isEmpty();
	}
}
