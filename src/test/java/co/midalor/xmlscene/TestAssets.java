package co.midalor.xmlscene;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;

import co.midalor.xmlscene.util.XMLSceneUtils;
import co.midalor.xmlscene.view.BuildingResult;
import co.midalor.xmlscene.view.XMLSceneViewBuilder;

import java.io.InputStream;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;

/**
 * Assets for the tests: scene files held as strings and parsed with the engine's own
 * XMLSceneParseHandler (as the SDK's scene provider does), images held as bitmaps, and strings
 * answered with their key, as the SDK's assets context does for a missing key.
 */
public class TestAssets implements IAssetsContext {

    private final Map<String, String> scenes = new HashMap<>();
    private final Map<String, Bitmap> images = new HashMap<>();

    public TestAssets scene(String name, String xml) {
        scenes.put(name, xml);
        return this;
    }

    public TestAssets image(String name, Bitmap bitmap) {
        images.put(name, bitmap);
        return this;
    }

    /** Builds the named scene as the engine's entry point does: root without parent. */
    public BuildingResult build(Context context, String name) {
        return new LayoutFactory().createLayout(context, name, this);
    }

    @Override
    public XMLSceneViewBuilder getXmlScene(Context context, String reference) {
        String xml = scenes.get(reference);
        if (xml == null) {
            return null;
        }
        XMLSceneParseHandler handler = new XMLSceneParseHandler(this);
        try {
            SAXParserFactory.newInstance().newSAXParser().parse(new InputSource(new StringReader(xml)), handler);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        XMLSceneViewBuilder result = handler.getParseResult();
        handler.release();
        return result;
    }

    @Override
    public CharSequence getString(Context context, CharSequence reference) {
        return reference;
    }

    @Override
    public Bitmap getImage(Context context, String reference) {
        return images.get(reference);
    }

    @Override
    public Typeface getFont(Context context, String fontName, int style) {
        return null;
    }

    @Override
    public InputStream getFile(Context context, String fileName) {
        return null;
    }

    /** Scene units equal pixels on Robolectric's default 320 px wide mdpi screen. */
    public static void useUnitScale() {
        XMLSceneUtils.fixedScaleHeight = 320;
        XMLSceneUtils.scaleMode = XMLSceneUtils.ScaleMode.FIXED;
    }

    public static void resetScale() {
        XMLSceneUtils.fixedScaleHeight = 0;
    }
}
