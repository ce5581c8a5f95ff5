/*
 * Robolectric tests for LFv2Module's JS calls Camera_UP and Face_UP, run against scan and liveness
 * screens that read their camera frame from files named in system properties, and against the
 * local OCR server. setUp writes a portrait-side and an emblem-side card as JPEG files, points
 * camera.frame and camera.frame.emblem at them and attaches a module to a fresh activity. tearDown
 * stops the server and clears those properties. Each test sets permissions and calls the module
 * with a callback that stores its answer in reply. It then runs the started scan screen or idles
 * the looper, and checks the reply or the permission flow.
 */
package com.example.athree_LFv2;

import static com.example.athree_LFv2.LFv2Example.attach;
import static com.example.athree_LFv2.LFv2Example.callback;
import static com.example.athree_LFv2.LFv2Example.idleUntil;
import static com.example.athree_LFv2.LFv2Example.runStartedScreen;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.util.Base64;

import cn.welvarex.ocr.CardFrames;
import cn.welvarex.utils.LFBitmapUtils;
import cn.welvarex.utils.LoadingDialog;

import com.alibaba.fastjson.JSONObject;
import com.welvarex.idcard.IDCardActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class LFv2ModuleTest {

    /**
     * The order matters: the grant arrays passed to onRequestPermissionsResult follow it, camera
     * first and storage second.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private CardFrames.Server server;
    private Activity page;
    private LFv2Module module;
    private byte[] frame;
    /**
     * A one-element array lets the callback store the module's answer. It stays null until the
     * module replies, which the idle loops wait on.
     */
    private final JSONObject[] reply = new JSONObject[1];

    @Before
    public void setUp() throws Exception {
        server = new CardFrames.Server();
        File file = File.createTempFile("frame", ".jpg");
        file.deleteOnExit();
        // The encoded bytes are kept so the face reply's image can be compared byte for byte.
        frame = LFBitmapUtils.getBytesByBitmap(CardFrames.card(1));
        Files.write(file.toPath(), frame);
        // The scan screen tries camera.frame.portrait first and falls back to this file, so the
        // portrait side and the liveness screen both read this frame.
        System.setProperty("camera.frame", file.getPath());
        File emblem = File.createTempFile("emblem", ".jpg");
        emblem.deleteOnExit();
        Files.write(emblem.toPath(), LFBitmapUtils.getBytesByBitmap(CardFrames.card(0)));
        System.setProperty("camera.frame.emblem", emblem.getPath());
        page = Robolectric.buildActivity(Activity.class).setup().get();
        module = attach(page);
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("camera.frame");
        System.clearProperty("camera.frame.emblem");
    }

    /**
     * Type chooses the card side ("Front" or "Back"). An empty key is used to make the scan fail.
     */
    private void cameraUp(String type, String key) {
        JSONObject data = new JSONObject();
        data.put("token", "t");
        data.put("type", type);
        data.put("key", key);
        data.put("secret", "secret");
        module.Camera_UP(data, callback(reply));
    }

    @Test
    public void cameraUpFrontRepliesWithThePortraitSidesFieldsAndImages() {
        // The server answers with code 1000. The module is expected to reply with code 1, copy the
        // info fields, add the two images as long Base64 strings, leave out faceImage and never
        // write the name to the log.
        server.reply = "{\"code\":1000,\"data\":{\"side\":\"back\",\"validity\":{\"name\":true},\"info\":{\"name\":\"李四\",\"number\":\"440101199001011234\"}}}";
        shadowOf(page.getApplication()).grantPermissions(PERMISSIONS);
        cameraUp("Front", "key");
        // Front is expected to start the scan screen with recognizeMode 1 (portrait side); Back
        // uses 0 (emblem side).
        assertEquals(1, shadowOf(page).peekNextStartedActivityForResult().intent.getIntExtra("com.welvarex.idcard.recognizeMode", -1));
        runStartedScreen(page, module);

        assertEquals(1, (int) reply[0].getInteger("code"));
        assertEquals("李四", reply[0].getJSONObject("info").getString("name"));
        assertEquals("440101199001011234", reply[0].getJSONObject("info").getString("number"));
        // The length check only proves that a non-trivial encoded image is present, not what it
        // shows.
        assertTrue(reply[0].getString("cameraApertureFrontImage").length() > 1000);
        assertTrue(reply[0].getString("standardImage").length() > 1000);
        assertFalse(reply[0].containsKey("faceImage"));
        // Every log line is scanned so the personal name from the OCR reply never reaches the log.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg.contains("李四"));
        }
    }

    @Test
    public void cameraUpBackRepliesWithTheEmblemSidesFieldsAndImages() {
        server.reply = "{\"code\":1000,\"data\":{\"side\":\"front\",\"validity\":{\"authority\":true},\"info\":{\"authority\":\"某市公安局\",\"timelimit\":\"2020.01.01-2040.01.01\"}}}";
        shadowOf(page.getApplication()).grantPermissions(PERMISSIONS);
        cameraUp("Back", "key");
        assertEquals(0, shadowOf(page).peekNextStartedActivityForResult().intent.getIntExtra("com.welvarex.idcard.recognizeMode", -1));
        runStartedScreen(page, module);

        assertEquals(1, (int) reply[0].getInteger("code"));
        assertEquals("某市公安局", reply[0].getJSONObject("info").getString("authority"));
        assertTrue(reply[0].getString("cameraApertureBackImage").length() > 1000);
        assertTrue(reply[0].getString("standardImage").length() > 1000);
    }

    @Test
    public void faceUpRepliesWithTheFirstFrameAndHidesTheLoadingDialog() {
        shadowOf(page.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        JSONObject data = new JSONObject();
        data.put("token", "t");
        module.Face_UP(data, callback(reply));
        // The loading dialog is expected to be up right after the call, before the liveness result
        // arrives from its background thread.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof LoadingDialog && loading.isShowing());
        idleUntil(() -> reply[0] != null);

        assertEquals(1000, (int) reply[0].getInteger("code"));
        // Unlike the card call, Face_UP passes code 1000 through and returns the first captured
        // frame, Base64-encoded, unchanged.
        assertArrayEquals(frame, Base64.decode(reply[0].getString("image"), Base64.DEFAULT));
        assertFalse(loading.isShowing());
    }

    @Test
    public void permissionRequestsResumeWhenGrantedAndToastWhenDenied() {
        cameraUp("Front", "key");
        // Without permissions, Camera_UP is expected to ask for them with request code 111 and
        // start nothing yet.
        assertEquals(111, shadowOf(page).getLastRequestedPermission().requestCode);
        // This drains any pending start so the next assertion can prove nothing else was queued.
        shadowOf(page).getNextStartedActivityForResult();
        assertNull(shadowOf(page).peekNextStartedActivityForResult());
        // Storage is denied here, yet the scan screen is expected to start with request code 101,
        // so only the camera grant matters.
        module.onRequestPermissionsResult(111, PERMISSIONS, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        ShadowActivity.IntentForResult started = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(101, started.requestCode);
        assertEquals(IDCardActivity.class.getName(), started.intent.getComponent().getClassName());

        module.Face_UP(new JSONObject(), callback(reply));
        assertEquals(222, shadowOf(page).getLastRequestedPermission().requestCode);
        // A camera denial for request 222 is expected to show the no-camera toast, open no dialog
        // and send no reply.
        module.onRequestPermissionsResult(222, PERMISSIONS, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        assertEquals("没有相机权限", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(reply[0]);

        // The camera is granted at app level as well as in the result array, so the resumed face
        // call runs through to its reply.
        shadowOf(page.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        module.onRequestPermissionsResult(222, PERMISSIONS, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        idleUntil(() -> reply[0] != null);
        assertEquals(1000, (int) reply[0].getInteger("code"));
    }

    @Test
    public void failedScanRepliesWithItsCode() {
        shadowOf(page.getApplication()).grantPermissions(PERMISSIONS);
        // The empty key makes detection fail. The scan screen finishes with the detector's numeric
        // code (21) as its result code, and the module is expected to reply with that code alone.
        cameraUp("Back", "");
        runStartedScreen(page, module);
        assertEquals(21, (int) reply[0].getInteger("code"));
        assertEquals(1, reply[0].size());
    }
}
