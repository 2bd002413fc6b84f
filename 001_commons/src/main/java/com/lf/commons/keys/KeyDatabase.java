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
}
