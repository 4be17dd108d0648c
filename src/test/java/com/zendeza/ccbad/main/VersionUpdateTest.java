/*
 * Tests the update path by publishing releases into the gateway Store and checking that the
 * resulting install intent points at a file with exactly the release's bytes. setUp reads the
 * installed APK's bytes, and every release and patch is derived from them. build gives each
 * version distinct bytes, and bsdiff, with offtout and bzip2, hand-assembles a minimal BSDIFF40
 * patch so the patch route can run without an external tool. That includes a patch made against a
 * base the phone doesn't have, which the app must refuse before falling back to the full download.
 */
package com.zendeza.ccbad.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.common.lib.patcher.ApkUtils;
import com.zendeza.ccbad.AppHost;
import com.zendeza.ccbad.R;
import com.zendeza.ccbad.VersionController;
import com.zendeza.ccbad.about.CheckUpdateActivity;
import com.zendeza.ccbad.settings.SettingsActivity;
import com.zendeza.ccbad.stubs.gateway.Store;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.apache.commons.compress.compressors.bzip2.BZip2CompressorOutputStream;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * App update: a release published on the gateway reaches the installed 1.0 through VersionController's
 * check (SC 1054), its dialog or the settings' update screen, the download, the MD5 check and the
 * install request, as the full APK or as a bsdiff patch applied to the installed APK.
 */
@RunWith(RobolectricTestRunner.class)
public class VersionUpdateTest {
    /**
     * The MIME type installRequested expects on the ACTION_VIEW install intent.
     */
    private static final String APK_TYPE = "application/vnd.android.package-archive";

    /**
     * The gateway's release store; tests publish into it, and rollBack restores it because later
     * tests share it.
     */
    private Store store;
    /** The installed APK, the file a patch applies to. */
    private byte[] installed;

    @Before
    public void setUp() throws Exception {
        store = AppHost.install().store();
        Application app = RuntimeEnvironment.getApplication();
        // The bytes of the APK this app runs from, located through ApkUtils for its own package
        // name; both build and bsdiff start from them.
        installed = Files.readAllBytes(new File(ApkUtils.getSourceApkPath(app, app.getPackageName())).toPath());
    }

    /** The installed version is the newest again for the tests after these (they share the gateway). */
    @After
    public void rollBack() {
        // The last argument is the patch; null here and in the first test leaves only the full APK
        // to download.
        store.publishVersion("android", "1.0", "1.0", "1.0", installed, null);
    }

    @Test
    public void mainScreenOffersTheNewVersionAndInstallsItsApk() throws Exception {
        // Published without a patch, so OK must download the full APK; it is saved as zcb.apk
        // under NEW_APK_PATH.
        byte[] apk = build(installed, "1.1");
        store.publishVersion("android", "1.1", "1.0", "油耗报告更准确", apk, null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        // The check runs after setup() returns, so the dialog is awaited by its version text
        // rather than taken straight away.
        Dialog offer = dialogSaying("发现新版本1.1");
        assertTrue(AppHost.texts(offer.getWindow().getDecorView()).contains("油耗报告更准确"));
        offer.findViewById(R.id.btnOK).performClick();
        File file = installRequested(main);
        assertEquals(new File(VersionController.NEW_APK_PATH, "zcb.apk"), file);
        // Byte-for-byte equality shows that the download was stored unchanged.
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void settingsUpdateScreenInstallsThePatchedApk() throws Exception {
        byte[] apk = build(installed, "1.2");
        // The patch turns the installed bytes into exactly the release's bytes, so applying it on
        // the phone must give the published APK.
        store.publishVersion("android", "1.2", "1.0", "增量升级", apk, bsdiff(installed, apk));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // the main screen's own check is over (one check runs at a time)
        dialogSaying("发现新版本1.2");

        // The About row starts SettingsActivity; the captured intent is used to build that screen.
        main.findViewById(R.id.layoutAbout).performClick();
        SettingsActivity settings = Robolectric
                .buildActivity(SettingsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        settings.findViewById(R.id.ll_settings_version).performClick();
        // The update screen is started asynchronously; peek waits without taking the intent, which
        // getNextStartedActivity takes just below.
        AppHost.waitFor(() -> shadowOf(settings).peekNextStartedActivity() != null);
        CheckUpdateActivity screen = Robolectric
                .buildActivity(CheckUpdateActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        assertEquals("1.2", ((TextView) screen.findViewById(R.id.tv_new_ver)).getText().toString());
        // The size label and the notes list are checked separately: the notes were published with
        // the same text that the size label carries in parentheses after MB.
        assertTrue(((TextView) screen.findViewById(R.id.tv_new_size)).getText().toString().endsWith("MB(增量升级)"));
        assertTrue(AppHost.texts(screen.findViewById(R.id.lv_version_content)).contains("增量升级"));

        screen.findViewById(R.id.tvAdd).performClick();
        File file = installRequested(screen);
        // A patched APK lands under PATCHER_ROOT_PATH with the same file name, not under
        // NEW_APK_PATH; identical bytes show the patch was applied to the installed APK.
        assertEquals(new File(VersionController.PATCHER_ROOT_PATH, "zcb.apk"), file);
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void forcedUpdateRefusesAPatchThatDoesNotGiveTheReleasedApk() throws Exception {
        byte[] apk = build(installed, "1.3");
        // a patch made from an APK this phone doesn't have: the result's MD5 is not the release's
        byte[] patch = bsdiff(build(installed, "1.2"), apk);
        store.publishVersion("android", "1.3", "1.3", "必须升级", apk, patch);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        Dialog offer = dialogSaying("您的版本1.0已太旧");
        // A forced offer can't be dismissed, so OK is the only way on.
        assertFalse(shadowOf(offer).isCancelable());
        offer.findViewById(R.id.btnOK).performClick();
        // The first OK takes the patch route; the rebuilt file fails the check against the
        // release, so only the toast appears and nothing is started (asserted next).
        AppHost.waitFor(() -> "合成新版本失败，请尝试完整升级！".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(main).getNextStartedActivity());

        // Toggling cbUpdateMode switches the same dialog to the full download, after which OK
        // installs the release's exact bytes.
        offer.findViewById(R.id.cbUpdateMode).performClick();
        offer.findViewById(R.id.btnOK).performClick();
        assertArrayEquals(apk, Files.readAllBytes(installRequested(main).toPath()));
    }

    /** A release's APK: the installed one with bytes of its own inside and at the end. */
    private static byte[] build(byte[] base, String version) {
        byte[] tag = ("release " + version).getBytes(StandardCharsets.UTF_8);
        // copyOf gives base plus tag-length zero bytes, which the second copy fills; e.g. a
        // 1000-byte base and the 11-byte tag of "release 1.1" give 1011 bytes.
        byte[] apk = Arrays.copyOf(base, base.length + tag.length);
        // Writing the tag at offset 64 also changes bytes inside the old length, so the diff block
        // isn't all zeros and two versions differ there; this needs a base longer than 64 plus the
        // tag.
        System.arraycopy(tag, 0, apk, 64, tag.length);
        System.arraycopy(tag, 0, apk, base.length, tag.length);
        return apk;
    }

    /**
     * A bsdiff 4 patch from older to newer (newer not shorter): one control triple, the differences over
     * older's length in the diff block, the rest of newer in the extra block.
     */
    private static byte[] bsdiff(byte[] older, byte[] newer) throws Exception {
        // The diff block spans older's length and reads newer at the same indexes, so newer must
        // be at least as long as older.
        byte[] diff = new byte[older.length];
        for (int i = 0; i < diff.length; i++) {
            // Byte subtraction wraps mod 256, e.g. older 0x10 and newer 0x05 give 0xF5, and
            // bspatch adds it back to older.
            diff[i] = (byte) (newer[i] - older[i]);
        }
        // One control triple of three 8-byte numbers: bytes to take from diff, bytes to take from
        // extra, and the seek in older, which stays zero.
        byte[] ctrl = new byte[24];
        offtout(older.length, ctrl, 0);
        offtout(newer.length - older.length, ctrl, 8);
        // Each block is bzip2-compressed on its own; the extra block is newer's tail past older's
        // length.
        byte[][] blocks = {bzip2(ctrl), bzip2(diff), bzip2(Arrays.copyOfRange(newer, older.length, newer.length))};
        // A BSDIFF40 header is 32 bytes: the magic, the compressed control and diff lengths, and
        // newer's size; the extra block is whatever follows.
        byte[] header = new byte[32];
        System.arraycopy("BSDIFF40".getBytes(StandardCharsets.US_ASCII), 0, header, 0, 8);
        offtout(blocks[0].length, header, 8);
        offtout(blocks[1].length, header, 16);
        offtout(newer.length, header, 24);
        ByteArrayOutputStream patch = new ByteArrayOutputStream();
        patch.write(header);
        for (byte[] b : blocks) {
            patch.write(b);
        }
        return patch.toByteArray();
    }

    /** A non-negative number as bsdiff writes it: 64-bit little-endian. */
    private static void offtout(long x, byte[] buf, int offset) {
        for (int i = 0; i < 8; i++) {
            // Each step keeps the low 8 bits of x shifted by 8·i, so 300 is written as 2C 01 00 00
            // 00 00 00 00.
            buf[offset + i] = (byte) (x >>> (8 * i));
        }
    }

    private static byte[] bzip2(byte[] data) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The compressor finishes its stream only when closed, so the bytes are read after the try
        // block.
        try (OutputStream bz = new BZip2CompressorOutputStream(out)) {
            bz.write(data);
        }
        return out.toByteArray();
    }

    private static Dialog dialogSaying(String text) throws InterruptedException {
        // The latest dialog may be an older one, so the wait also requires the text; the dialog is
        // then fetched again for the caller.
        AppHost.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && AppHost.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(text));
        return ShadowDialog.getLatestDialog();
    }

    /** Waits for the request to install an APK and returns the file. */
    private static File installRequested(Activity activity) throws Exception {
        // peek only watches; the intent is taken on the next line, and its data path is the file
        // to install.
        AppHost.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(APK_TYPE, install.getType());
        return new File(install.getData().getPath());
    }

}
