/*
 * Wraps an input or output stream so that every byte read or written passes through the given
 * cipher, which the caller must already have initialised in the wanted mode.
 */
package lv.synelor.pf.util.disklrucache;

import java.io.InputStream;
import java.io.OutputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;

/**
 * Proxying all operations thru Cipher
 */
public final class StreamsCipherProxy {

    public static InputStream proxy(InputStream is, Cipher cipher) {
        return new CipherInputStream(is, cipher);
    }

    /**
     * CipherOutputStream writes the final cipher block only when the returned stream is closed.
     */
    public static OutputStream proxy(OutputStream os, Cipher cipher) {
        return new CipherOutputStream(os, cipher);
    }
}
