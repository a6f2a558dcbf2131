package app.location;

import cz.msebera.android.httpclient.conn.ssl.SSLSocketFactory;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * The trust managers of the device's trust store, and a hostname check that also accepts the
 * service's own certificates (those issued by its certificate domain) on a name mismatch.
 */
public class SslSocketFactoryProvider {

    /**
     * Issuer of the service's own certificates.
     */
    public static final String CERTIFICATE_DOMAIN = "lotfinder.example";

    public static TrustManager[] trustManagers;
    public static ProviderHostnameVerifier hostnameVerifier;
    public static final X509TrustManager trustManager;

    static {
        SslSocketFactoryProvider provider = new SslSocketFactoryProvider();
        trustManager = provider.getX509TrustManager(provider.getTrustManagers());
    }

    public TrustManager[] getTrustManagers() {
        if (trustManagers == null) {
            try {
                TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                factory.init((KeyStore) null);
                trustManagers = factory.getTrustManagers();
            } catch (NoSuchAlgorithmException | KeyStoreException e) {
                throw new IllegalStateException(e);
            }
        }
        return trustManagers;
    }

    public X509TrustManager getX509TrustManager(TrustManager[] managers) {
        for (TrustManager manager : managers) {
            if (manager instanceof X509TrustManager) {
                return (X509TrustManager) manager;
            }
        }
        throw new IllegalStateException("No X509TrustManager");
    }

    /**
     * A socket factory for the form uploads (AsyncHttpClient), over the same trust managers.
     */
    public SSLSocketFactory createSocketFactory() {
        try {
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, getTrustManagers(), null);
            return new SSLSocketFactory(context);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Accepts a trusted certificate that names the host, or one that the service's certificate
     * domain issued.
     */
    public class ProviderHostnameVerifier implements HostnameVerifier {

        public final X509TrustManager trustManager;

        public ProviderHostnameVerifier(X509TrustManager trustManager) {
            this.trustManager = trustManager;
        }

        @Override
        public boolean verify(String hostname, SSLSession session) {
            try {
                Certificate[] chain = session.getPeerCertificates();
                X509Certificate[] certificates = new X509Certificate[chain.length];
                for (int i = 0; i < chain.length; i++) {
                    certificates[i] = (X509Certificate) chain[i];
                }
                trustManager.checkServerTrusted(certificates, "RSA");
                return names(certificates[0], hostname)
                        || issuedByDomain(certificates[0]);
            } catch (SSLPeerUnverifiedException | CertificateException | ClassCastException e) {
                return false;
            }
        }

        /** Whether one part of the issuer's name (split at unescaped , and +) is the domain's CN. */
        private boolean issuedByDomain(X509Certificate certificate) {
            for (String part : certificate.getIssuerX500Principal().getName().split("(?<!\\\\)[,+]")) {
                if (part.equalsIgnoreCase("CN=" + CERTIFICATE_DOMAIN)) {
                    return true;
                }
            }
            return false;
        }

        private boolean names(X509Certificate certificate, String hostname) throws CertificateParsingException {
            Collection<List<?>> alternativeNames = certificate.getSubjectAlternativeNames();
            if (alternativeNames == null) {
                return false;
            }
            String host = hostname.toLowerCase(Locale.US);
            for (List<?> name : alternativeNames) {
                String value = String.valueOf(name.get(1)).toLowerCase(Locale.US);
                if (value.equals(host) || value.startsWith("*.") && host.endsWith(value.substring(1))
                        && host.indexOf('.') == host.length() - value.length() + 1) {
                    return true;
                }
            }
            return false;
        }
    }
}
