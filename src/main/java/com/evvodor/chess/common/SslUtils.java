/*
 * Builds TLS settings for network clients. getCustomSocketFactory turns a PEM certificate stored
 * under the "extraCA" setting into an SSLSocketFactory whose only trust anchor is that
 * certificate, and keeps it in a static field for the rest of the process. createSystemTrustClient
 * instead builds an OkHttpClient that trusts the platform's default certificate store. Both wrap
 * any failure during setup in a RuntimeException.
 */
package com.evvodor.chess.common;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

public abstract class SslUtils {

    /**
     * Once set it is returned unchanged, so a later change to extraCA takes effect only in a new
     * process.
     */
    private static SSLSocketFactory cachedSocketFactory; // کَش داخلی

    //  Factory برای سوکت‌های SSL
    public static SSLSocketFactory getCustomSocketFactory(Context context){
        try {
            if (cachedSocketFactory != null)   //  کش‌شده برگردون
                return cachedSocketFactory;

            String pemCertKey = AppSettings.getString(context,"extraCA");

            // No CA stored: the caller gets null and nothing is cached, so a later call reads the
            // setting again.
            if (pemCertKey==null)
                return null;

            // تبدیل PEM → گواهی Java
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            Certificate ca;
            ByteArrayInputStream caInput = new ByteArrayInputStream(pemCertKey.getBytes(StandardCharsets.UTF_8));
            // Parses a certificate from the UTF-8 bytes of the PEM text; malformed text throws and
            // ends up in the RuntimeException below.
            ca = cf.generateCertificate(caInput);

            // KeyStore نصب گواهی
            String keyStoreType = KeyStore.getDefaultType();
            KeyStore keyStore = KeyStore.getInstance(keyStoreType);
            // Loading with a null stream creates an empty key store, so the CA entry becomes its
            // only content.
            keyStore.load(null, null);
            keyStore.setCertificateEntry("ca", ca);

            // TrustManager و SSLContext
            String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
            // Trust managers built from this store accept only chains that end at that CA, not the
            // system roots.
            tmf.init(keyStore);

            SSLContext sslContext = SSLContext.getInstance("TLS");
            // Null key managers mean no client certificate is offered during the handshake.
            sslContext.init(null, tmf.getTrustManagers(), new SecureRandom());

            cachedSocketFactory= sslContext.getSocketFactory();
            return cachedSocketFactory;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
     public static OkHttpClient createSystemTrustClient() {
            try {
                TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                // A null KeyStore makes the factory use the system default trust anchors.
                tmf.init((KeyStore) null);
                X509TrustManager trustManager = null;
                // The first X509TrustManager is kept because OkHttp's builder takes the trust
                // manager together with the socket factory.
                for (TrustManager tm : tmf.getTrustManagers()) {
                    if (tm instanceof X509TrustManager) {
                        trustManager = (X509TrustManager) tm;
                        break;
                    }
                }
                if (trustManager == null)
                    throw new IllegalStateException("No X509TrustManager available");

                SSLContext sslContext = SSLContext.getInstance("TLS");
                sslContext.init(null, new TrustManager[]{trustManager}, new SecureRandom());
                SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();

                return new OkHttpClient.Builder()
                        .sslSocketFactory(sslSocketFactory, trustManager)
                        .build();

            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
}
