/*
 * Keeps String values encrypted with AES-GCM under a key that the constructor derives once from
 * the id's passphrase in the key database. put encrypts each value and stores it as Base64 text;
 * get decodes and decrypts it again.
 */
package com.lf.commons.security;

import com.lf.commons.keys.KeyDatabase;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Hashtable;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * A secure table whose String values are kept AES-GCM encrypted with a key derived from the
 * passphrase that the key database holds for its id.
 */
public class DatabaseSecureHashtable extends Hashtable<Object, Object> implements SecureHashtable {
    private static final SecureRandom RANDOM = new SecureRandom();
    private final SecretKey key;

    public DatabaseSecureHashtable(KeyDatabase database, String databaseId, int size) {
        // Clamping to 1 keeps a negative size from making the Hashtable constructor throw.
        super(Math.max(size, 1));
        try {
            SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256");
            // PBKDF2 with the id's bytes as salt, 65536 rounds and a 256-bit result, so the same
            // passphrase and id always give the same key.
            PBEKeySpec spec = new PBEKeySpec(database.getPassphrase(databaseId).toCharArray(), databaseId.getBytes(StandardCharsets.UTF_8), 65536, 256);
            key = new SecretKeySpec(factory.generateSecret(spec).getEncoded(), "AES");
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public synchronized Object put(Object k, Object value) {
        try {
            // A new random 12-byte IV for each put makes equal values encrypt differently.
            byte[] iv = new byte[12];
            RANDOM.nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(128, iv));
            // Only String values work here; any other type throws ClassCastException.
            byte[] data = cipher.doFinal(((String) value).getBytes(StandardCharsets.UTF_8));
            // Stored layout is the IV, then the ciphertext with its 16-byte tag: a 5-byte value
            // gives 12+5+16=33 bytes, or 44 Base64 characters. The previous entry comes back still
            // encrypted.
            return super.put(k, Base64.getEncoder().encodeToString(ByteBuffer.allocate(iv.length + data.length).put(iv).put(data).array()));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public synchronized Object get(Object k) {
        Object stored = super.get(k);
        if (stored == null) return null;
        try {
            byte[] data = Base64.getDecoder().decode((String) stored);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            // The IV is read back from the first 12 bytes; if the data was altered, the tag check
            // fails and surfaces as IllegalStateException.
            cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(128, data, 0, 12));
            return new String(cipher.doFinal(data, 12, data.length - 12), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
