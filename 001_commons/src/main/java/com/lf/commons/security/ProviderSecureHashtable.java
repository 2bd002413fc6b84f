package com.lf.commons.security;

/**
 * A secure table that takes its key database from a provider.
 */
public class ProviderSecureHashtable extends DatabaseSecureHashtable {
    public ProviderSecureHashtable(KeyDatabaseProvider provider, String databaseId, int size) {
        // The provider is asked only here, during construction; a null provider throws.
        super(provider.getKeyDatabase(), databaseId, size);
    }
}
