/*
 * Turns a string into the encrypted env form in one call: a fresh random IV, AES in CBC mode with
 * PKCS5 padding over the UTF-8 bytes, then IV and ciphertext joined and Base64-encoded. Any
 * failure is logged and yields null instead of an exception.
 */
package cn.m4399.operate.provider;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** The "env" form: AES-128-CBC under the key shared with the server, random IV first, Base64. */
class Encryptor {
    private static final byte[] KEY = "m4399.operate.ev".getBytes(StandardCharsets.UTF_8);

    String encrypt(String plain) {
        try {
            byte[] iv = new byte[16];
            // A new IV per call, so the same input encrypts differently each time; the receiver
            // needs the IV, hence it travels in front.
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(iv));
            byte[] body = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
            // Layout: 16 IV bytes, then the ciphertext, whose length is a multiple of 16; e.g. a
            // 5-byte input pads to 16, giving 32 bytes before Base64.
            byte[] out = new byte[iv.length + body.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(body, 0, out, iv.length, body.length);
            // NO_WRAP keeps the result on one line, with no line breaks inside a form field.
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            ProviderCenter.LOG.e("encrypt failed", e);
            // Also reached for a null input, whose getBytes call throws inside the try.
            return null;
        }
    }
}
