/*
 * Checks CertPinVerifier.verifyPins against a connection that presents a freshly generated
 * self-signed certificate. The first argument set is matched against the certificate's hash and
 * the second against its public key's hash: matching either passes, while matching neither, or
 * swapping the two sets, throws CertificateException.
 */
package app.tls.pinning;

import static org.junit.Assert.assertThrows;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.Principal;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.util.Base64;
import java.util.Collections;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;

@RunWith(RobolectricTestRunner.class)
public class CertPinVerifierTest {

    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();

    private static Certificate cert;

    /** A real self-signed certificate, made by the JDK's keytool. */
    @BeforeClass
    public static void makeCertificate() throws Exception {
        // The class rule gives a folder that lives for the whole class, so the keystore survives
        // until every test has run.
        File store = new File(folder.getRoot(), "server.p12");
        // keytool from the running JDK builds a 2048-bit RSA key pair with a two-day certificate
        // into a PKCS12 file; output goes to the test console.
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool",
                "-genkeypair", "-alias", "server", "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=localhost",
                "-validity", "2", "-storetype", "PKCS12", "-keystore", store.getPath(), "-storepass", "changeit")
                .inheritIO().start();
        // A non-zero exit stops the class before any test runs on a missing certificate.
        if (keytool.waitFor() != 0) {
            throw new IllegalStateException("keytool failed");
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            keyStore.load(in, "changeit".toCharArray());
        }
        cert = keyStore.getCertificate("server");
    }

    @Test
    public void pinnedCertificateOrPublicKeyPassesAndAnythingElseThrows() throws Exception {
        // Each pin is a one-element set: the whole encoded certificate, its public key alone, and
        // a hash matching neither.
        Set<String> certPin = Collections.singleton(pin(cert.getEncoded()));
        Set<String> keyPin = Collections.singleton(pin(cert.getPublicKey().getEncoded()));
        Set<String> otherPin = Collections.singleton(pin(new byte[]{1, 2, 3}));
        HttpsURLConnection connection = new ServerConnection(cert);

        // A certificate match passes even with null as the public-key set.
        CertPinVerifier.verifyPins(connection, certPin, null);
        // A public-key match passes when the certificate set does not match.
        CertPinVerifier.verifyPins(connection, otherPin, keyPin);
        // Swapped sets fail, which shows each set is checked only against its own kind of hash.
        assertThrows(CertificateException.class, () -> CertPinVerifier.verifyPins(connection, keyPin, certPin));
        assertThrows(CertificateException.class, () -> CertPinVerifier.verifyPins(connection, otherPin, otherPin));
    }

    /** Base64 of the SHA-1 hash, with the line break that Android's Base64.DEFAULT ends with. */
    private static String pin(byte[] data) throws Exception {
        // For example, the three bytes 1, 2, 3 give the 20-byte SHA-1 digest, then 28 Base64
        // characters, then the "\n".
        return Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1").digest(data)) + "\n";
    }

    /** A connection that has completed its handshake with a server showing the given certificate. */
    private static class ServerConnection extends HttpsURLConnection {
        private final Certificate serverCert;

        ServerConnection(Certificate serverCert) throws Exception {
            super(new URL("https://localhost/"));
            this.serverCert = serverCert;
        }

        @Override
        public Certificate[] getServerCertificates() {
            // A one-element chain, so the pinned certificate is also the leaf.
            return new Certificate[]{serverCert};
        }

        @Override
        public String getCipherSuite() {
            return null;
        }

        @Override
        public Certificate[] getLocalCertificates() {
            return null;
        }

        @Override
        public Principal getPeerPrincipal() {
            return null;
        }

        @Override
        public void disconnect() {
        }

        @Override
        public boolean usingProxy() {
            return false;
        }

        @Override
        public void connect() {
        }
    }
}
