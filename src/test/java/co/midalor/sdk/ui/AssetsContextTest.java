/*
 * Writes files into the skin folder through SceneFiles and checks which one RaveAssetsContext
 * picks. Locale folders, device folders and orientation suffixes rank from least to most specific,
 * and the skin comes ahead of the packaged assets. Images are scaled from their @2x size to the
 * device density. Strings are merged across files, with a missing key falling back to itself.
 * setUp builds a new assets context through SceneFiles before each test and takes the instance
 * from RaveAssetsContext.getInstance.
 */
package co.midalor.sdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import co.midalor.sdk.RaveAssetsContext;
import co.midalor.xmlscene.util.XMLSceneUtils;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * A localised, skinned asset resolved by RaveAssetsContext, the skin folder searched before the
 * packaged assets (resources/default/... in src/main/assets). Robolectric's device: en_US, a phone in
 * portrait, density 1.
 */
@RunWith(RobolectricTestRunner.class)
public class AssetsContextTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private RaveAssetsContext assets;

    @Before
    public void setUp() throws Exception {
        SceneFiles.newAssetsContext();
        assets = RaveAssetsContext.getInstance();
    }

    /**
     * Reads the whole chosen file as UTF-8; try-with-resources closes the stream.
     */
    private String file(String name) throws Exception {
        try (InputStream in = assets.getFile(context, name)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void theMostSpecificFolderAndSuffixWinAndTheSkinComesBeforeTheAssets() throws Exception {
        SceneFiles.write(context, "resources/default/Note.css", "default");
        SceneFiles.write(context, "resources/en/Note.css", "en");
        SceneFiles.write(context, "resources/en_us/Phone/Note_portrait.css", "en_us phone portrait");
        SceneFiles.write(context, "resources/default/Other.css", "default");
        SceneFiles.write(context, "resources/en/Other.css", "en");
        SceneFiles.write(context, "resources/default/Pad/Other.css", "pad");
        SceneFiles.write(context, "resources/default/LoginScene.css", "skin");

        // On this en_US phone in portrait, en_us/Phone/Note_portrait.css is the most specific
        // match, so it beats both en and default.
        assertEquals("en_us phone portrait", file("Note.css"));
        // For Other.css, en beats default, and the Pad folder is passed over on a phone.
        assertEquals("en", file("Other.css"));
        // The skin's own LoginScene.css is expected, ahead of any packaged asset of that name.
        assertEquals("skin", file("LoginScene.css"));
        // not in the skin: the packaged asset
        assertTrue(file("ModalWindowWidget.css").contains("{"));
        assertEquals(320, XMLSceneUtils.fixedScaleHeight);
    }

    @Test
    @Config(qualifiers = "w960dp-h600dp-land")
    public void aTabletInLandscapeReadsThePadFolderAndTheLandscapeSuffix() throws Exception {
        SceneFiles.write(context, "resources/default/Note.css", "default");
        SceneFiles.write(context, "resources/default/Phone/Note_landscape.css", "phone");
        SceneFiles.write(context, "resources/default/Pad/Note_portrait.css", "pad portrait");
        SceneFiles.write(context, "resources/default/Pad/Note_landscape.css", "pad landscape");

        // Pad with the landscape suffix wins over Pad portrait, Phone landscape and the plain
        // default.
        assertEquals("pad landscape", file("Note.css"));
        assertEquals(768, XMLSceneUtils.fixedScaleHeight);
    }

    @Test
    public void anImageTakesTheOrientationFirstAndIsScaledToTheDeviceDensity() throws Exception {
        SceneFiles.write(context, "resources/default/Images/dot.png", SceneFiles.png(10, 10, Color.RED));
        // The portrait @2x file is chosen over the plain one. Its 40 px drawn for density 2
        // becomes 40 / 2 = 20 px at density 1.
        SceneFiles.write(context, "resources/default/Images/dot_portrait@2x.png", SceneFiles.png(40, 40, Color.BLUE));

        Bitmap dot = assets.getImage(context, "Images/dot.png");

        assertEquals(20, dot.getWidth());
        assertEquals(20, dot.getHeight());
        // A blue pixel shows the @2x portrait file was read, not the red plain one.
        assertEquals(Color.BLUE, dot.getPixel(5, 5));
    }

    @Test
    public void stringsAreMergedFromTheLeastToTheMostSpecificFileAndAMissingKeyIsTheKey() throws Exception {
        SceneFiles.write(context, "resources/default/strings.json", "{\"Cancel\": \"Abort\", \"Ok\": \"Fine\"}");
        SceneFiles.write(context, "resources/en/strings.json", "{\"Ok\": \"Okay!\"}");

        // "Ok" from en overrides the default file, while "Cancel" exists only in default.
        assertEquals("Okay!", assets.getString(context, "Ok").toString());
        assertEquals("Abort", assets.getString(context, "Cancel").toString());
        // RSNoEmailErrorStr is in neither skin file, so its text comes from the packaged strings.
        assertEquals("Please enter your email address.", assets.getString(context, "RSNoEmailErrorStr").toString());
        // A key found nowhere comes back as the key itself.
        assertEquals("No such key", assets.getString(context, "No such key").toString());
    }
}
