/*
 * Starts MainActivity in Robolectric against an update server reached as an HTTP proxy. It prints
 * the dialog or toast that the version check produced and can then press confirm or cancel. open,
 * awaitDownload and text are also reused by UpdateFlowTest.
 */
package com.lanmenix.scp51_jiugang_web.main;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import app.dialog.DownloadDialog;

import com.lanmenix.jiugangdiandiantong.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/**
 * 启动：在 Robolectric 中替宿主启动应用并显示屏幕内容（不是测试，surefire 默认不运行）。
 * java stubs/server/UpdateServer.java 8090 FILE VERSION FORCEVERSION &
 * mvn test -Dtest=Launch -Dserver=127.0.0.1:8090 [-Dtap=confirm|cancel]
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void start() throws Exception {
        String[] server = System.getProperty("server", "127.0.0.1:8090").split(":");
        MainActivity activity = open(server[0], Integer.parseInt(server[1]));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // No dialog means the check offered no update, so the latest toast, for example an error
        // text, is printed instead.
        if (dialog == null) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
            return;
        }
        System.out.println("title: " + text(dialog, R.id.common_alert_dialog_title)
                + "\nmessage: " + text(dialog, R.id.common_alert_dialog_msg)
                + "\nbuttons: [" + text(dialog, R.id.common_alert_dialog_cancel)
                + "] [" + text(dialog, R.id.common_alert_dialog_confirm) + "]");
        String tap = System.getProperty("tap", "");
        // Any other tap value, including the empty default, only prints the dialog.
        if (tap.equals("confirm")) {
            dialog.findViewById(R.id.common_alert_dialog_confirm).performClick();
            // Confirm replaces the alert with a DownloadDialog; waiting for its task ensures that
            // the installer intent, if any, has already been started.
            DownloadDialog download = awaitDownload();
            Intent intent = shadowOf(activity).getNextStartedActivity();
            // No started activity means that the download or install step failed and reported the
            // failure through a toast.
            if (intent == null) {
                System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
            } else {
                System.out.println("installer: " + intent.getAction() + " " + intent.getData() + " "
                        + intent.getType() + "\nsaved: " + download.apkFile + " " + download.apkFile.length() + " bytes");
            }
        } else if (tap.equals("cancel")) {
            dialog.findViewById(R.id.common_alert_dialog_cancel).performClick();
            // The looper is idled so that the cancel handling, which finishes the activity in the
            // forced case, runs before isFinishing is read.
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("activity finished: " + activity.isFinishing());
        }
    }

    /** 经代理连接服务器，启动 MainActivity 并等待版本检查结束 */
    public static MainActivity open(String host, int port) throws InterruptedException {
        // These JVM proxy properties send the app's HTTP requests to this server whatever host
        // they name, and they stay set for the rest of the JVM.
        System.setProperty("http.proxyHost", host);
        System.setProperty("http.proxyPort", String.valueOf(port));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // join waits for the version query's worker thread; idling the main looper afterwards runs
        // the callbacks that show the dialog or toast.
        activity.checker.worker.join();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** 等待刚显示的下载对话框下载结束 */
    public static DownloadDialog awaitDownload() throws Exception {
        DownloadDialog dialog = (DownloadDialog) ShadowDialog.getLatestDialog();
        // Waits up to 60 seconds for the download task, then idles the main looper so that the
        // completion work posted to it has run.
        dialog.downloadTask.get(60, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    public static String text(Dialog dialog, int id) {
        // The id has to name a TextView inside the dialog, otherwise the cast or the lookup fails.
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
