/*
 * Encrypts and decrypts strings with an AES key kept in the Android keystore under one alias, and
 * creates the key on first use. Encrypt packs a one-byte IV length, the IV and the GCM output into
 * a single Base64 string. Decrypt parses that same layout, so any instance using the same alias
 * can read values written by another.
 */
package com.ixlabex.trustads.sdk.storage;

import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

/**
 * 使用 Android Keystore 的 AES-GCM 实现。
 */
public final class AndroidKeystoreAesGcmCipher implements ValueCipher {
    private static final String ANDROID_KEYSTORE = "AndroidKeyStore";
    private static final String TRANSFORMATION = "AES/GCM/NoPadding";
    private static final int GCM_TAG_LENGTH_BITS = 128;
    private static final int IV_LENGTH_BYTES = 12;

    private final String alias;
    private final SecureRandom secureRandom = new SecureRandom();

    public AndroidKeystoreAesGcmCipher(String aliasName) {
        // A null alias falls back to the same default alias the factory uses when no namespace is
        // given.
        this.alias = aliasName == null ? "adsdk_storage_aes_key" : aliasName;
    }

    private SecretKey getOrCreateSecretKey() throws Exception {
        KeyStore keyStore = KeyStore.getInstance(ANDROID_KEYSTORE);
        keyStore.load(null);

        // An existing secret key under the alias is reused, so values encrypted in earlier runs
        // stay decryptable.
        KeyStore.Entry entry = keyStore.getEntry(alias, null);
        if (entry instanceof KeyStore.SecretKeyEntry) {
            return ((KeyStore.SecretKeyEntry) entry).getSecretKey();
        }

        KeyGenerator keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, ANDROID_KEYSTORE);
        // Randomized encryption makes the keystore choose the IV itself, which is why encrypt
        // reads the IV back from the cipher instead of supplying one.
        KeyGenParameterSpec parameterSpec = new KeyGenParameterSpec.Builder(
                alias,
                KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT
        ).setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                .setRandomizedEncryptionRequired(true)
                .build();
        keyGenerator.init(parameterSpec);
        return keyGenerator.generateKey();
    }

    @Override
    public String encrypt(String plainText) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, getOrCreateSecretKey());
        byte[] iv = cipher.getIV();
        byte[] cipherBytes = cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8));

        // Example: a 5-byte plaintext gives 21 bytes of GCM output (5 plus a 16-byte tag); with a
        // 12-byte IV the buffer is 1 + 12 + 21 = 34 bytes, which encodes to 48 Base64 characters.
        ByteBuffer buffer = ByteBuffer.allocate(1 + iv.length + cipherBytes.length);
        buffer.put((byte) iv.length);
        buffer.put(iv);
        buffer.put(cipherBytes);
        return Base64.encodeToString(buffer.array(), Base64.NO_WRAP);
    }

    @Override
    public String decrypt(String cipherText) throws Exception {
        ByteBuffer buffer = ByteBuffer.wrap(Base64.decode(cipherText, Base64.NO_WRAP));
        // Masking turns the signed length byte into a value from 0 to 255.
        int ivSize = buffer.get() & 0xFF;
        byte[] iv = new byte[ivSize];
        buffer.get(iv);

        byte[] cipherBytes = new byte[buffer.remaining()];
        buffer.get(cipherBytes);

        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, getOrCreateSecretKey(), new GCMParameterSpec(GCM_TAG_LENGTH_BITS, iv));
        byte[] plainBytes = cipher.doFinal(cipherBytes);
        return new String(plainBytes, StandardCharsets.UTF_8);
    }
}
