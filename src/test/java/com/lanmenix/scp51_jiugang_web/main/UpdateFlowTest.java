/*
 * End-to-end Robolectric tests of the update flow against an in-process UpdateServer. A version
 * equal to the current one shows nothing, a newer one shows the alert, and an unreachable server
 * shows a toast. Confirming downloads the file and starts the installer. Declining finishes the
 * activity only when ForceVersion is the offered version. Each start call replaces the server and
 * relaunches the activity, and stopServer closes the last server.
 */
package com.lanmenix.scp51_jiugang_web.main;

import static com.lanmenix.scp51_jiugang_web.main.Launch.awaitDownload;
import static com.lanmenix.scp51_jiugang_web.main.Launch.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;

import app.dialog.DownloadDialog;

import com.lanmenix.jiugangdiandiantong.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import server.UpdateServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateFlowTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    HttpServer server;

    @After
    public void stopServer() {
        // Every test calls start, so server is non-null by the time this runs.
        server.stop(0);
    }

    MainActivity start(File file, String version, String forceVersion) throws Exception {
        // The previous server is stopped first; the new one binds to port 0, which gives a free
        // port, and Launch.open points the proxy at it.
        if (server != null) {
            server.stop(0);
        }
        server = UpdateServer.start(0, file, version, forceVersion);
        return Launch.open("127.0.0.1", server.getAddress().getPort());
    }

    File apk(String name, int size) throws Exception {
        byte[] data = new byte[size];
        // Seeding Random with the size makes the content repeatable, so a rerun produces the same
        // bytes for the same size.
        new Random(size).nextBytes(data);
        return Files.write(folder.getRoot().toPath().resolve(name), data).toFile();
    }

    @Test
    public void startOffersOnlyANewerVersion() throws Exception {
        File apk = apk("scp51.apk", 10);
        // Version and ForceVersion 5.1.24.0122 lead to neither dialog nor toast, so the test
        // treats this version as not newer.
        start(apk, "5.1.24.0122", "5.1.24.0122");
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(ShadowToast.getLatestToast());

        // With 5.1.25.0301 the alert appears, and its message names the offered version.
        start(apk, "5.1.25.0301", "5.1.24.0122");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(text(dialog, R.id.common_alert_dialog_msg).contains("5.1.25.0301"));

        // Once the server is stopped, the next check fails: the old dialog stays the latest one
        // and the toast 数据错误 appears.
        server.stop(0);
        Launch.open("127.0.0.1", server.getAddress().getPort());
        assertEquals(dialog, ShadowDialog.getLatestDialog());
        assertEquals("数据错误", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void acceptDownloadsAndOpensTheInstaller() throws Exception {
        File apk = apk("scp51.apk", 300 * 1024);
        MainActivity activity = start(apk, "5.1.25.0301", "5.1.24.0122");
        ShadowDialog.getLatestDialog().findViewById(R.id.common_alert_dialog_confirm).performClick();
        DownloadDialog download = awaitDownload();
        assertFalse(download.isShowing());
        // Progress reaches 100 and the dialog closes once the download completes.
        assertEquals(100, download.progressBar.getProgress());
        // The file is saved as scp50.apk in the external cache, whatever the server's FileID
        // (scp51.apk here) is.
        File saved = new File(activity.getExternalCacheDir(), "scp50.apk");
        assertArrayEquals(Files.readAllBytes(apk.toPath()), Files.readAllBytes(saved.toPath()));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The installer receives a content URI from the app's file provider authority and the APK
        // MIME type, not a file path.
        assertTrue(intent.getData().toString().startsWith("content://com.lanmenix.jiugangdiandiantong.provider/"));
        assertEquals("application/vnd.android.package-archive", intent.getType());

        // 没有外部缓存目录
        new DownloadDialog(new ContextWrapper(activity) {
            @Override
            public File getExternalCacheDir() {
                return null;
            }
        }).show();
        // A context without an external cache directory makes the download fail: no installer
        // starts, and the toast 下载失败 is shown.
        awaitDownload();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("下载失败", ShadowToast.getTextOfLatestToast());

        // 服务器没有 FileID 所指的文件
        activity = start(apk, "5.1.25.0301", "5.1.24.0122");
        // The check saw scp51.apk, but the replacement server only serves other.apk, so its
        // DownloadFile request answers 404.
        server.stop(0);
        server = UpdateServer.start(0, apk("other.apk", 10), "5.1.25.0301", "5.1.24.0122");
        // The new server listens on a new port, so the proxy port is repointed by hand because
        // Launch.open is not called again.
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        ShadowDialog.getLatestDialog().findViewById(R.id.common_alert_dialog_confirm).performClick();
        // assertNotSame shows that a fresh DownloadDialog was opened for this attempt.
        assertNotSame(download, awaitDownload());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("下载失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void declineFinishesOnlyWhenForced() throws Exception {
        File apk = apk("scp51.apk", 10);
        // ForceVersion equals the offered version here, so cancelling the alert finishes the
        // activity.
        MainActivity activity = start(apk, "5.1.25.0301", "5.1.25.0301");
        ShadowDialog.getLatestDialog().findViewById(R.id.common_alert_dialog_cancel).performClick();
        assertTrue(activity.isFinishing());

        // With ForceVersion 5.1.24.0122, cancelling leaves the activity running.
        activity = start(apk, "5.1.25.0301", "5.1.24.0122");
        ShadowDialog.getLatestDialog().findViewById(R.id.common_alert_dialog_cancel).performClick();
        assertFalse(activity.isFinishing());
    }
}
