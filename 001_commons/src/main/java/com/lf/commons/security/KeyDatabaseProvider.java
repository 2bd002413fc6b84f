package com.lf.commons.security;

import com.lf.commons.keys.KeyDatabase;

/**
 * Hands out the key database when a secure store needs it.
 */
public interface KeyDatabaseProvider {
    /**
     * Asked only once per table, when a ProviderSecureHashtable is constructed.
     */
    KeyDatabase getKeyDatabase();
}
