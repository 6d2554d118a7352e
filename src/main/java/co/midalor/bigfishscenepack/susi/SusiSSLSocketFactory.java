package co.midalor.bigfishscenepack.susi;

import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;

import co.midalor.sdk.internal.net.RaveSSLSocketFactory;

/**
 * The https socket factory of the sign-in server client: the REST client's factory, whose TLS sockets come from the
 * given {@link SSLContext}.
 */
public class SusiSSLSocketFactory extends RaveSSLSocketFactory {

    public SusiSSLSocketFactory(SSLContext sslContext) throws NoSuchAlgorithmException, KeyManagementException,
            KeyStoreException, UnrecoverableKeyException {
        super(sslContext);
    }
}
