/*
 * Authenticates with a TLS client certificate instead of a token, turning the PEM certificate and
 * key files into key managers that go, with a null token, to the parent's package-private
 * constructor.
 */
package com.renmeno.kube.util.stream;

import com.renmeno.kube.util.Utils;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;

/**
 * Opens streams presenting the client certificate (X.509 PEM) with its private key (PKCS#8 PEM).
 * Over https it trusts the CA certificate, or the JVM's trust store when none is given.
 */
public class CertificateStreamProvider extends InsecureStreamProvider {

    public CertificateStreamProvider(String clientCertFile, String clientKeyFile, String clientKeyPassword,
                                     String clientKeyAlgorithm, String caCertFile) throws GeneralSecurityException, IOException {
        // Unlike the parent's public constructor, the CA path is not checked for existence: null
        // keeps the JVM's trust store and a missing file fails here.
        super(null, keyManagers(clientCertFile, clientKeyFile, clientKeyPassword, clientKeyAlgorithm), caCertFile);
    }

    private static KeyManager[] keyManagers(String clientCertFile, String clientKeyFile, String clientKeyPassword,
                                            String clientKeyAlgorithm) throws GeneralSecurityException, IOException {
        Certificate certificate = readCertificate(clientCertFile);
        // Removes the BEGIN and END lines; the MIME decoder then skips the line breaks left in the
        // base64 body, which must be an unencrypted PKCS#8 key.
        String pem = Utils.readFileToString(clientKeyFile).replaceAll("-----[^-]*-----", "");
        PrivateKey key = KeyFactory.getInstance(clientKeyAlgorithm == null ? "RSA" : clientKeyAlgorithm)
                .generatePrivate(new PKCS8EncodedKeySpec(Base64.getMimeDecoder().decode(pem)));

        // Guards only the in-memory key store entry; factory.init needs the same password to
        // recover the key.
        char[] password = clientKeyPassword == null ? new char[0] : clientKeyPassword.toCharArray();
        KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        keyStore.load(null);
        keyStore.setKeyEntry("client", key, password, new Certificate[]{certificate});
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(keyStore, password);
        return factory.getKeyManagers();
    }
}
