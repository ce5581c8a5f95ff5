/*
 * Robolectric tests for the utility classes. They cover the native-library manager unpacking its
 * archive and re-unpacking only when the stored version changes, and the zip helpers giving back
 * the same tree and refusing an entry that points outside the target. They also check that the
 * window toast shows one message at a time and removes itself after its duration, and that the
 * model dialog consumes the search key and stays hidden once its activity is finishing.
 */
package cn.welvarex.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.TextView;

import cn.welvarex.soManger.LFOCRSoManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void soManagerUnpacksOnNewVersionsAndLoadsLibraries() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        LFOCRSoManager manager = LFOCRSoManager.getInstance();
        manager.init(context);
        File soDir = new File(context.getFilesDir(), "lf_so");
        File abiDir = new File(soDir, Build.SUPPORTED_ABIS[0]);
        assertTrue(abiDir.isDirectory());
        assertFalse(new File(soDir, "lf_so.zip").exists());

        File library = new File(abiDir, "libjdkzip.so");
        // The JVM's own libzip.so is copied under the name libjdkzip.so, so loadSo("jdkzip") has a
        // real shared library to load. The test therefore needs a JDK that ships lib/libzip.so
        // under java.home.
        Files.copy(new File(System.getProperty("java.home"), "lib/libzip.so").toPath(), library.toPath());
        manager.init(context);
        assertTrue("same version: nothing is unpacked again", library.exists());
        manager.loadSo("jdkzip");
        try {
            manager.loadSo("missing");
            fail();
        } catch (RuntimeException e) {
            // A library name not found in the unpacked folder is expected to fail with a
            // RuntimeException whose message names lf_so.zip.
            assertTrue(e.getMessage().contains("lf_so.zip"));
        }

        // Overwriting the stored version file with a value that differs from the packaged one is
        // what forces the re-unpack checked below.
        FileUtils.writeContentToFile(new File(soDir, "lf_so_version.txt").getPath(), "0.9", false);
        manager.init(context);
        assertFalse("new version: the folder is unpacked anew", library.exists());
        assertTrue(abiDir.isDirectory());
    }

    @Test
    public void zipFolderAndUnZipFolderGiveBackTheSameTree() throws Exception {
        File root = Files.createTempDirectory("zip").toFile();
        File source = new File(root, "src");
        new File(source, "sub").mkdirs();
        new File(source, "empty").mkdirs();
        Files.write(new File(source, "a.txt").toPath(), "alpha".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(source, "sub/b.txt").toPath(), "beta".getBytes(StandardCharsets.UTF_8));
        String zip = new File(root, "out.zip").getPath();

        ZipUtils.zipFolder(source.getPath(), zip);
        List<String> names = new ArrayList<>();
        // Entry names are expected relative to the source folder's parent, hence the src/ prefix.
        // With both flags true the list holds the files and the empty folder but no separate entry
        // for sub.
        for (File file : ZipUtils.getFileList(zip, true, true)) {
            names.add(file.getPath());
        }
        // Sorting by natural order makes the assertion independent of the order in which entries
        // were written.
        names.sort(null);
        assertEquals("[src/a.txt, src/empty, src/sub/b.txt]", names.toString());
        // With the third flag false the test expects exactly one entry.
        assertEquals(1, ZipUtils.getFileList(zip, true, false).size());
        try (InputStream in = ZipUtils.upZip(zip, "src/sub/b.txt")) {
            assertEquals("beta", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }

        File target = new File(root, "out");
        // The true flag is expected to delete the archive after extracting it, which is checked
        // below.
        ZipUtils.unZipFolder(zip, target.getPath(), true);
        assertEquals("alpha", FileUtils.readContentFromFile(new File(target, "src/a.txt")));
        assertEquals("beta", FileUtils.readContentFromFile(new File(target, "src/sub/b.txt")));
        assertTrue(new File(target, "src/empty").isDirectory());
        assertFalse(new File(zip).exists());

        String escaping = new File(root, "escaping.zip").getPath();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(escaping))) {
            // Resolved against target (root/out), this entry would land at root/outside.txt, which
            // is why that file's absence is asserted.
            out.putNextEntry(new ZipEntry("../outside.txt"));
            out.write("gamma".getBytes(StandardCharsets.UTF_8));
        }
        try {
            // An escaping entry must raise IOException before anything is written outside the
            // target folder.
            ZipUtils.unZipFolder(escaping, target.getPath(), false);
            fail();
        } catch (IOException e) {
            assertFalse(new File(root, "outside.txt").exists());
        }
    }

    @Test
    public void windowToastShowsOneAtATimeAndRemovesItself() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShadowWindowManagerImpl windows = Shadow.extract(activity.getWindowManager());
        // The activity's own windows are the baseline, so every count below is relative to it.
        int before = windows.getViews().size();
        Context noWindow = new ContextWrapper(activity) {
            @Override
            public Object getSystemService(String name) {
                // Every call on this WindowManager throws BadTokenException, which models a
                // context without a window token. showToast is expected to let the exception
                // through and add no view.
                return !WINDOW_SERVICE.equals(name) ? super.getSystemService(name) : Proxy.newProxyInstance(getClassLoader(),
                        new Class<?>[]{WindowManager.class}, (proxy, method, args) -> {
                            throw new WindowManager.BadTokenException("no token");
                        });
            }
        };
        try {
            LFWindowToast.showToast(noWindow, "lost", 2000);
            fail();
        } catch (WindowManager.BadTokenException e) {
            assertEquals(before, windows.getViews().size());
        }
        LFWindowToast.showToast(activity, "first", 2000);
        // A second toast while the first is still up is expected to be dropped, so only one view
        // is added and it shows "first".
        LFWindowToast.showToast(activity, "second", 2000);
        assertEquals(before + 1, windows.getViews().size());
        assertEquals("first", ((TextView) windows.getViews().get(before)).getText().toString());

        // Advancing the main looper 2100 ms passes the 2000 ms duration, so the toast's removal
        // runs. A new toast is then accepted again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertEquals(before, windows.getViews().size());
        LFWindowToast.showToast(activity, "third", 2000);
        assertEquals(before + 1, windows.getViews().size());
    }

    @Test
    public void modelDialogSwallowsSearchAndStaysHiddenForAFinishingActivity() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ModelDialog dialog = new ModelDialog(activity);
        dialog.setOwnerActivity(activity);
        // The search key is consumed (true) even before the dialog is shown.
        assertTrue(dialog.onKeyUp(KeyEvent.KEYCODE_SEARCH, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_SEARCH)));
        dialog.show();
        assertTrue(dialog.isShowing());
        dialog.dismiss();

        activity.finish();
        // Once the owner activity is finishing, show is expected to leave the dialog hidden.
        dialog.show();
        assertFalse(dialog.isShowing());
    }
}
