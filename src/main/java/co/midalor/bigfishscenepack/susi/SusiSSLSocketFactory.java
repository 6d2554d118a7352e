package co.midalor.bigfishscenepack.susi;

import javax.net.ssl.SSLContext;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * The https socket factory of the sign-in server client: its TLS sockets come from the given {@link SSLContext}. The
 * host name is checked by the verifier set on the factory.
 */
public class SusiSSLSocketFactory extends SSLSocketFactory {

    public SusiSSLSocketFactory(SSLContext sslContext) {
        super(sslContext);
    }
}
