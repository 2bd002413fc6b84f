package com.lf.commons.keys;

import java.util.function.UnaryOperator;

/**
 * The program's key database: it hands out the passphrases that protect secure stores, by id,
 * through the lookup that the program sets.
 */
public class KeyDatabase {
    private UnaryOperator<String> passphraseLookup = id -> null;

    public void setPassphraseLookup(UnaryOperator<String> lookup) {
        passphraseLookup = lookup;
    }

    /**
     * @throws IllegalStateException if the lookup has no passphrase for the id.
     */
    public String getPassphrase(String id) {
        String passphrase = passphraseLookup.apply(id);
        if (passphrase == null) throw new IllegalStateException("No passphrase for " + id);
        return passphrase;
    }

    /** Whether this Java allows keys of any strength (no limited crypto policy). */
    public static boolean isUnlimited() {
        try {
            return javax.crypto.Cipher.getMaxAllowedKeyLength("AES") == Integer.MAX_VALUE;
        } catch (java.security.NoSuchAlgorithmException e) {
            return false;
        }
    }
}
