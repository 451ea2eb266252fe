/*
 * Builds ARCFOUR ciphers keyed from a fixed accessor string, which DecorationManager hands to its
 * disk cache. createCipher hashes the string with SHA-1 and keeps 128 bits, so each call returns a
 * new cipher with the same key, ready for the requested mode.
 */
package lv.synelor.pf.util;

import android.content.Context;

import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import lv.synelor.pf.util.disklrucache.Util;

/**
 * Creates 128 bit ARCFOUR ciphers used to encrypt data.
 */
public class AccessManager {

    private Context mContext;

    public AccessManager(Context ctx) {
        // Keeps the application context rather than the caller's, so an Activity passed in is not
        // retained.
        mContext = ctx.getApplicationContext();
    }

    public Cipher createCipher(int mode) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException {
        
        // generate the data
        byte[] data = _generateAccessor().getBytes(Util.UTF_8);
        
        // make 128 bit of it
        MessageDigest md = MessageDigest.getInstance("SHA-1");
        // SHA-1 yields 20 bytes; copyOf keeps the first 16 (128 / 8), which is the 128-bit key
        // length.
        data = Arrays.copyOf(md.digest(data), 128 / 8);
        
        // create secret key
        SecretKeySpec keySpec = new SecretKeySpec(data, "ARCFOUR");

        // generate cipher
        Cipher cipher = Cipher.getInstance("ARCFOUR");
        // mode goes straight to Cipher.init, for example Cipher.ENCRYPT_MODE or
        // Cipher.DECRYPT_MODE; a new cipher starts its keystream from the beginning.
        cipher.init(mode, keySpec);
        
        return cipher;
    }

    /**
     * Returns a constant, so createCipher derives the same key on every call.
     */
    public static final String _generateAccessor() {

        return "ACCESSOR_KEY_PLACEHOLDER";
        
    }
    
    /**
     * Declared native, so a call throws UnsatisfiedLinkError unless a matching native
     * implementation is registered.
     */
    public static native String _nativeGenerateAccessor(Context context);
    
}
