package lv.synelor.pf.util;

public final class Shared
{

	/** Photo cache path. */
	public static final String MAIN_IMAGE_CACHE_PATH = "mainimage";
}
