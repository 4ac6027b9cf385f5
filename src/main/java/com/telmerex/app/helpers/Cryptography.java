/*
 * Encrypts and decrypts strings with an AES key kept in the Android Keystore under a fixed alias.
 * getInstance lazily builds one shared object. Its constructor loads the keystore, then looks up
 * the key, and generates and stores the key if the lookup found nothing. encrypt returns the
 * Base64 ciphertext and the Base64 IV joined by a comma, and decrypt splits that string and
 * reverses the steps. Both methods read the secretKey that construction set.
 */
package com.telmerex.app.helpers;

import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

public class Cryptography {
    /**
     * Provider name used for both the KeyStore lookup and the KeyGenerator, so the key is created
     * in and read from the platform keystore.
     */
    private static final String ANDROID_KEY_STORE = "AndroidKeyStore";
    /**
     * Must match the block mode and padding that generateKey sets on the key, because a keystore
     * key only works with the modes it was built for.
     */
    private static final String TRANSFORMATION = KeyProperties.KEY_ALGORITHM_AES + "/"
            + KeyProperties.BLOCK_MODE_CBC + "/"
            + KeyProperties.ENCRYPTION_PADDING_PKCS7;
    /**
     * Base64 output never contains a comma, so decrypt's split yields exactly two parts for any
     * string produced by encrypt.
     */
    private static final String SEPARATOR = ",";

    private static Cryptography instance;
    /**
     * Set once during construction by getKey or generateKey, and used by every encrypt and decrypt
     * call.
     */
    private SecretKey secretKey;
    private KeyStore keyStore;

    private Cryptography() throws CertificateException, KeyStoreException, NoSuchAlgorithmException, IOException,
            InvalidAlgorithmParameterException, NoSuchProviderException {
        // The keystore has to be loaded before the lookup in loadOrGenerateKey can query it.
        initKeystore();
        loadOrGenerateKey();
    }

    private void loadOrGenerateKey() throws NoSuchProviderException, NoSuchAlgorithmException, InvalidAlgorithmParameterException {
        getKey();
        // Also reached when getKey swallowed an exception, in which case a new key is generated
        // under the same alias.
        if (secretKey == null) generateKey();
    }

    private void initKeystore() throws KeyStoreException, CertificateException, NoSuchAlgorithmException, IOException {
        keyStore = KeyStore.getInstance(ANDROID_KEY_STORE);
        // AndroidKeyStore must be loaded before use; it takes no stream or password, hence null.
        keyStore.load(null);
    }

    private void getKey() {
        try {
            // Returns null when the alias is absent, which leaves secretKey null for the caller to
            // fill.
            KeyStore.SecretKeyEntry existingKey = (KeyStore.SecretKeyEntry) keyStore.
                    getEntry("FLOWSAVVY_COOKIE", null);
            if (existingKey != null) {
                secretKey = existingKey.getSecretKey();
            }
        } catch (KeyStoreException | NoSuchAlgorithmException | UnrecoverableEntryException e) {
            // Lookup errors are only printed, and secretKey stays null.
            e.printStackTrace();
        }
    }

    private void generateKey() throws NoSuchProviderException, NoSuchAlgorithmException,
            InvalidAlgorithmParameterException {
        KeyGenerator keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, ANDROID_KEY_STORE);
        // Creates and stores the key under the alias, limited to encrypt and decrypt with CBC and
        // PKCS7.
        keyGenerator.init(new KeyGenParameterSpec.Builder("FLOWSAVVY_COOKIE",
                KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                .build());
        secretKey = keyGenerator.generateKey();
    }

    public String encrypt(String stringToEncrypt) throws NoSuchPaddingException, NoSuchAlgorithmException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        // No IV is passed, so the cipher chooses a fresh one on each call, which getIV then reads
        // back.
        cipher.init(Cipher.ENCRYPT_MODE, secretKey);
        String ivBase64Value = Base64.encodeToString(cipher.getIV(), Base64.DEFAULT);
        byte[] stringToEncryptBytes = stringToEncrypt.getBytes(StandardCharsets.UTF_8);
        byte[] encryptionBytes = cipher.doFinal(stringToEncryptBytes);
        String encryptionBase64 = Base64.encodeToString(encryptionBytes, Base64.DEFAULT);

        // Example result: "CIPHERTEXT_B64,IV_B64", where each part may include Base64 line breaks
        // from DEFAULT encoding.
        return encryptionBase64 + SEPARATOR + ivBase64Value;
    }

    public String decrypt(String stringToDecrypt) throws NoSuchPaddingException, NoSuchAlgorithmException,
            InvalidAlgorithmParameterException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException {
        // Input not in the two-part form produced by encrypt fails here with an AssertionError
        // before any decoding.
        String[] values = stringToDecrypt.split(SEPARATOR);
        if (values.length != 2)
            throw new AssertionError("String to decrypt must be of the form: 'BASE64_DATA" + SEPARATOR + "BASE64_IV'");
        byte[] encryptedDataBytes = Base64.decode(values[0], Base64.DEFAULT);
        byte[] ivParams = Base64.decode(values[1], Base64.DEFAULT);

        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        IvParameterSpec spec = new IvParameterSpec(ivParams);
        // The IV must be the one written by encrypt; a wrong key or IV, or altered data, typically
        // surfaces as a BadPaddingException from doFinal.
        cipher.init(Cipher.DECRYPT_MODE, secretKey, spec);
        byte[] decryptedDataBytes = cipher.doFinal(encryptedDataBytes);
        return new String(decryptedDataBytes, StandardCharsets.UTF_8);
    }

    public static Cryptography getInstance() throws InvalidAlgorithmParameterException, CertificateException, KeyStoreException, NoSuchAlgorithmException, IOException, NoSuchProviderException {
        // If construction throws, instance stays null and the next call tries again.
        if (instance == null) {
            instance = new Cryptography();
        }

        return instance;
    }
}
