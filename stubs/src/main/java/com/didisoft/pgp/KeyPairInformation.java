/*
 * Stand-in for KeyPairInformation of the DidiSoft OpenPGP library (com.didisoft.pgp), which is not
 * served: one key of a KeyStore, its BouncyCastle public key ring and, where the store has it, its
 * secret key ring.
 */
package com.didisoft.pgp;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.PGPSecretKeyRing;

public class KeyPairInformation {
    private final PGPPublicKeyRing publicRing;
    private final PGPSecretKeyRing secretRing;

    KeyPairInformation(PGPPublicKeyRing publicRing, PGPSecretKeyRing secretRing) {
        this.publicRing = publicRing;
        this.secretRing = secretRing;
    }

    /** The id of the master key. */
    public long getKeyID() {
        return publicRing.getPublicKey().getKeyID();
    }

    public String[] getUserIDs() {
        List<String> ids = new ArrayList<>();
        publicRing.getPublicKey().getUserIDs().forEachRemaining(ids::add);
        return ids.toArray(new String[0]);
    }

    public Date getCreationTime() {
        return publicRing.getPublicKey().getCreationTime();
    }

    /** The days the key is valid from its creation, 0 for no expiry. */
    public int getValidDays() {
        PGPPublicKey key = publicRing.getPublicKey();
        return (int) (key.getValidSeconds() / 86400);
    }

    public PGPPublicKeyRing getRawPublicKeyRing() {
        return publicRing;
    }

    /** The secret key ring, or null for a public key only. */
    public PGPSecretKeyRing getRawPrivateKeyRing() {
        return secretRing;
    }
}
