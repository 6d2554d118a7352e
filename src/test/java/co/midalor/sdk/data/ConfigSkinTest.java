package co.midalor.sdk.data;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import co.midalor.sdk.MidaLor;
import co.midalor.sdk.RaveTestSdk;
import co.midalor.sdk.RaveAssetsContext;
import co.midalor.sdk.service.RaveSkinUnzippingService;
import co.midalor.sdk.ui.SceneFiles;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;
import org.robolectric.Robolectric;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The app config fetched at start names a skin bundle; it is downloaded from the stand-in,
 * unzipped by the SDK's service, and its files are then found by the assets context.
 */
public class ConfigSkinTest extends DataTestBase {

    @Rule
    public TestName name = new TestName();

    @Override
    protected void beforeInit() throws Exception {
        SceneFiles.newAssetsContext();

        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        ZipOutputStream out = new ZipOutputStream(zip);
        // as most zip tools write it: the folders before the files in them (some write the files only)
        if (!name.getMethodName().equals("aSkinZipWithoutFolderEntriesIsInstalledToo")) {
            out.putNextEntry(new ZipEntry("resources/"));
            out.putNextEntry(new ZipEntry("resources/default/"));
        }
        out.putNextEntry(new ZipEntry("resources/default/strings.json"));
        out.write("{\"skin_probe\":\"from the skin\"}".getBytes(StandardCharsets.UTF_8));
        out.closeEntry();
        out.close();
        data.uploadSkinBundle(APP_ID, "autumn", "2", zip.toByteArray());
    }

    @Test
    public void skinBundleIsDownloadedAndInstalled() throws Exception {
        assertEquals("autumn", MidaLor.getManager().getConfigManager().getApplicationConfig().getConfigBundle().getName());

        // the download's broadcast starts the unzipping service, which the test then runs
        final Intent[] started = new Intent[1];
        RaveTestSdk.await(() -> {
            started[0] = shadowOf(app).getNextStartedService();
            return started[0] != null;
        });
        assertEquals(RaveSkinUnzippingService.class.getName(), started[0].getComponent().getClassName());
        RaveSkinUnzippingService service = Robolectric.buildService(RaveSkinUnzippingService.class, started[0])
                .create().startCommand(0, 1).get();

        // the service stops itself once the unzipping task has written every file
        RaveTestSdk.await(() -> shadowOf(service).isStoppedBySelf());
        assertEquals("from the skin", RaveAssetsContext.getInstance().getString(app, "skin_probe").toString());
    }

    @Test
    public void aSkinZipWithoutFolderEntriesIsInstalledToo() throws Exception {
        skinBundleIsDownloadedAndInstalled();
    }
}
