/*
 * Holds a shared UTF-8 charset; the private constructor blocks instances.
 */
package lv.synelor.pf.util.disklrucache;

import java.nio.charset.Charset;

public final class Util {

    public static final Charset UTF_8 = Charset.forName("UTF-8");

    private Util() {
    }
}
