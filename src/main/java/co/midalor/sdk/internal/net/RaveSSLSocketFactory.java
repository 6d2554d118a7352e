package co.midalor.sdk.internal.net;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * The https socket factory of the REST client: its TLS sockets come from the given
 * {@link SSLContext}, so the trust managers of that context decide which server certificates are
 * accepted. The host name is still checked by the verifier set on the factory.
 * <p>
 * The super constructor used here exists both in the Apache HttpClient 4.x jar and in the
 * org.apache.http classes of the Android platform, which lack the SSLContext constructor.
 */
public class RaveSSLSocketFactory extends SSLSocketFactory {

    private final SSLContext mSslContext;

    public RaveSSLSocketFactory(SSLContext sslContext) throws NoSuchAlgorithmException, KeyManagementException,
            KeyStoreException, UnrecoverableKeyException {
        // A null trust store selects the platform default trust managers.
        super((KeyStore) null);
        mSslContext = sslContext;
    }

    @Override
    public Socket createSocket() throws IOException {
        return mSslContext.getSocketFactory().createSocket();
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        return mSslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
    }
}
