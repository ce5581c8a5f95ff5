/*
 * Drives the module end to end under Robolectric. run grants camera and storage permissions to a
 * bare page and attaches an LFv2Module with a Weex instance. It then calls Camera_UP once per card
 * side and Face_UP, each with a callback that stores the reply in a one-element array. After each
 * Camera_UP call, runStartedScreen builds the IDCardActivity the module started, waits for it to
 * finish and feeds its result back through onActivityResult before the reply is printed. idleUntil
 * pumps the main looper so that work posted by background threads can run, and print shows each
 * reply with long strings written out as image files.
 */
package com.example.athree_LFv2;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;
import com.welvarex.idcard.IDCardActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/**
 * The host's part, run under Robolectric: a page calls Camera_UP (Front, then Back) and Face_UP,
 * the host runs each screen the module starts and hands its result back, and each reply is
 * printed. Settings: camera.frame (the camera's image file), ocr.server, ocr.key, ocr.secret.
 */
@RunWith(RobolectricTestRunner.class)
public class LFv2Example {

    @Test
    public void run() throws IOException {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        // Permissions are granted before the module is called, so the shadow application reports
        // them as already held.
        shadowOf(page.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        LFv2Module module = attach(page);
        for (String type : new String[]{"Front", "Back"}) {
            JSONObject data = new JSONObject();
            data.put("token", "page-token");
            data.put("type", type);
            data.put("key", System.getProperty("ocr.key"));
            data.put("secret", System.getProperty("ocr.secret"));
            // A one-element array lets the anonymous callback set a reply this loop can read; it
            // stays null if the module never answers, and print then reports no reply.
            final JSONObject[] reply = new JSONObject[1];
            module.Camera_UP(data, callback(reply));
            // Must come after Camera_UP, because it takes the next activity started for a result,
            // and there is none until the module starts one.
            runStartedScreen(page, module);
            print("Camera_UP " + type, reply[0]);
        }
        JSONObject data = new JSONObject();
        data.put("token", "page-token");
        final JSONObject[] reply = new JSONObject[1];
        module.Face_UP(data, callback(reply));
        // No screen is run for Face_UP; only the main looper is pumped, until the reply is set or
        // 60 s pass.
        idleUntil(() -> reply[0] != null);
        print("Face_UP", reply[0]);
    }

    /** The host creates the module for its page and hands it the Weex instance. */
    public static LFv2Module attach(Activity page) {
        LFv2Module module = new LFv2Module();
        // The field is assigned directly, bound to the page, before any module call is made.
        module.mWXSDKInstance = new WXSDKInstance(page);
        return module;
    }

    /** A JS callback that keeps the reply in holder[0]. */
    public static JSCallback callback(final JSONObject[] holder) {
        return new JSCallback() {
            @Override
            public void invoke(Object data) {
                // Both methods store the reply the same way, so a callback kept alive still leaves
                // its latest reply in holder[0]; a reply that is not a JSONObject throws
                // ClassCastException here.
                holder[0] = (JSONObject) data;
            }

            @Override
            public void invokeAndKeepAlive(Object data) {
                holder[0] = (JSONObject) data;
            }
        };
    }

    /** Runs the screen the module started for a result and hands its result to the module. */
    public static void runStartedScreen(Activity page, LFv2Module module) {
        ShadowActivity.IntentForResult started = shadowOf(page).getNextStartedActivityForResult();
        // The started intent is handed to the screen so it gets the module's extras; setup runs
        // create, start and resume.
        IDCardActivity screen = Robolectric.buildActivity(IDCardActivity.class, started.intent).setup().get();
        // Waits until the screen calls finish, which is when its result code and intent have been
        // set.
        idleUntil(screen::isFinishing);
        ShadowActivity shadow = shadowOf(screen);
        Intent result = shadow.getResultIntent();
        // The request code of the start is passed back unchanged so the module can match the
        // result to its request.
        module.onActivityResult(started.requestCode, shadow.getResultCode(), result);
    }

    /** Lets the main looper run what background work posts to it, for at most 60 s. */
    public static void idleUntil(BooleanSupplier done) {
        long deadline = System.currentTimeMillis() + 60000;
        // Stops as soon as done is true or the deadline passes, and a timeout returns silently, so
        // callers must check their own state afterwards; a reply posted after 200 ms ends it after
        // roughly 40 rounds of idle plus a 5 ms sleep.
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and stops waiting.
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /** Prints the reply, with each Base64 image written to target/CALL-KEY.jpg instead. */
    private static void print(String call, JSONObject reply) throws IOException {
        // The true argument makes fastjson keep the keys ordered, so they print in the reply's
        // order.
        JSONObject shown = new JSONObject(true);
        if (reply != null) {
            for (String key : reply.keySet()) {
                Object value = reply.get(key);
                // Any string longer than 80 characters is taken as a Base64 image and replaced by
                // a note with its length and file path.
                if (value instanceof String && ((String) value).length() > 80) {
                    // For example, call Camera_UP Front and key image give
                    // target/Camera_UP-Front-image.jpg.
                    File file = new File("target", call.replace(' ', '-') + "-" + key + ".jpg");
                    Files.write(file.toPath(), Base64.decode((String) value, Base64.DEFAULT));
                    value = "Base64 image, " + ((String) value).length() + " chars, written to " + file;
                }
                shown.put(key, value);
            }
        }
        System.out.println(call + " -> " + (reply == null ? "no reply" : shown.toJSONString()));
    }
}
