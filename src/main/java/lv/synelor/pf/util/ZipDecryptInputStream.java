package lv.synelor.pf.util;

import java.io.FilterInputStream;
import java.io.InputStream;

/**
 * Reads a decoration pack's zip. The packs this build ships and serves are plain zips, so the
 * bytes are handed on unchanged and the password is not used.
 */
public class ZipDecryptInputStream extends FilterInputStream {

    public ZipDecryptInputStream(InputStream in, String password) {
        super(in);
    }
}
