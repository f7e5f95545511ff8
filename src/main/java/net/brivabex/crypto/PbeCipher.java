/*
 * Encrypts and decrypts UTF-8 text with a key derived once per instance. Each encrypt call draws a
 * fresh IV, so the same text gives different bytes each time, and decrypt reads that IV back from
 * the front of the data. The context constructor builds its password from the shuffled package
 * name and takes its salt from default preferences, creating and storing a random salt the first
 * time. The key therefore stays the same on a device for as long as that preference is kept.
 */
package net.brivabex.crypto;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Base64;

import java.nio.charset.Charset;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Password-based AES: the key is PBKDF2WithHmacSHA1(password, salt, 1000 rounds, 128 bits), the
 * cipher AES/CBC/PKCS5Padding, and the output is 16 random IV bytes followed by the ciphertext.
 */
public class PbeCipher {

    /**
     * Preference key under which the device salt is kept as NO_WRAP Base64, with no line breaks.
     */
    private static final String PREF_SALT = "pbe_salt";
    private static final int ITERATIONS = 1000;
    private static final int KEY_BITS = 128;
    private static final int IV_LENGTH = 16;
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private final byte[] salt;
    private final SecretKeySpec key;

    /** Password from the package name, salt kept for this device in default preferences. */
    public PbeCipher(Context context) throws Exception {
        // For a given package name the password is fixed, so keys can differ between installs only
        // through the salt.
        this(shuffle(context.getPackageName()), deviceSalt(context));
    }

    public PbeCipher(String password, byte[] salt) throws Exception {
        this.salt = salt;
        SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
        // The slow derivation runs once here, and encrypt and decrypt reuse its result. Because
        // KEY_BITS is 128, getEncoded yields 16 bytes, which gives AES-128.
        byte[] keyBytes = factory.generateSecret(new PBEKeySpec(password.toCharArray(), salt, ITERATIONS, KEY_BITS)).getEncoded();
        this.key = new SecretKeySpec(keyBytes, "AES");
    }

    public byte[] encrypt(String text) throws Exception {
        byte[] iv = new byte[IV_LENGTH];
        // A new IV on every call means two equal texts do not produce equal ciphertext blocks.
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
        byte[] encrypted = cipher.doFinal(text.getBytes(UTF8));
        // Output is 16 IV bytes plus the ciphertext, and PKCS5 padding rounds up to the next
        // 16-byte block. So 5 bytes of text give 16 + 16 = 32 bytes, and exactly 16 bytes of text
        // give 16 + 32 = 48.
        byte[] result = new byte[IV_LENGTH + encrypted.length];
        System.arraycopy(iv, 0, result, 0, IV_LENGTH);
        System.arraycopy(encrypted, 0, result, IV_LENGTH, encrypted.length);
        return result;
    }

    public String decrypt(byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // Expects output of encrypt from a cipher with the same password and salt; with any other
        // input doFinal throws, typically a padding error.
        cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(Arrays.copyOfRange(data, 0, IV_LENGTH)));
        return new String(cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH), UTF8);
    }

    public byte[] getSalt() {
        return salt;
    }

    /**
     * Fresh random 16-byte salt; deviceSalt takes one from here on first use.
     */
    public static byte[] generateSalt() {
        byte[] salt = new byte[16];
        new SecureRandom().nextBytes(salt);
        return salt;
    }

    public static String toBase64(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    /** Reverses the text, then swaps each adjacent pair of chars: "abcde" gives "debca". */
    public static String shuffle(String text) {
        char[] c = new StringBuilder(text).reverse().toString().toCharArray();
        // For "abcd": the reversal gives "dcba" and swapping pairs gives "cdab". With an odd
        // length the loop stops before the lone final char, so it stays where the reversal put it.
        for (int i = 0; i + 1 < c.length; i += 2) {
            char t = c[i];
            c[i] = c[i + 1];
            c[i + 1] = t;
        }
        return new String(c);
    }

    private static byte[] deviceSalt(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String stored = prefs.getString(PREF_SALT, null);
        // First use on this device: make a salt and store it. commit writes synchronously, so the
        // value is saved before the key is derived from it.
        if (stored == null) {
            byte[] salt = generateSalt();
            prefs.edit().putString(PREF_SALT, toBase64(salt)).commit();
            return salt;
        }
        // Later uses decode the stored salt, so the same package name yields the same key as
        // before.
        return Base64.decode(stored, Base64.NO_WRAP);
    }
}
