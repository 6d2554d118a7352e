package co.midalor.sdk;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import co.midalor.sdk.internal.Constants;
import co.midalor.sdk.internal.util.Files;
import co.midalor.sdk.ui.assets.RaveCssProvider;
import co.midalor.sdk.ui.assets.RaveImageProvider;
import co.midalor.sdk.ui.assets.RaveXmlSceneProvider;
import co.midalor.util.logger.RaveLog;
import co.midalor.xmlscene.IAssetsContext;
import co.midalor.xmlscene.util.XMLSceneUtils;
import co.midalor.xmlscene.view.XMLSceneViewBuilder;

import com.valrabex.cssengine.CSSAssetsContext;
import com.valrabex.cssengine.CSSEngine;
import com.valrabex.cssengine.style.Qualifier;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementation of the assets context.
 *
 */
public class RaveAssetsContext implements IAssetsContext, CSSAssetsContext {
	private static final String TAG = "RaveAssetsContext";

    private static volatile RaveAssetsContext instance;

    private static final String phonePath = "Phone" + File.separator;
    private static final String tabletPath = "Pad" + File.separator;
    private static final String fontsPath = "Fonts" + File.separator;
    private static final String ASSETS_ROOT_FOLDER = "resources" + File.separator;
    private static final String ASSETS_DEFAULT_FOLDER = ASSETS_ROOT_FOLDER + "default" + File.separator;
    private static final String xmlExtension = ".xml";

	private static final String landscape = "landscape";
	private static final String portrait = "portrait";

    private static final String stringsFileName = "strings.json";

    /**
     * Delimiter between the file name and the orientation value for images.
     */
    private static final String orientationIndentificatorDelimiter = "_";

    // Extensions for specific resources
    private static final String ninePngExtension = ".9.png";
    private static final String pngExtension = ".png";
    private static final String cssExtension = ".css";
    private static final String jsonExtension = ".json";
    private static final String ttfExtension = ".ttf";

    /**
     * The supported extensions for the files that can be loaded through RaveAssetsContext.
     */
    private static final List<String> supportedExtensions = Arrays.asList(pngExtension,
            ninePngExtension, xmlExtension, cssExtension, jsonExtension, ttfExtension);

    /**
     * Lock object used for SingleTone synchronization.
     */
    private static final Object syncObject = new Object();

    /**
     * The minimal width or height of the device in inches to show as tablet.
     */
    private static final float MIN_DISPLAY_HEIGHT_INCHES_FOR_TABLET_UI = 3f;
    private static final String LOCALE_COUNTRY_CODE_SEPARATOR = "_";

    private HashMap<CharSequence, String> stringsMap;
    private Locale locale;

    private static final String FONTS_DIR = "Fonts/";
    private static final String IMAGE_SCALE_PATTERN = "@%dx";
    private static final int IMAGE_SCALE_MAX_VALUE = 2;

    /**
     * Cached image scales: from the device density (truncated and clamped to 1..IMAGE_SCALE_MAX_VALUE)
     * up to IMAGE_SCALE_MAX_VALUE, then the lower ones down to 1.
     */
    private static ArrayList<ScaleInfo> possibleScaleList;
    /**
     * Caches the suffixes based on file extension.
     *
     * @key file extension
     * @value list of SuffixInfo
     */
    private final HashMap<String, ArrayList<SuffixInfo>> possibleFileSuffixListByExtensionHash
            = new HashMap<String, ArrayList<SuffixInfo>>(supportedExtensions.size());
    /**
     * The orientation of the screen. Expected values: <code>Configuration#ORIENTATION_LANDSCAPE</code>,
     * <code>Configuration#ORIENTATION_PORTRAIT</code>.
     *
     * @see android.content.res.Configuration#orientation
     */
    private int orientation = -1;
    /**
     * The unzipped and installed bundle path in the app's directory.
     */
    private String unzippedSkinFolderPath;
    /**
     * The content provider for images resources
     */
    private final RaveImageProvider mImageProvider;
    /**
     * The content provider for xml resources
     */
    private final RaveXmlSceneProvider mXmlSceneProvider;
    /**
     * The content provider for css resources
     */
    private final RaveCssProvider mCssProvider;

    /**
     * Contains possible URL path prefixes by subdirectory.
     */
    private HashMap<String, ArrayList<String>> possiblePathLists;

    /**
	 * Private constructor.
	 */
	private RaveAssetsContext() {
        mImageProvider = new RaveImageProvider(this);
        mXmlSceneProvider = new RaveXmlSceneProvider(this);
        mCssProvider = new RaveCssProvider(this);
        possiblePathLists = new HashMap<String, ArrayList<String>>();
	}

    /**
     * Path lists are cached per subdirectory, with null treated as "". They are built with the
     * current locale, so updateConfig must have set it first, and resetCachedResources must clear
     * them when the locale changes.
     */
    private ArrayList<String> getPossiblePathList(Context context, String subDir) {
        if (subDir == null) {
            subDir = "";
        }
        ArrayList<String> result = possiblePathLists.get(subDir);
        if (result == null) {
            result = createNewPossiblePathList(context, locale, subDir);
            possiblePathLists.put(subDir, result);
        }
        return result;
    }

    /**
     * Candidate folders run from most to least specific. For locale en_US on a phone with subDir
     * "Fonts/": resources/en_us/Phone/Fonts/, resources/en_us/Fonts/, resources/en/Phone/Fonts/,
     * resources/en/Fonts/, resources/default/Phone/Fonts/, resources/default/Fonts/. Lookups stop
     * at the first hit, so this order decides which override wins.
     */
    private static ArrayList<String> createNewPossiblePathList(Context context,
                                                               Locale locale, String subDir) {
        if (subDir == null) {
            subDir = "";
        }
        final String devicePath = getDevicePath(context);
        final String localeShortPath = ASSETS_ROOT_FOLDER + locale.getLanguage().toLowerCase() + File.separator;
        final String localeFullPath = ASSETS_ROOT_FOLDER + locale.getLanguage().toLowerCase()
                + LOCALE_COUNTRY_CODE_SEPARATOR + locale.getCountry().toLowerCase() + File.separator;

        ArrayList<String> result = new ArrayList<String>();

        result.add(localeFullPath + devicePath + subDir);
        result.add(localeFullPath + subDir);

        result.add(localeShortPath + devicePath + subDir);
        result.add(localeShortPath + subDir);

        result.add(ASSETS_DEFAULT_FOLDER + devicePath + subDir);
        result.add(ASSETS_DEFAULT_FOLDER + subDir);
        return result;
    }

    /**
     * Phone if the shorter screen side is below 3.0", tablet otherwise.
     * Also sets the scene scaling for the chosen device type.
     * @param context
     * @return the device specific folder
     */
    private static String getDevicePath(Context context) {
        final DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        final float widthInches = displayMetrics.widthPixels / displayMetrics.xdpi;
        final float heightInches = displayMetrics.heightPixels / displayMetrics.ydpi;

        final float sizeInches = Math.min(widthInches, heightInches);

        final String result;
        if (sizeInches < MIN_DISPLAY_HEIGHT_INCHES_FOR_TABLET_UI) {
            // it is a phone
            result = phonePath;
            XMLSceneUtils.fixedScaleHeight = 320;
            XMLSceneUtils.textScaleHeight = 1.0F;
            CSSEngine.fixedScaleHeight = 320;
            CSSEngine.textScaleHeight = 1.0F;
        } else {
            // it is a tablet
            result = tabletPath;
            XMLSceneUtils.fixedScaleHeight = 768;
            XMLSceneUtils.textScaleHeight = 0.98F;
            CSSEngine.fixedScaleHeight = 768;
            CSSEngine.textScaleHeight = 0.98F;
        }
        return result;
    }

	/**
	 * Returns the instance of the RaveAssetsContext.
	 *
	 * @return The RaveAssetsContext instance
	 */
	public static RaveAssetsContext getInstance() {
		// Double-checked creation under syncObject, so concurrent first callers get a single
		// instance.
		if (instance == null) {
			synchronized (syncObject) {
				if (instance == null) {
					instance = new RaveAssetsContext();
				}
			}
		}
		return instance;
	}

    /**
     * Every public entry point calls this before lookup. The first call, or any locale or
     * orientation change, drops all cached lists, streams and strings, because those depend on
     * both values. A null context leaves the state unchanged.
     */
    private void updateConfig(Context context) {
        if (context == null) {
            return;
        }
        Configuration config = context.getResources().getConfiguration();
        final int newOrientation = config.orientation;
        final Locale newLocale = config.locale;
        if (locale == null || !locale.equals(newLocale) || orientation != newOrientation) {
            resetCachedResources();
            locale = newLocale;
            orientation = newOrientation;
            // The skin folder path is only set once; later configuration changes keep the first
            // non-null value.
            initUnzippedSkinFolderPath(context);
        }
    }

    /**
     * Clears every per-configuration cache. The static image scale list is not touched, so it
     * keeps the density it was first computed with.
     */
    public void resetCachedResources() {
        if (stringsMap != null) {
            stringsMap.clear();
            stringsMap = null;
        }
        possiblePathLists.clear();
        mImageProvider.reset();
        mXmlSceneProvider.reset();
        mCssProvider.reset();
        possibleFileSuffixListByExtensionHash.clear();
    }

    /**
     * Gets a CSS collection of Qualifier parsed from it.
     *
     * @param context the application context.
     * @param name    the name of the CSS file.
     * @return the parsed qualifiers, null if the context or name is missing.
     */
    @Override
    public Collection<Qualifier> getCss(Context context, String name) {
        final Collection<Qualifier> result;
        if (context == null || TextUtils.isEmpty(name)) {
            result = null;
        } else {
            updateConfig(context);
            result = mCssProvider.getCss(context, name);
        }
        return result;
    }

	/**
	 * Reads the file and returns the stream for accessing as common file.
	 *
     * @param context   the application context.
	 * @param name      the path to the file including sort and extension.
	 * @return the InputStream of the file.
	 */
	@Override
	public InputStream getFile(Context context, String name) {
        InputStream result = null;
        if (context != null && !TextUtils.isEmpty(name)) {
            updateConfig(context);
            final FileLoadingResult fileLoadingResult = getFileInputStream(context, name);
            if (fileLoadingResult != null) {
                result = fileLoadingResult.inputStream;
            }
        }
		return result;
	}

    /**
     * Checks the supported extensions in list order and returns the first suffix that matches.
     * Otherwise it falls back to the generic extension with a leading dot, or "" when the name has
     * none.
     */
    private static String getFileExtension(String name) {
        for (String value : supportedExtensions) {
            if (name.endsWith(value)) {
                return value;
            }
        }
        final String finalExtension = Files.getFileExtension(name);
        return TextUtils.isEmpty(finalExtension) ? "" : ("." + finalExtension);
    }

    /**
     * @param context the application context.
     * @param name
     * @return null if File not found.
     */
    private FileLoadingResult getFileInputStream(Context context, String name) {
        final ArrayList<FileInfo> possibleFiles = getPossibleFiles(context, name, null);
        return loadFile(context, possibleFiles);
    }

    /**
     * The unzipped skin folder is searched before the packaged assets, so a downloaded bundle
     * overrides built-in files of the same relative path.
     */
    private FileLoadingResult loadFile(Context context, ArrayList<FileInfo> possibleFiles) {
        FileLoadingResult result;
        if (hasSkinFolderPath()) {
            result = loadFile(context, possibleFiles, false);
            if (result != null) return result;
        }
        result = loadFile(context, possibleFiles, true);
        return result;
    }

    /**
     * Returns the first candidate that opens, together with the density it was prepared for. The
     * order of possibleFiles is therefore the priority order; null when nothing opens or the list
     * is null.
     */
    private FileLoadingResult loadFile(Context context, ArrayList<FileInfo> possibleFiles, boolean isAsset) {
        FileLoadingResult result = null;
        if (possibleFiles != null) {
            for (FileInfo info : possibleFiles) {
                final InputStream resultStream;
                if (isAsset) {
                    resultStream = getFileFromAssets(context, info.value);
                } else {
                    resultStream = getFileFromUnzippedFolder(context, info.value);
                }
                if (resultStream != null) {
                    result = new FileLoadingResult(resultStream, info.value, info.density, isAsset);
                    break;
                }
            }
        }
        return result;
    }

    private ArrayList<FileInfo> getPossibleFiles(Context context, String name, String subDir) {
        ArrayList<FileInfo> result;

        if (TextUtils.isEmpty(name)) {
            result = null;
        } else {
            final String extension = getFileExtension(name);
            if (!TextUtils.isEmpty(name)) {
                // The extension is stripped so the suffixes can go between the base name and the
                // extension.
                name = name.substring(0, name.length() - extension.length());
            }
            
            ArrayList<String> possiblePaths = getPossiblePathList(context, subDir);
            ArrayList<SuffixInfo> possibleSuffixes = getPossibleFileSuffixList(context, extension);

            final int size = possiblePaths.size() * possibleSuffixes.size();

            result = new ArrayList<FileInfo>(size);
            for (String path : possiblePaths) {
                final StringBuilder builder = new StringBuilder(path.length() + name.length());
                builder.append(path).append(name);
                final String pathAndName = builder.toString();
                for (SuffixInfo suffixInfo : possibleSuffixes) {
                    builder.setLength(0);
                    result.add(new FileInfo(suffixInfo.density, builder.append(pathAndName).append(suffixInfo.value).append(extension).toString()));
                }
            }
        }
        return result;
    }

    /**
     * Gets possible list of suffixes for the file for concrete extension in concrete orientation.
     * (i.e. "_portrait@2x", "_portrait", "@2x", "")
     *
     * @param context
     * @param extension concrete extension
     * @return the suffixes, orientation specific ones first
     */
    private ArrayList<SuffixInfo> getPossibleFileSuffixList(Context context, String extension) {
        // Cached per extension for the current orientation; resetCachedResources clears it when
        // orientation changes. Orientation-specific suffixes always come before the plain ones.
        ArrayList<SuffixInfo> result = possibleFileSuffixListByExtensionHash
                .get(extension);
        if (result == null) {
            result = new ArrayList<SuffixInfo>();
            final String orientationStr = getOrientationStr(orientation);

            final List<ScaleInfo> possibleScaleList = getPossibleScaleList(context, extension);
            // Non-image extensions get an empty scale list, so a single density-1 entry with no
            // "@Nx" makes the suffixes just "_portrait" or "_landscape", then "".
            if (possibleScaleList.size() == 0) {
                possibleScaleList.add(createScale(1));
            }
            addSuffix(result, possibleScaleList, orientationStr);
            addSuffix(result, possibleScaleList, "");

            possibleFileSuffixListByExtensionHash.put(extension, result);
        }
        return result;
    }

    private static void addSuffix(List<SuffixInfo> list,
                                  List<ScaleInfo> scaleList, String orientationStr) {
        for (ScaleInfo info : scaleList) {
            list.add(new SuffixInfo(info.density, orientationStr + info.value));
        }
    }

    private static List<ScaleInfo> getPossibleScaleList(Context context, String extension) {
        List<ScaleInfo> result;
        if (isImage(extension)) {
            result = getPossibleScaleList(context);
        } else {
            result = new ArrayList<ScaleInfo>();
        }
        return result;
    }

    /**
     * Any value other than landscape, including the initial -1, is treated as portrait.
     */
    private static String getOrientationStr(int orientation) {
        return (orientation == Configuration.ORIENTATION_LANDSCAPE)
                ? (orientationIndentificatorDelimiter + landscape)
                : (orientationIndentificatorDelimiter + portrait);
    }

    private static boolean isImage(String extension) {
        return pngExtension.equals(extension) || ninePngExtension.equals(extension);
    }

    /**
     * Computed once per process and kept across resets. Density is truncated and clamped to 1..2;
     * higher scales are preferred, then lower ones. Density 1.5 gives [1, 2] and density 3.0 gives
     * [2, 1].
     */
    private static ArrayList<ScaleInfo> getPossibleScaleList(Context context) {
        ArrayList<ScaleInfo> result;
        if (possibleScaleList != null) {
            result = possibleScaleList;
        } else {
            final float densityFloat = getDeviceDensity(context);
            int deviceDensity = Float.valueOf(densityFloat).intValue();
            if (deviceDensity < 1) {
                deviceDensity = 1;
            }
            if (deviceDensity > IMAGE_SCALE_MAX_VALUE) {
                deviceDensity = IMAGE_SCALE_MAX_VALUE;
            }

            possibleScaleList = new ArrayList<ScaleInfo>();
            for (int density = deviceDensity; density <= IMAGE_SCALE_MAX_VALUE; density++) {
                possibleScaleList.add(createScale(density));
            }
            for (int density = deviceDensity - 1; density > 0; density--) {
                possibleScaleList.add(createScale(density));
            }
            result = possibleScaleList;
        }
        return result;
    }

    private static float getDeviceDensity(Context context) {
        final DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        return displayMetrics.density;
    }

    private static ScaleInfo createScale(int density) {
        final String value;
        if (density < 2) {
            value = "";
        } else {
            value = String.format(IMAGE_SCALE_PATTERN, density);
        }
        return new ScaleInfo(density, value);
    }

    /**
     * Any open failure means the asset is absent, and the result is null.
     */
    private static InputStream getFileFromAssets(Context context, String name) {
        InputStream result = null;
        try {
            result = context.getAssets().open(name);
        } catch (FileNotFoundException e) {
            result = null;
        } catch (IOException e) {
            result = null;
        }
        return result;
    }

    /**
     * Relative names are appended directly to the skin path, which initUnzippedSkinFolderPath ends
     * with a separator. A missing file gives null.
     */
    private InputStream getFileFromUnzippedFolder(Context context, String name) {
        final File file = new File(unzippedSkinFolderPath + name);
        InputStream result = null;
        if(file.exists()) {
            try {
                result = new FileInputStream(file);
            } catch (FileNotFoundException e) {
                RaveLog.e(TAG, "File Not Found in downloaded bundle" + e.getMessage());
                result = null;
            }
        }
        return result;
    }

    private void initUnzippedSkinFolderPath(Context context) {
        if (unzippedSkinFolderPath == null) {
            final String skinDirPath = Constants.getSkinDefaultDirectoryPath(context);
            if (skinDirPath != null) {
                unzippedSkinFolderPath = skinDirPath + File.separator;
            }
        }
    }

    private boolean hasSkinFolderPath() {
        return unzippedSkinFolderPath != null;
    }

	/**
	 * Reads the image resources and returns the Bitmap.
	 *
     * @param context   the application context.
	 * @param name      the path to the image including sort and extension.
	 * @return the corresponding Bitmap to the given image name. Null if the bitmap can not be found.
	 */
	@Override
	public Bitmap getImage(Context context, String name) {
        final Bitmap result;
        if (context == null || TextUtils.isEmpty(name)) {
            result = null;
        } else {
            updateConfig(context);
            result = mImageProvider.getImage(context, name);
        }
		return result;
	}

    public Bitmap loadImage(Context context, String name) {
        final Bitmap result = null;
        if (context == null || TextUtils.isEmpty(name)) {
            return result;
        } else {
            final FileLoadingResult fileLoadingResult = getFileInputStream(context, name);
            if (fileLoadingResult == null || fileLoadingResult.inputStream == null) {
                return null;
            }
            final Bitmap tmpBitmap = BitmapFactory.decodeStream(fileLoadingResult.inputStream);
            closeStream(fileLoadingResult.inputStream);
            if (tmpBitmap == null) {
                return null;
            }
            final float deviceDensity = getDeviceDensity(context);
            if (fileLoadingResult.density != deviceDensity) {
                final float density = deviceDensity / fileLoadingResult.density;
                int width = Float.valueOf(tmpBitmap.getWidth() * density).intValue();
                int height = Float.valueOf(tmpBitmap.getHeight() * density).intValue();
                if (width < 1) {
                    width = 1;
                }
                if (height < 1) {
                    height = 1;
                }
                try {
                    return Bitmap.createScaledBitmap(tmpBitmap, width, height, true);
                } catch (Exception e) {
                    RaveLog.e(TAG, e.getMessage(), e);
                    return null;
                }
            } else {
                return tmpBitmap;
            }
        }
    }

	/**
	 * Reads the string associated with the key.
	 *
     * @param context the application context.
	 * @param key The key of the string to read
	 * @return The string associated with the given key. The key itself if the string can not be found.
	 */
	@Override
	public CharSequence getString(Context context, CharSequence key) {
        // Missing keys fall back to the key itself, so the UI shows the key rather than nothing.
        // An empty key or null context also returns the key unchanged.
        final CharSequence result;
        if (context == null || TextUtils.isEmpty(key)) {
            result = key;
        } else {
            updateConfig(context);
            // The map is loaded lazily and rebuilt after each config reset, because
            // resetCachedResources sets it back to null.
            if (stringsMap == null) {
                loadStringsMap(context);
            }
            final String value = stringsMap.get(key);
            result = (value != null) ? value : key;
        }
        return result;
	}

    /**
     * Get rave:font from the requested path
     *
     * @param name the name of the font to use.
     *
     * @return the Typeface with the given name, or the default one with the given style if it is not found.
     */
    @Override
    public Typeface getFont(Context context, String name, int style) {
        // The name is normalised before lookup, so "open sans-bold" is searched as "Open
        // Sans-Bold". The skin is tried before assets, and any runtime failure falls back to the
        // default family with the requested style. A null or empty name returns null.
        final Typeface result;
        if (context == null || TextUtils.isEmpty(name)) {
            result = null;
        } else {
            updateConfig(context);
            Typeface typeface = null;

            // Capitalizes the first letter of each word of the font name.
            final char[] chars = name.toCharArray();
            final int length = chars.length;
            for (int i = 0; i < length; i++) {
                if (i == 0 || chars[i - 1] == ' ' || chars[i - 1] == '-') {
                    chars[i] = Character.toUpperCase(chars[i]);
                }
            }
            name = new String(chars);

            try {
                // The font name goes through the same locale and device candidate list, with
                // ".ttf" appended after the candidate names.
                String bundleFontPath = findResourceInSkin(context, name, ttfExtension, FONTS_DIR);

                if (bundleFontPath != null) {
                    typeface = Typeface.createFromFile(bundleFontPath);
                }

                if (typeface == null) {
                    String fontPath = findResourceInAssets(context, name, ttfExtension, FONTS_DIR);
                    if (fontPath != null) {
                        typeface = Typeface.createFromAsset(context.getAssets(), fontPath);
                    }
                }
            } catch (RuntimeException re) {
                // falls back to the default system font below
            }

            if (typeface == null) {
                result = Typeface.create((Typeface) null, style);
            } else {
                result = Typeface.create(typeface, style);
            }
        }
        return result;
    }




    /**
     * Returns the absolute path of the first candidate that exists in the unzipped skin, or null
     * when there is no skin folder or no match.
     */
    private String findResourceInSkin(Context context, String name, String extension, String subDir) {
        String result = null;

        List<FileInfo> possiblePaths = getPossibleFiles(context, name, subDir);
        if (hasSkinFolderPath()) {
            for(FileInfo possiblePath : possiblePaths) {
                final File file = new File(unzippedSkinFolderPath + possiblePath.value + extension);
                if (file.exists()) {
                    result = file.getAbsolutePath();
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Opens each candidate only to test whether it exists, closing it at once. Returns the
     * relative asset path that Typeface.createFromAsset expects.
     */
    private String findResourceInAssets(Context context, String name, String extension, String subDir) {
        String bundleFontPath = null;

        final List<FileInfo> possiblePaths = getPossibleFiles(context, name, subDir);
        for(FileInfo possiblePath : possiblePaths) {
            try {
                InputStream inputStream = context.getAssets().open(possiblePath.value + extension);
                inputStream.close();
                bundleFontPath = possiblePath.value + extension;
                break;
            } catch (FileNotFoundException e) {
                bundleFontPath = null;
            } catch (IOException e) {
                bundleFontPath = null;
            }
        }
        return bundleFontPath;
    }

	/**
	 * Reads the xml of the scene and parses it.
	 *
     * @param context the application context.
	 * @param name      the path to the xml including extension.
	 * @return the corresponding XMLSceneViewBuilder to the given scene name. Null if the xml can not be found.
	 */
	@Override
	public XMLSceneViewBuilder getXmlScene(Context context, String name) {
        final XMLSceneViewBuilder result;
        if (context == null || TextUtils.isEmpty(name)) {
            result = null;
        } else {
            updateConfig(context);

            result = mXmlSceneProvider.getXmlScene(context, name);
        }
		return result;
	}

    /**
     * Both loops walk candidates from last to first, so default files load first and more specific
     * locale and device files overwrite their keys. The skin pass runs after the assets pass, so
     * skin strings win over packaged ones.
     */
    private void loadStringsMap(Context context) {
        stringsMap = new HashMap<CharSequence, String>();
        final ArrayList<FileInfo> possibleFiles = getPossibleFiles(context, stringsFileName, null);
        InputStream inputStream = null;
        for (int i = possibleFiles.size() - 1; i >= 0; i--) {
            inputStream = getFileFromAssets(context, possibleFiles.get(i).value);
            if (inputStream != null) {
                parseStringsJSON(readStreamToString(inputStream));
                closeStream(inputStream);
            }
        }

        for (int i = possibleFiles.size() - 1; i >= 0; i--) {
            inputStream = null;
            if (hasSkinFolderPath()) {
                inputStream = getFileFromUnzippedFolder(context, possibleFiles.get(i).value);
            }
            if (inputStream != null) {
                parseStringsJSON(readStreamToString(inputStream));
                closeStream(inputStream);
            }
        }

    }


    /**
     * Only string values are kept, and later calls overwrite earlier keys. Malformed JSON is
     * logged, and entries already put by earlier files stay in the map.
     */
    private void parseStringsJSON(String content) {
        JSONObject json;
        try {
            json = new JSONObject(content);
            final Iterator<?> keys = json.keys();
            while(keys.hasNext()) {
                final Object key = keys.next();
                if (key instanceof String) {
                    final Object value = json.get((String) key);
                    if (value instanceof String) {
                        stringsMap.put((String) key, (String) value);
                    }
                }
            }
        } catch (JSONException e) {
            RaveLog.e(TAG, e.getMessage(), e);
        }
    }


    /**
     * Lines are joined without newline characters, which is harmless for JSON between tokens. A
     * read error is logged and the text read so far is returned.
     */
    private static String readStreamToString(InputStream is) {
        final InputStreamReader inputStreamReader = new InputStreamReader(is);
        final BufferedReader reader = new BufferedReader(inputStreamReader);
        StringBuilder result = new StringBuilder();
        try {
            String line;
            while((line = reader.readLine()) != null) {
                result.append(line);
            }
        } catch (IOException ioe) {
            RaveLog.e(TAG, ioe.getMessage(), ioe);
        }
        return result.toString();
    }

    private static void closeStream(InputStream is) {
        try {
            is.close();
        } catch (IOException ioe) {
            RaveLog.e(TAG, ioe.getMessage(), ioe);
        }
    }

    private static final class FileInfo {
        /** density for which the file is prepared */
        private final int density;
        /** value of the file, the path to the file in the context of assets/ or bundle/ directories */
        private final String value;

        private FileInfo(int density, String value) {
            this.density = density;
            this.value = value;
        }

        @Override
        public String toString() {
            return "FileInfo{" +
                    "value='" + value + '\'' +
                    '}';
        }
    }

    private static final class SuffixInfo{
        /** density for which the file is prepared */
        private final int density;

        /** value of the suffix of the file to differentiate density and orientation, i.e. "_portrait@2x", "@2x", "_portrait", ""  */
        private final String value;

        private SuffixInfo(int density, String value) {
            this.density = density;
            this.value = value;
        }
    }

    private static final class ScaleInfo {
        /** density for which the image is prepared */
        private final int density;
        /** value the image scale, i.e. "@2x", "" */
        private final String value;

        private ScaleInfo(int density, String value) {
            this.density = density;
            this.value = value;
        }
    }

    /**
     * Carries the source density so loadImage can scale the bitmap to the device density.
     */
    private static final class FileLoadingResult {
        /** the InputStream of the related file */
        private final InputStream inputStream;
        /** density for which the file is prepared */
        private final int density;
        /** value of the file, the path to the file in the context of assets/ or bundle/ directories */
        private final String fileName;
        /** true if file from assets, false if from unzipped bundle */
        private final boolean isFromAssets;

        private FileLoadingResult(InputStream inputStream, String fileName, int density, boolean isFromAssets) {
            this.inputStream = inputStream;
            this.density = density;
            this.fileName = fileName;
            this.isFromAssets = isFromAssets;
        }
    }
}
