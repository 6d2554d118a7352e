package co.midalor.bigfishscenepack.susi;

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
 * The https socket factory of the sign-in server client: its TLS sockets come from the given {@link SSLContext}. The
 * host name is checked by the verifier set on the factory.
 * <p>
 * The super constructor used here exists both in the Apache HttpClient 4.x jar and in the org.apache.http classes of
 * the Android platform, which lack the SSLContext constructor (as RaveSSLSocketFactory does).
 */
public class SusiSSLSocketFactory extends SSLSocketFactory {

    private final SSLContext sslContext;

    public SusiSSLSocketFactory(SSLContext sslContext) throws NoSuchAlgorithmException, KeyManagementException,
            KeyStoreException, UnrecoverableKeyException {
        // A null trust store selects the platform default trust managers.
        super((KeyStore) null);
        this.sslContext = sslContext;
    }

    @Override
    public Socket createSocket() throws IOException {
        return sslContext.getSocketFactory().createSocket();
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        return sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
    }
}
