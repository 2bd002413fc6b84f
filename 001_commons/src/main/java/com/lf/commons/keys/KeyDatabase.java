package com.lf.commons.keys;

import com.didisoft.pgp.KeyPairInformation;
import com.didisoft.pgp.KeyStore;
import com.lf.commons.pgp.KeyIds;
import com.lf.commons.pgp.PassphraseStore;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.function.UnaryOperator;

import org.bouncycastle.bcpg.ArmoredOutputStream;
import org.bouncycastle.bcpg.CompressionAlgorithmTags;
import org.bouncycastle.openpgp.PGPCompressedData;
import org.bouncycastle.openpgp.PGPCompressedDataGenerator;
import org.bouncycastle.openpgp.PGPEncryptedDataList;
import org.bouncycastle.openpgp.PGPException;
import org.bouncycastle.openpgp.PGPLiteralData;
import org.bouncycastle.openpgp.PGPPublicKeyEncryptedData;
import org.bouncycastle.openpgp.PGPSecretKey;
import org.bouncycastle.openpgp.PGPUtil;
import org.bouncycastle.openpgp.bc.BcPGPObjectFactory;
import org.bouncycastle.openpgp.operator.bc.BcPBESecretKeyDecryptorBuilder;
import org.bouncycastle.openpgp.operator.bc.BcPGPDigestCalculatorProvider;
import org.bouncycastle.openpgp.operator.bc.BcPublicKeyDataDecryptorFactory;

/**
 * The program's key database: its OpenPGP key store and the passphrases of its keys, which are
 * also the passphrases that protect secure stores, by id, through the lookup that the program
 * sets.
 */
public class KeyDatabase {
    private PassphraseStore passphrases = new PassphraseStore();
    /**
     * At first the lookup and the store are the same object, so setPassphrase is seen by
     * getPassphrase.
     */
    private UnaryOperator<String> passphraseLookup = passphrases;
    private KeyStore keyStore;

    public void setPassphraseLookup(UnaryOperator<String> lookup) {
        passphraseLookup = lookup;
        // Any other lookup leaves the old store, so setPassphrase then writes where the lookup
        // doesn't read.
        if (lookup instanceof PassphraseStore) passphrases = (PassphraseStore) lookup;
    }

    /**
     * @throws IllegalStateException if the lookup has no passphrase for the id.
     */
    public String getPassphrase(String id) {
        String passphrase = passphraseLookup.apply(id);
        if (passphrase == null) throw new IllegalStateException("No passphrase for " + id);
        return passphrase;
    }

    /** The passphrase kept for the id, null if there is none. */
    public String getStoredPassphrase(String id) {
        // Unlike getPassphrase, a missing passphrase gives null instead of throwing.
        return passphraseLookup.apply(id);
    }

    public void setPassphrase(String keyId, String passphrase) {
        passphrases.setPassphrase(keyId, passphrase);
    }

    /** The key database's settings: it keeps them itself. */
    public KeyDatabase getSettings() {
        return this;
    }

    /** A copy of the key passphrases, to be edited and handed back by setPassphraseLookup. */
    public PassphraseStore getPassphraseStore() {
        // A copy, so edits take effect only once it is passed to setPassphraseLookup.
        return new PassphraseStore(passphrases);
    }

    public KeyStore getKeyStore() {
        return keyStore;
    }

    /**
     * Sets the key store; once one is set, the keys of the given store replace its keys (in its
     * file).
     */
    public void setKeyStore(KeyStore store) {
        // The first store is adopted as it is, and setting the same store again changes nothing.
        if (keyStore == null || store == keyStore) {
            keyStore = store;
            return;
        }
        try {
            // Every key is deleted before any is imported. An exception after that leaves only the
            // keys imported so far.
            for (KeyPairInformation key : keyStore.getKeys()) keyStore.deleteKeyPair(key.getKeyID());
            for (KeyPairInformation key : store.getKeys()) keyStore.importKeyRing(new ByteArrayInputStream(encode(key)));
        } catch (IOException | PGPException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A copy of the key store in a temporary file, null if it can't be made. */
    public KeyStore createTemporaryKeyStore() {
        try {
            File file = File.createTempFile("keys", ".keystore");
            file.deleteOnExit();
            // Each copy gets its own random password.
            KeyStore copy = new KeyStore(file.getAbsolutePath(), UUID.randomUUID().toString());
            copy.setAutoSave(false);
            for (KeyPairInformation key : keyStore.getKeys()) copy.importKeyRing(new ByteArrayInputStream(encode(key)));
            return copy;
        } catch (Exception e) {
            // Any failure, including no key store being set, gives null.
            e.printStackTrace();
            return null;
        }
    }

    public KeyPairInformation generateKeyPair(int size, String userId, String type, String passphrase,
            String[] compression, String[] hashes, String[] ciphers, long days) throws IOException, PGPException {
        return keyStore.generateKeyPair(size, userId, type, passphrase, compression, hashes, ciphers, days);
    }

    /** The keys of the key store with these ids, null if it has none of them. */
    public byte[] exportKeys(String[] keyIds, boolean compressed, boolean textual, boolean armored) throws IOException, PGPException {
        return exportKeyRing(keyStore, keyIds, compressed, textual, armored);
    }

    /**
     * The public and secret key rings of the keys with these formatted ids, compressed (ZLIB)
     * and ASCII-armored as asked; textual output names each key's user id in a comment of the
     * armor. Null if the store has none of these keys.
     */
    public static byte[] exportKeyRing(KeyStore store, String[] keyIds, boolean compressed, boolean textual, boolean armored)
            throws IOException, PGPException {
        // Ids are compared with the output of KeyIds.formatKeyId, so they must be given in that
        // form.
        List<String> ids = Arrays.asList(keyIds);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        OutputStream out = bytes;
        if (armored) {
            ArmoredOutputStream armor = new ArmoredOutputStream(bytes);
            if (textual) {
                for (KeyPairInformation key : store.getKeys())
                    if (ids.contains(KeyIds.formatKeyId(key.getKeyID()))) armor.addHeader("Comment", key.getUserIDs()[0]);
            }
            out = armor;
        }
        PGPCompressedDataGenerator compressor = new PGPCompressedDataGenerator(CompressionAlgorithmTags.ZLIB);
        OutputStream target = compressed ? compressor.open(out) : out;
        int count = 0;
        for (KeyPairInformation key : store.getKeys()) {
            if (!ids.contains(KeyIds.formatKeyId(key.getKeyID()))) continue;
            target.write(encode(key));
            count++;
        }
        // The compressed packet is closed before the armor, so it ends ahead of the armor's
        // checksum and footer.
        if (compressed) compressor.close();
        out.close();
        // No matching key gives null, even though the buffer may hold an empty armor.
        return count == 0 ? null : bytes.toByteArray();
    }

    private static byte[] encode(KeyPairInformation key) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        key.getRawPublicKeyRing().encode(out);
        // The public ring comes first, then the secret ring where there is one.
        if (key.getRawPrivateKeyRing() != null) key.getRawPrivateKeyRing().encode(out);
        return out.toByteArray();
    }

    /**
     * Decrypts an OpenPGP message encrypted to the key, with the passphrase of its secret key.
     *
     * @throws PGPException if the message isn't for this key or the passphrase is wrong.
     */
    public static void decrypt(InputStream in, OutputStream out, KeyPairInformation key, String passphrase)
            throws IOException, PGPException {
        if (key.getRawPrivateKeyRing() == null) throw new PGPException("No secret key");
        // The decoder stream takes armored or binary input.
        Object object = new BcPGPObjectFactory(PGPUtil.getDecoderStream(in)).nextObject();
        if (!(object instanceof PGPEncryptedDataList)) throw new PGPException("No encrypted data");
        for (Object item : (PGPEncryptedDataList) object) {
            // Every entry is taken as public-key encrypted; a passphrase-encrypted entry throws
            // ClassCastException.
            PGPPublicKeyEncryptedData data = (PGPPublicKeyEncryptedData) item;
            PGPSecretKey secret = key.getRawPrivateKeyRing().getSecretKey(data.getKeyIdentifier().getKeyId());
            // Recipients without a secret key in this ring are skipped, and the first match is
            // used.
            if (secret == null) continue;
            InputStream clear = data.getDataStream(new BcPublicKeyDataDecryptorFactory(secret.extractPrivateKey(
                    new BcPBESecretKeyDecryptorBuilder(new BcPGPDigestCalculatorProvider()).build(passphrase.toCharArray()))));
            BcPGPObjectFactory factory = new BcPGPObjectFactory(clear);
            Object message = factory.nextObject();
            if (message instanceof PGPCompressedData)
                message = new BcPGPObjectFactory(((PGPCompressedData) message).getDataStream()).nextObject();
            if (!(message instanceof PGPLiteralData)) throw new PGPException("No literal data");
            ((PGPLiteralData) message).getDataStream().transferTo(out);
            // verify can check only after the data has been read to its end, so out already holds
            // the plain text when this throws.
            if (data.isIntegrityProtected() && !data.verify()) throw new PGPException("Integrity check failed");
            return;
        }
        // No recipient of the message has a secret key in this ring.
        throw new PGPException("The message is not encrypted to this key");
    }

    /** Whether this Java can use OpenPGP keys of any strength. */
    public static boolean isCryptoAvailable() {
        return isUnlimited();
    }

    /** Whether this Java allows keys of any strength (no limited crypto policy). */
    public static boolean isUnlimited() {
        try {
            // Integer.MAX_VALUE is reported only when the crypto policy sets no limit.
            return javax.crypto.Cipher.getMaxAllowedKeyLength("AES") == Integer.MAX_VALUE;
        } catch (java.security.NoSuchAlgorithmException e) {
            return false;
        }
    }
}
