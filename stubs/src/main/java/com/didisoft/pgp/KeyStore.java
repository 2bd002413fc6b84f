/*
 * Stand-in for KeyStore of the DidiSoft OpenPGP library (com.didisoft.pgp), which is not served:
 * OpenPGP keys kept in a key ring file (the public and secret key rings, binary, one after the
 * other), generated, imported and deleted through BouncyCastle. The store's password is kept but
 * the file is not encrypted with it (the secret keys in it are protected by their passphrases).
 */
package com.didisoft.pgp;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bouncycastle.bcpg.CompressionAlgorithmTags;
import org.bouncycastle.bcpg.HashAlgorithmTags;
import org.bouncycastle.bcpg.PublicKeyAlgorithmTags;
import org.bouncycastle.bcpg.SymmetricKeyAlgorithmTags;
import org.bouncycastle.bcpg.sig.KeyFlags;
import org.bouncycastle.crypto.generators.RSAKeyPairGenerator;
import org.bouncycastle.crypto.params.RSAKeyGenerationParameters;
import org.bouncycastle.openpgp.PGPCompressedData;
import org.bouncycastle.openpgp.PGPException;
import org.bouncycastle.openpgp.PGPKeyPair;
import org.bouncycastle.openpgp.PGPKeyRingGenerator;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.PGPSecretKeyRing;
import org.bouncycastle.openpgp.PGPSignature;
import org.bouncycastle.openpgp.PGPSignatureSubpacketGenerator;
import org.bouncycastle.openpgp.PGPUtil;
import org.bouncycastle.openpgp.bc.BcPGPObjectFactory;
import org.bouncycastle.openpgp.operator.bc.BcPBESecretKeyEncryptorBuilder;
import org.bouncycastle.openpgp.operator.bc.BcPGPContentSignerBuilder;
import org.bouncycastle.openpgp.operator.bc.BcPGPDigestCalculatorProvider;
import org.bouncycastle.openpgp.operator.bc.BcPGPKeyPair;

public class KeyStore {
    private final File file;
    private final String password;
    private final Map<Long, KeyPairInformation> keys = new LinkedHashMap<>();
    private boolean autoSave = true;

    /** Opens the key ring file, which is created on the first save if it doesn't exist. */
    public KeyStore(String path, String password) throws IOException, PGPException {
        this.file = new File(path);
        this.password = password;
        if (file.length() > 0) {
            try (InputStream in = new FileInputStream(file)) {
                read(in);
            }
        }
    }

    public KeyPairInformation[] getKeys() {
        return keys.values().toArray(new KeyPairInformation[0]);
    }

    public void setAutoSave(boolean autoSave) {
        this.autoSave = autoSave;
    }

    /** No backup copies are written. */
    public void setBackupOnSave(boolean backup) {
    }

    /** Keys are generated as RSA, so there is no ElGamal generation to speed up. */
    public void setFastElGamalGeneration(boolean fast) {
    }

    public KeyPairInformation[] importKeyRing(String path) throws IOException, PGPException {
        try (InputStream in = new FileInputStream(path)) {
            return importKeyRing(in);
        }
    }

    /** Imports the public and secret key rings of a binary or ASCII-armored stream. */
    public KeyPairInformation[] importKeyRing(InputStream in) throws IOException, PGPException {
        KeyPairInformation[] imported = read(in);
        save();
        return imported;
    }

    /**
     * @throws PGPException if the store has no key with this id.
     */
    public void deleteKeyPair(long keyId) throws IOException, PGPException {
        if (keys.remove(keyId) == null) throw new PGPException("No key " + Long.toHexString(keyId));
        save();
    }

    /**
     * Generates an RSA key with an RSA encryption subkey, its secret keys protected by the
     * passphrase, valid for the given days (0: no expiry).
     */
    public KeyPairInformation generateKeyPair(int size, String userId, String type, String passphrase,
            String[] compression, String[] hashes, String[] ciphers, long days) throws PGPException, IOException {
        // This stub accepts only RSA and throws a PGPException for any other type, whereas the
        // DidiSoft KeyStore can also generate ElGamal keys.
        if (!"RSA".equalsIgnoreCase(type)) throw new PGPException("Unsupported key type " + type);
        RSAKeyPairGenerator generator = new RSAKeyPairGenerator();
        generator.init(new RSAKeyGenerationParameters(BigInteger.valueOf(0x10001), new SecureRandom(), size, 80));
        Date now = new Date();
        PGPKeyPair master = new BcPGPKeyPair(PublicKeyAlgorithmTags.RSA_GENERAL, generator.generateKeyPair(), now);
        PGPKeyPair sub = new BcPGPKeyPair(PublicKeyAlgorithmTags.RSA_GENERAL, generator.generateKeyPair(), now);

        PGPSignatureSubpacketGenerator signed = new PGPSignatureSubpacketGenerator();
        signed.setKeyFlags(false, KeyFlags.SIGN_DATA | KeyFlags.CERTIFY_OTHER);
        signed.setPreferredHashAlgorithms(false, tags(hashes, false));
        signed.setPreferredCompressionAlgorithms(false, tags(compression, true));
        signed.setPreferredSymmetricAlgorithms(false, cipherTags(ciphers));
        if (days > 0) signed.setKeyExpirationTime(false, days * 86400);
        PGPSignatureSubpacketGenerator subSigned = new PGPSignatureSubpacketGenerator();
        subSigned.setKeyFlags(false, KeyFlags.ENCRYPT_COMMS | KeyFlags.ENCRYPT_STORAGE);
        if (days > 0) subSigned.setKeyExpirationTime(false, days * 86400);

        PGPKeyRingGenerator rings = new PGPKeyRingGenerator(PGPSignature.POSITIVE_CERTIFICATION, master, userId,
                new BcPGPDigestCalculatorProvider().get(HashAlgorithmTags.SHA1), signed.generate(), null,
                new BcPGPContentSignerBuilder(PublicKeyAlgorithmTags.RSA_GENERAL, HashAlgorithmTags.SHA256),
                new BcPBESecretKeyEncryptorBuilder(SymmetricKeyAlgorithmTags.AES_256).build(passphrase.toCharArray()));
        rings.addSubKey(sub, subSigned.generate(), null);
        KeyPairInformation info = put(rings.generatePublicKeyRing(), rings.generateSecretKeyRing());
        save();
        return info;
    }

    private static int[] tags(String[] names, boolean compression) {
        int[] tags = new int[names == null ? 0 : names.length];
        for (int i = 0; i < tags.length; i++) {
            switch (names[i].toUpperCase()) {
                case "ZIP": tags[i] = CompressionAlgorithmTags.ZIP; break;
                case "ZLIB": tags[i] = CompressionAlgorithmTags.ZLIB; break;
                case "BZIP2": tags[i] = CompressionAlgorithmTags.BZIP2; break;
                case "UNCOMPRESSED": tags[i] = CompressionAlgorithmTags.UNCOMPRESSED; break;
                case "SHA1": tags[i] = HashAlgorithmTags.SHA1; break;
                case "SHA384": tags[i] = HashAlgorithmTags.SHA384; break;
                case "SHA512": tags[i] = HashAlgorithmTags.SHA512; break;
                default: tags[i] = compression ? CompressionAlgorithmTags.ZIP : HashAlgorithmTags.SHA256;
            }
        }
        return tags;
    }

    private static int[] cipherTags(String[] names) {
        int[] tags = new int[names == null ? 0 : names.length];
        for (int i = 0; i < tags.length; i++) {
            switch (names[i].toUpperCase()) {
                case "AES_128": tags[i] = SymmetricKeyAlgorithmTags.AES_128; break;
                case "AES_192": tags[i] = SymmetricKeyAlgorithmTags.AES_192; break;
                case "CAST5": tags[i] = SymmetricKeyAlgorithmTags.CAST5; break;
                case "TWOFISH": tags[i] = SymmetricKeyAlgorithmTags.TWOFISH; break;
                default: tags[i] = SymmetricKeyAlgorithmTags.AES_256;
            }
        }
        return tags;
    }

    /** Reads the key rings of all (armored) blocks in the stream. */
    private KeyPairInformation[] read(InputStream stream) throws IOException, PGPException {
        Map<Long, KeyPairInformation> read = new LinkedHashMap<>();
        InputStream in = new BufferedInputStream(stream);
        while (true) {
            in.mark(1);
            if (in.read() < 0) break;
            in.reset();
            if (read(new BcPGPObjectFactory(PGPUtil.getDecoderStream(in)), read) == 0) break;
        }
        return read.values().toArray(new KeyPairInformation[0]);
    }

    private int read(BcPGPObjectFactory factory, Map<Long, KeyPairInformation> read) throws IOException, PGPException {
        Object object;
        int count = 0;
        while ((object = factory.nextObject()) != null) {
            count++;
            KeyPairInformation info = null;
            if (object instanceof PGPCompressedData) {
                read(new BcPGPObjectFactory(((PGPCompressedData) object).getDataStream()), read);
            } else if (object instanceof PGPPublicKeyRing) {
                info = put((PGPPublicKeyRing) object, null);
            } else if (object instanceof PGPSecretKeyRing) {
                PGPSecretKeyRing secret = (PGPSecretKeyRing) object;
                List<PGPPublicKey> publicKeys = new ArrayList<>();
                secret.getPublicKeys().forEachRemaining(publicKeys::add);
                info = put(new PGPPublicKeyRing(publicKeys), secret);
            }
            if (info != null) read.put(info.getKeyID(), info);
        }
        return count;
    }

    /** Adds the rings, keeping a secret ring that the store already has for the key. */
    private KeyPairInformation put(PGPPublicKeyRing publicRing, PGPSecretKeyRing secretRing) {
        long id = publicRing.getPublicKey().getKeyID();
        KeyPairInformation old = keys.get(id);
        if (secretRing == null && old != null) secretRing = old.getRawPrivateKeyRing();
        KeyPairInformation info = new KeyPairInformation(publicRing, secretRing);
        keys.put(id, info);
        return info;
    }

    private void save() throws IOException {
        if (!autoSave) return;
        File parent = file.getAbsoluteFile().getParentFile();
        if (parent != null) parent.mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            for (KeyPairInformation key : keys.values()) {
                key.getRawPublicKeyRing().encode(out);
                if (key.getRawPrivateKeyRing() != null) key.getRawPrivateKeyRing().encode(out);
            }
        }
    }
}
