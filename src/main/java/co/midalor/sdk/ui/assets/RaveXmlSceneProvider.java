/*
 * Parses XML scene description files with a SAX parser and an XMLSceneParseHandler, and caches the
 * resulting XMLSceneViewBuilder, keeping one loader per file name. The provider's getXmlScene
 * finds or creates the loader under the provider lock. It then calls the loader's synchronized
 * getXmlScene outside that lock, so different scenes can build concurrently while requests for one
 * scene are serialized. reset drops all loaders and their builders, so the next request parses the
 * file again.
 */
package co.midalor.sdk.ui.assets;

import android.content.Context;
import android.text.TextUtils;

import co.midalor.sdk.RaveAssetsContext;
import co.midalor.util.logger.RaveLog;
import co.midalor.xmlscene.XMLSceneParseHandler;
import co.midalor.xmlscene.view.XMLSceneViewBuilder;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

/**<p>Class RaveXmlSceneProvider provide XmlSceneBuilder and caches it for future reuse.</p>
 *
 * Features:
 * <ul>
 *   <li>one UI scene per scene description file name;</li>
 *   <li>XmlSceneBuilder cached on per UI Scene basis;</li>
 *</ul>
 */
public final class RaveXmlSceneProvider {

    /**
     * Owns the builder for one scene file; its monitor keeps two threads from parsing the same
     * file at once.
     */
    private static final class RaveXmlSceneLoader {

        private static final String TAG = RaveXmlSceneLoader.class.getSimpleName();

        private final RaveAssetsContext mContext;

        private final String mFileName;

        /**
         * Null until a load returns a builder; a null result is not remembered, so the next
         * request parses again.
         */
        private XMLSceneViewBuilder mBuilder;

        public RaveXmlSceneLoader(RaveAssetsContext context, final String fileName) {
            mContext = context;
            mFileName = fileName;
        }

        /**
         * A null context yields null and leaves the cache untouched; otherwise the first call
         * parses and later calls share the same builder.
         */
        public synchronized XMLSceneViewBuilder getXmlScene(final Context context) {
            XMLSceneViewBuilder result = null;
            if (context != null) {
                RaveLog.d(TAG, "getXmlScene: request xml scene for path: \"" + mFileName + "\"");
                if (mBuilder == null) {
                    RaveLog.d(TAG, "getXmlScene: load xml scene for path: \"" + mFileName + "\"");
                    mBuilder = loadXmlScene(context);
                } else {
                    RaveLog.d(TAG,
                            "getXmlScene: reuse cached xml scene for path: \"" + mFileName + "\"");
                }
                RaveLog.d(TAG, "getXmlScene: provide xml scene for path: \"" + mFileName + "\"");
                result = mBuilder;
            }
            return result;
        }

        private XMLSceneViewBuilder loadXmlScene(Context context) {
            XMLSceneViewBuilder result = null;
            // A null stream from getFile skips parsing entirely and yields null.
            final InputStream is = mContext.getFile(context, mFileName);
            if (is != null) {
                // A fresh handler is built for each load and receives the assets context.
                XMLSceneParseHandler scene = new XMLSceneParseHandler(mContext);
                try {
                    SAXParserFactory factory = SAXParserFactory.newInstance();
                    SAXParser saxParser = factory.newSAXParser();
                    saxParser.parse(is, scene);
                } catch (final Exception exception) {
                    // Parse failures are logged at error level but not rethrown; the code still
                    // asks the handler for its result afterwards.
                    RaveLog.e(TAG, exception.getMessage(), exception);
                } finally {
                    try {
                        // Closed in finally so the stream is released even when the parser throws;
                        // close errors are only logged.
                        is.close();
                    } catch (final Exception e) {
                        RaveLog.d(TAG, e.getMessage(), e);
                    }
                }
                // The result is read before release is called on the handler.
                result = scene.getParseResult();
                scene.release();
            }
            return result;
        }
    }

    private final RaveAssetsContext mContext;

    private final Map<String, RaveXmlSceneLoader> mXMLCache;

    public RaveXmlSceneProvider(RaveAssetsContext context) {
        mContext = context;
        mXMLCache = new HashMap<String, RaveXmlSceneLoader>();
    }

    public XMLSceneViewBuilder getXmlScene(final Context context, final String fileName) {
        XMLSceneViewBuilder result = null;
        if (context != null && !TextUtils.isEmpty(fileName)) {
            RaveXmlSceneLoader xmlSceneLoader;
            // Only the map lookup and insert are locked, so concurrent requests for one file name
            // share a single loader.
            synchronized (this) {
                xmlSceneLoader = mXMLCache.get(fileName);
                if (xmlSceneLoader == null) {
                    xmlSceneLoader = new RaveXmlSceneLoader(mContext, fileName);
                    mXMLCache.put(fileName, xmlSceneLoader);
                }
            }
            // Runs outside the provider lock, so a long parse does not block requests for other
            // scenes.
            result = xmlSceneLoader.getXmlScene(context);
        }
        return result;
    }

    public void reset() {
        // Loaders already handed out keep working, but later requests create new loaders and parse
        // again.
        synchronized (this) {
            mXMLCache.clear();
        }
    }
}
