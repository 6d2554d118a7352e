/*
 * Loads CSS files through RaveAssetsContext and parses each into a collection of Qualifiers,
 * keeping one loader per file name. The provider's getCss finds or creates that loader while
 * holding the provider lock. It then releases the lock before the loader does its own synchronized
 * load. Requests for different files can therefore parse in parallel, while requests for the same
 * file wait for each other and share one result. reset forgets every loader, so the next request
 * reads and parses the file again.
 */
package co.midalor.sdk.ui.assets;

import android.content.Context;
import android.text.TextUtils;

import co.midalor.sdk.RaveAssetsContext;
import co.midalor.util.logger.RaveLog;

import com.valrabex.cssengine.CSSParser;
import com.valrabex.cssengine.style.Qualifier;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * <p>Class RaveCssProvider provide and caches collection of Qualifiers from css file.</p>
 *
 * Features:
 * <ul>
 *   <li>css file loaded only once until reset;</li>
 *   <li>requests for the same css file from different threads processed sequentially;</li>
 *</ul>
 */
public class RaveCssProvider {

    /**
     * Holds the parse result for a single file; its own monitor serializes loads of that file
     * without blocking the provider.
     */
    private static final class RaveCssLoader {

        private static final String TAG = RaveCssLoader.class.getSimpleName();

        private final RaveAssetsContext mContext;

        private final String mFileName;

        /**
         * Null until a load succeeds; because getCss tests for null, a missing or unparsable file
         * is read again on every request.
         */
        private Collection<Qualifier> mQualifiers;

        public RaveCssLoader(final RaveAssetsContext context, final String fileName) {
            mContext = context;
            mFileName = fileName;
        }

        /**
         * A null context returns null without loading or touching the cache; otherwise the first
         * call parses and later calls return the same collection.
         */
        public synchronized Collection<Qualifier> getCss(final Context context) {
            Collection<Qualifier> result = null;
            if (context != null) {
                RaveLog.d(TAG, "getCss: request css for path: \"" + mFileName + "\"");
                if (mQualifiers == null) {
                    RaveLog.d(TAG, "getCss: load css for path: \"" + mFileName + "\"");
                    mQualifiers = loadCss(context);
                } else {
                    RaveLog.d(TAG, "getCss: reuse cached css for path: \"" + mFileName + "\"");
                }
                RaveLog.d(TAG, "getCss: provide css for path: \"" + mFileName + "\"");
                result = mQualifiers;
            }
            return result;
        }

        private Collection<Qualifier> loadCss(Context context) {
            Collection<Qualifier> result = null;
            // getFile may return null, in which case no parse is attempted and the result stays
            // null.
            final InputStream is = mContext.getFile(context, mFileName);
            if (is != null) {
                try {
                    result = CSSParser.parseStream(is);
                } catch (final Exception exception) {
                    // unparsable css is treated as missing
                    RaveLog.d(TAG, "loadCss: failed to load css for path: \"" + mFileName + "\"", exception);
                } finally {
                    // Closing happens in finally, so the stream is released whether parsing
                    // succeeded or threw; a failed close is only logged.
                    try {
                        is.close();
                    } catch (final IOException e) {
                        RaveLog.d(TAG, e.getMessage(), e);
                    }
                }
            }
            return result;
        }
    }

    private final RaveAssetsContext mContext;

    private final Map<String, RaveCssLoader> mCssCache;

    public RaveCssProvider(RaveAssetsContext context) {
        mContext = context;
        mCssCache = new HashMap<String, RaveCssLoader>();
    }

    public Collection<Qualifier> getCss(final Context context, final String fileName) {
        Collection<Qualifier> result = null;
        if (context != null && !TextUtils.isEmpty(fileName)) {
            RaveCssLoader cssLoader;
            // The lock covers just the lookup and insert, so two threads asking for one name
            // always get the same loader instance.
            synchronized (this) {
                cssLoader = mCssCache.get(fileName);
                if (cssLoader == null) {
                    cssLoader = new RaveCssLoader(mContext, fileName);
                    mCssCache.put(fileName, cssLoader);
                }
            }
            // Called outside the provider lock so a slow parse of one file does not block lookups
            // for other files.
            result = cssLoader.getCss(context);
        }
        return result;
    }

    public void reset() {
        // Threads that fetched a loader before the clear still finish with it, but its result is
        // not reused by later requests.
        synchronized (this) {
            mCssCache.clear();
        }
    }
}
