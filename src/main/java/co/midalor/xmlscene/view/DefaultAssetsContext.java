/*
 * Supplies files, images, strings, fonts and XML scenes. Each lookup asks an optional external
 * IAssetsContext first and falls back to the app's own assets and resources when that context is
 * unset or returns null. Scenes have no fallback and come only from the external context. A
 * missing asset in a fallback gives null, or for fonts a default typeface, rather than an
 * exception.
 */
package co.midalor.xmlscene.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;

import co.midalor.xmlscene.BuildConfig;
import co.midalor.xmlscene.IAssetsContext;
import co.midalor.xmlscene.XMLSceneLog;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class DefaultAssetsContext implements IAssetsContext {

    private static final String TAG = "DefaultAssetsContext";

    /**
     * Null until setExternalAssetsContext is called; while it is null, each lookup uses only the
     * defaults and getXmlScene returns null.
     */
    private IAssetsContext externalAssetsContext;

    public void setExternalAssetsContext(final IAssetsContext externalAssetsContext) {
        this.externalAssetsContext = externalAssetsContext;
    }

    @Override
    public InputStream getFile(final Context context, final String fileName) {
        InputStream out = null;
        if (externalAssetsContext != null) {
            out = externalAssetsContext.getFile(context, fileName);
        }
        // A null from the external context, and not only its absence, sends the request on to the
        // app assets.
        if (out == null) {
            out = getDefaultFile(context, fileName);
        }
        return out;
    }

    /**
     * Opens the file by name from the app's asset folder. A missing file or a read error returns
     * null and is logged only in debug builds. The caller owns the returned stream and must close
     * it.
     */
    protected static InputStream getDefaultFile(final Context context, final String fileName) {
        InputStream is = null;
        try {
            is = context.getAssets().open(fileName);
        } catch (final FileNotFoundException e) {
            if (BuildConfig.DEBUG) {
                XMLSceneLog.w(TAG, "File Not Found " + e.getMessage());
            }
        } catch (final IOException e) {
            if (BuildConfig.DEBUG) {
                XMLSceneLog.w(TAG, "IOException " + e.getMessage());
            }
        }
        return is;
    }

    /**
     * An external getImage that returns null does not end the search: the fallback then tries the
     * external getFile and the app assets in turn.
     */
    @Override
    public Bitmap getImage(final Context context, final String imageName) {
        Bitmap out = null;
        if (externalAssetsContext != null) {
            out = externalAssetsContext.getImage(context, imageName);
        }
        if (out == null) {
            out = getDefaultImage(context, imageName);
        }
        return out;
    }

    /**
     * Goes through getFile, so an external file source also feeds images. The stream is closed
     * here after decoding. A null stream gives a null bitmap.
     */
    protected Bitmap getDefaultImage(final Context context, final String imageName) {
        final InputStream is = getFile(context, imageName);
        try {
            return BitmapFactory.decodeStream(is);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (final IOException ignore) {
                    // nothing more to do once the bitmap is decoded
                }
            }
        }
    }

    @Override
    public CharSequence getString(final Context context, final CharSequence stringKey) {
        CharSequence result = null;
        if (externalAssetsContext != null) {
            result = externalAssetsContext.getString(context, stringKey);
        }
        if (result == null) {
            result = getDefaultString(context, stringKey);
        }
        return result;
    }

    /**
     * Treats the key as the name of a string resource and returns its text, or null when no
     * resource by that name exists.
     */
    private static CharSequence getDefaultString(final Context context, final CharSequence stringKey) {
        final Resources resources = context.getResources();
        final int identifier = getStringResourceIdentifier(stringKey, resources, context);
        // getIdentifier returns 0 for no match, so 0 here means not found.
        return identifier != 0 ? resources.getString(identifier) : null;
    }

    private static int getStringResourceIdentifier(final CharSequence stringKey,
                                                   final Resources resources,
                                                   final Context context) {
        // The app package is searched first, so an app string overrides a system string of the
        // same name. The key must not be null, since toString is called on it.
        int identifier = resources.getIdentifier(
                stringKey.toString(), "string", context.getPackageName());

        // Only on a miss is the framework's "android" package searched, through the system
        // Resources.
        if (identifier == 0) {
            final Resources system = Resources.getSystem();
            if (system != null) {
                identifier = system.getIdentifier(stringKey.toString(), "string", "android");
            }
        }
        return identifier;
    }

    /**
     * The style is passed to the external context as well, and a null from it falls through to the
     * asset font.
     */
    @Override
    public Typeface getFont(final Context context, final String fontPath, final int style) {
        Typeface result = null;
        if (externalAssetsContext != null) {
            result = externalAssetsContext.getFont(context, fontPath, style);
        }
        if (result == null) {
            result = getDefaultFont(context, fontPath, style);
        }
        return result;
    }

    /**
     * Loads the font from the app assets and applies the requested style. If the asset cannot be
     * loaded, the default family with that style is used instead.
     */
    private static Typeface getDefaultFont(final Context context, final String fontPath, final int style) {
        Typeface result = null;
        try {
            result = Typeface.createFromAsset(context.getAssets(),
                    fontPath);
        } catch (final RuntimeException ignore) {
            // missing font asset: fall back to the default typeface
        }
        if (result == null) {
            result = Typeface.create((Typeface) null, style);
        } else {
            // Typeface.create derives a variant of the loaded face with the given style, for
            // example Typeface.BOLD.
            result = Typeface.create(result, style);
        }
        return result;
    }

    /**
     * Unlike the other lookups, there is no default source: without an external context, or when
     * it returns null, the result is null.
     */
    @Override
    public XMLSceneViewBuilder getXmlScene(final Context context, final String viewName) {
        XMLSceneViewBuilder result = null;
        if (externalAssetsContext != null) {
            result = externalAssetsContext.getXmlScene(context, viewName);
        }
        return result;
    }

}
