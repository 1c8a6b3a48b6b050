/*
 * Checks FaceSDK initialization and teardown: loading the core, rejecting a licence, stopping on a
 * missing resource asset, and writing the log file. Before each test the global lifecycle is
 * deinitialized and the singleton is cleared, so FaceSDK.Instance() builds a fresh SDK and nothing
 * carries over between tests. The initialize helper resets success and error, then stores what the
 * completion callback reports.
 */
package com.ralnevio.facesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.content.res.Resources;

import com.ralnevio.facesdk.api.SdkLifecycle;
import com.ralnevio.facesdk.configuration.InitializationConfiguration;
import com.ralnevio.facesdk.enums.InitErrorCode;
import com.ralnevio.facesdk.exception.InitException;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InitializationTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Written by the completion callbacks and read right after each call returns.
     */
    private boolean success;
    private InitException error;

    @Before
    public void newSdk() {
        // Shared lifecycle state is torn down first, then the singleton is dropped so the next
        // Instance() call creates a new one.
        SdkLifecycle.deinitialize();
        FaceSDK.instance = null;
    }

    private void initialize(Context context, InitializationConfiguration configuration) {
        // The outcome is reset before each call; if the callback never runs, success stays true
        // and error stays null.
        success = true;
        error = null;
        FaceSDK.Instance().initialize(context, configuration, (ok, e) -> {
            success = ok;
            error = e;
        });
    }

    @Test
    public void initializeLoadsTheCoreAndDeinitializeFreesIt() throws Exception {
        FaceSDK sdk = FaceSDK.Instance();
        // The assertions follow the call directly, so the callback must have run by the time init
        // returns.
        sdk.init(context, (ok, e) -> {
            success = ok;
            error = e;
        });
        assertTrue(success);
        assertNull(error);
        assertTrue(sdk.isInitialized());
        int assetSize = context.getAssets().open("Regula/faceSdkResource.dat").available();
        // The core mode string must include the resource asset's byte count, read here with
        // available() on the asset stream.
        assertEquals("stand-in, resource of " + assetSize + " bytes", sdk.getVersion().getCoreMode());

        // The first deinitialize returns true and clears the version; a second deinit finds
        // nothing loaded and returns false.
        assertTrue(sdk.deinitialize());
        assertFalse(sdk.isInitialized());
        assertNull(sdk.getVersion());
        assertFalse(sdk.deinit());
    }

    @Test
    public void theLicenceCheckStaysInForce() {
        // A null configuration fails with LICENSE_IS_NULL before any licence check runs.
        initialize(context, null);
        assertEquals(InitErrorCode.LICENSE_IS_NULL, error.getErrorCode());

        // Arbitrary licence bytes fail with BAD_LICENSE and a fixed cause message, and both the
        // SDK and SdkLifecycle must stay uninitialized.
        initialize(context, new InitializationConfiguration("any licence".getBytes()));
        assertFalse(success);
        assertEquals(InitErrorCode.BAD_LICENSE, error.getErrorCode());
        assertEquals("The licence was not accepted", error.getCause().getMessage());
        assertFalse(FaceSDK.Instance().isInitialized());
        assertFalse(SdkLifecycle.initialized);
    }

    @Test
    public void aMissingResourceStopsInitialization() {
        // The wrapper swaps in the system assets, which do not hold the SDK's resource file, so
        // initialization must report RESOURCE_DAT_ABSENT.
        Context withoutAsset = new ContextWrapper(context) {
            @Override
            public AssetManager getAssets() {
                return Resources.getSystem().getAssets();
            }
        };
        FaceSDK.Instance().initialize(withoutAsset, (ok, e) -> {
            success = ok;
            error = e;
        });
        assertFalse(success);
        assertEquals(InitErrorCode.RESOURCE_DAT_ABSENT, error.getErrorCode());
        assertFalse(FaceSDK.Instance().isInitialized());
    }

    @Test
    public void logsAreSavedToTheFolderWhenAsked() throws Exception {
        File folder = new File(context.getCacheDir(), "logs");
        FaceSDK sdk = FaceSDK.Instance();
        sdk.setLogs(true);
        sdk.setLogsFolder(folder.getPath());
        sdk.initialize(context, (ok, e) -> { });
        // Logging plus a folder is not enough on its own: the file appears only after
        // setSaveLogs(true).
        assertFalse(new File(folder, "facesdk.log").exists());

        sdk.setSaveLogs(true);
        // Deinitializing with saving on writes the log file, which must contain the deinit result
        // line.
        sdk.deinitialize();
        String log = new String(Files.readAllBytes(new File(folder, "facesdk.log").toPath()));
        assertTrue(log, log.contains("Deinit result"));
    }
}
