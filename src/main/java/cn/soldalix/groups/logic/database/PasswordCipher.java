package cn.soldalix.groups.logic.database;

import android.util.Base64;

import cn.soldalix.groups.MGApp;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the password and token kept in LoginAccount. The AES key is derived from this
 * install's device id, so the stored values only open on the device that wrote them. The result
 * is Base64 of the random IV followed by the cipher text.
 */
public final class PasswordCipher {

    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final byte[] SALT = "cn.soldalix.groups.login".getBytes(UTF8);
    private static final int IV_LENGTH = 16;

    private static SecretKey key;

    private PasswordCipher() {
    }

    private static synchronized SecretKey getKey() throws GeneralSecurityException {
        if (key == null) {
            PBEKeySpec spec = new PBEKeySpec(MGApp.getInstallationId().toCharArray(), SALT, 1000, 128);
            byte[] encoded = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded();
            key = new SecretKeySpec(encoded, "AES");
        }
        return key;
    }

    /**
     * Null stays null.
     */
    public static String encrypt(String plain) {
        if (plain == null) {
            return null;
        }
        try {
            byte[] iv = new byte[IV_LENGTH];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, getKey(), new IvParameterSpec(iv));
            byte[] data = cipher.doFinal(plain.getBytes(UTF8));
            byte[] out = new byte[IV_LENGTH + data.length];
            System.arraycopy(iv, 0, out, 0, IV_LENGTH);
            System.arraycopy(data, 0, out, IV_LENGTH, data.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("encrypt failed", e);
        }
    }

    /**
     * Null when the value is null or was not written by encrypt on this install.
     */
    public static String decrypt(String stored) {
        if (stored == null) {
            return null;
        }
        try {
            byte[] in = Base64.decode(stored, Base64.NO_WRAP);
            if (in.length <= IV_LENGTH) {
                return null;
            }
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, getKey(), new IvParameterSpec(in, 0, IV_LENGTH));
            return new String(cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH), UTF8);
        } catch (IllegalArgumentException e) {
            return null;
        } catch (GeneralSecurityException e) {
            return null;
        }
    }
}
