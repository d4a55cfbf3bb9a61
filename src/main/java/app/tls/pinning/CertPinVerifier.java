/*
 * Accepts an HTTPS connection only when some server certificate, or its public key, hashes (SHA-1,
 * then Base64) to a value in one of two given sets, and throws CertificateException otherwise.
 * verifyPins walks the chain and passes each certificate encoding and public-key encoding to
 * hashToBase64.
 */
package app.tls.pinning;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;

public class CertPinVerifier {

    /**
     * Checks the server certificates of the connection against the given pins.
     *
     * @param connection connection whose server certificates are checked
     * @param validSPKIHashes base64-encoded SHA-1 hashes of the encoded certificates
     * @param validPublicKeyHashes List of public key hashes (as base-64-encoded SHA-1).
     * @throws CertificateException if no certificate or public key matches
     */
    static public void verifyPins(HttpsURLConnection connection, Set<String> validSPKIHashes, Set<String> validPublicKeyHashes) throws Exception {

        // The first match anywhere in the chain accepts the connection, so pinning an intermediate
        // certificate is enough.
        for (Certificate cert : connection.getServerCertificates()) {
            X509Certificate x509Cert = (X509Certificate) cert;

            String encodedSPKIHash = hashToBase64(x509Cert.getEncoded(), "SHA-1");

            // A null set disables that kind of pin; with both sets null, or an empty chain, the
            // method always ends in the throw below.
            if(validSPKIHashes != null && validSPKIHashes.contains(encodedSPKIHash)) {
                return;
            }

            String encodedPublicKeyHash = hashToBase64(x509Cert.getPublicKey().getEncoded(), "SHA-1");

            if(validPublicKeyHashes != null && validPublicKeyHashes.contains(encodedPublicKeyHash)) {
                return;
            }
        }
        throw new CertificateException("Unable to find valid certificate or public key.");
    }

    /**
     * Set entries must equal this exact Base64.DEFAULT output, including the line break that flag
     * appends.
     */
    private static String hashToBase64(byte[] pin, String format) throws NoSuchAlgorithmException {
        MessageDigest md;
        md = MessageDigest.getInstance(format);
        md.reset();
        String encodedPubkeyHash = Base64.encodeToString(md.digest(pin), Base64.DEFAULT);
        return encodedPubkeyHash;
    }
}
