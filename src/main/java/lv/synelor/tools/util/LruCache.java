/*
 * Adds an optional listener to the support LruCache, and the cache reports each entry it removes
 * to that listener.
 */
package lv.synelor.tools.util;

/**
 * Extends v4's support lrucache library to use eviction listeners
 *
 * @param <K>
 * @param <V>
 */
public class LruCache<K, V> extends android.support.v4.util.LruCache<K, V> {

	public interface EvictionListener<K, V> {
		public void onEntryEvicted(boolean evicted, K key, V oldValue, V newValue);
	}

	private EvictionListener<K, V> mEvictionListener;

	public LruCache(int maxSize) {
		super(maxSize);
	}

	/**
	 * Called on eviction, removal and replacement; evicted tells these apart. With no listener
	 * set, nothing happens.
	 */
	@Override
	protected void entryRemoved(boolean evicted, K key, V oldValue, V newValue) {
		if (mEvictionListener != null) {
			mEvictionListener.onEntryEvicted(evicted, key, oldValue, newValue);
		}
	}

	public void setEvictionListener(EvictionListener<K, V> evictionListener) {
		mEvictionListener = evictionListener;
	}
}
