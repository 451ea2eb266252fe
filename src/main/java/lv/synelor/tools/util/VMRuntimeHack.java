/*
 * Looks up dalvik.system.VMRuntime by reflection once, through a lazily created single instance,
 * so callers can report external allocations and frees to it. If the class or either method cannot
 * be found, every call returns false.
 */
package lv.synelor.tools.util;

import java.lang.reflect.Method;

public class VMRuntimeHack {
	private static VMRuntimeHack sInstance;
	private Object runtime = null;
	private Method trackAllocation = null;
	private Method trackFree = null;

	public static final VMRuntimeHack getInstance() {
		if (sInstance == null) {
			sInstance = new VMRuntimeHack();
		}
		return sInstance;
	}

	private VMRuntimeHack() {
		boolean success = false;
		try {
			Class<?> cl = Class.forName("dalvik.system.VMRuntime");
			Method getRt = cl.getMethod("getRuntime");
			runtime = getRt.invoke(null);
			trackAllocation = cl.getMethod("trackExternalAllocation", new Class[]{
					long.class
			});
			trackFree = cl.getMethod("trackExternalFree", new Class[]{
					long.class
			});
			success = true;
		} catch (Exception e) {
			// Could not setup vm runtime
		}
		// Clears all three fields, so a non-null runtime means both methods were found.
		if (!success) {
			runtime = null;
			trackAllocation = null;
			trackFree = null;
		}
	}

	public boolean allocate(final long bytes) {
		boolean allocated = false;
		if (runtime != null) {
			try {
				Object res = trackAllocation.invoke(runtime, bytes);
				// A Boolean result is passed on. Any other result, including null from a method
				// without a return value, counts as success, while a thrown exception counts as
				// failure.
				if (res instanceof Boolean) {
					allocated = (Boolean) res;
				} else {
					allocated = true;
				}
			} catch (Exception e) {

			}
		}
		return allocated;
	}

	public boolean free(final long bytes) {
		boolean freed = false;
		if (runtime != null) {
			try {
				Object res = trackFree.invoke(runtime, bytes);
				if (res instanceof Boolean) {
					freed = (Boolean) res;
				} else {
					freed = true;
				}
			} catch (Exception e) {

			}
		}
		return freed;
	}
}
