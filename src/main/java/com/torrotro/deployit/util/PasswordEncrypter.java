/*
 * Encrypts strings with one shared AES key and a fresh random IV per value, and decrypts values in
 * the same format. getKey loads the key from its file on first use, or generates and saves it,
 * then caches it in the singleton. decrypt rejects values without the prefix.
 * isEncodedAndDecryptable turns any decoding, authentication or key-related
 * IllegalArgumentException into false.
 */
package com.torrotro.deployit.util;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts and decrypts values with AES/GCM. The key lives in conf/deployit-passwords.key (relative to the working
 * directory) and is generated the first time it is needed. Coded values look like "{aes}" + Base64(iv + ciphertext).
 */
public class PasswordEncrypter {

    private static final String PREFIX = "{aes}";
    private static final String TRANSFORMATION = "AES/GCM/NoPadding";
    /**
     * A 12-byte IV, stored in clear at the front of each coded value.
     */
    private static final int IV_LENGTH = 12;
    /**
     * GCM appends a 16-byte authentication tag to the ciphertext. Example: "abc" is 3 bytes,
     * giving 19 bytes of ciphertext plus 12 of IV, so 31 bytes, which is 44 Base64 characters, or
     * 49 with the prefix.
     */
    private static final int TAG_BITS = 128;
    private static final Path KEY_FILE = Paths.get("conf", "deployit-passwords.key");
    /**
     * The single instance holds the only cached key, so every caller shares one key.
     */
    private static final PasswordEncrypter INSTANCE = new PasswordEncrypter();

    /**
     * A new IV from this source for each encrypt call keeps an IV from repeating under the same
     * key, which GCM requires.
     */
    private final SecureRandom random = new SecureRandom();
    /**
     * Null until the first getKey call, and set only inside that synchronized method.
     */
    private SecretKey key;

    public static PasswordEncrypter getInstance() {
        return INSTANCE;
    }

    public String encrypt(String value) {
        try {
            byte[] iv = new byte[IV_LENGTH];
            random.nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, getKey(), new GCMParameterSpec(TAG_BITS, iv));
            // A null value throws NullPointerException here.
            byte[] encrypted = cipher.doFinal(value.getBytes(StandardCharsets.UTF_8));
            // Layout is IV first, then ciphertext with the tag; decrypt splits the data at
            // IV_LENGTH.
            byte[] data = ByteBuffer.allocate(iv.length + encrypted.length).put(iv).put(encrypted).array();
            return PREFIX + Base64.getEncoder().encodeToString(data);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("Could not encrypt value", e);
        }
    }

    public String decrypt(String value) {
        // A null value throws NullPointerException here, before any decoding.
        if (!value.startsWith(PREFIX)) {
            throw new IllegalArgumentException("Value is not encoded");
        }
        try {
            // Invalid Base64 throws IllegalArgumentException directly, which
            // isEncodedAndDecryptable also treats as not decryptable.
            byte[] data = Base64.getDecoder().decode(value.substring(PREFIX.length()));
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            // Data shorter than 12 bytes makes this constructor throw IllegalArgumentException.
            cipher.init(Cipher.DECRYPT_MODE, getKey(), new GCMParameterSpec(TAG_BITS, data, 0, IV_LENGTH));
            // A wrong key or altered data fails the tag check with a GeneralSecurityException,
            // which is rethrown as IllegalArgumentException below.
            return new String(cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException("Could not decrypt value", e);
        }
    }

    public boolean isEncodedAndDecryptable(String value) {
        if (value == null || !value.startsWith(PREFIX)) {
            return false;
        }
        try {
            decrypt(value);
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /**
     * Synchronized so that concurrent first callers cannot each generate and write a different
     * key.
     */
    private synchronized SecretKey getKey() throws GeneralSecurityException {
        if (key == null) {
            try {
                if (Files.exists(KEY_FILE)) {
                    // The file holds the Base64 text of the raw key bytes, the same form written
                    // below.
                    key = new SecretKeySpec(Base64.getDecoder().decode(Files.readAllBytes(KEY_FILE)), "AES");
                } else {
                    KeyGenerator generator = KeyGenerator.getInstance("AES");
                    // A 256-bit key.
                    generator.init(256);
                    key = generator.generateKey();
                    // Creates the conf folder if it is missing, so the first run can write the
                    // key.
                    Files.createDirectories(KEY_FILE.getParent());
                    Files.write(KEY_FILE, Base64.getEncoder().encode(key.getEncoded()));
                }
            } catch (IOException e) {
                throw new UncheckedIOException("Could not read or write " + KEY_FILE, e);
            }
        }
        return key;
    }

    /**
     * Prints the coded form of the first argument, for use in configuration files.
     */
    public static void main(String[] args) {
        // The plain value must be given as the first argument.
        System.out.println(getInstance().encrypt(args[0]));
    }
}
