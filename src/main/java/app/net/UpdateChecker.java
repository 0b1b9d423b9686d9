/*
 * Checks for a newer app version and drives the update flow. check fetches GetVersionInfo on a
 * WorkerThread; on success the stored Version is compared with VERSION, and if it is newer an
 * alert offers the update. Confirming opens DownloadDialog, while cancelling closes the activity
 * when ForceVersion is newer than VERSION.
 */
package app.net;

import android.app.Activity;
import android.content.DialogInterface;

import app.callback.TaskListener;
import app.dialog.CommonAlertDialog;
import app.dialog.DownloadDialog;

import com.lanmenix.jiugangdiandiantong.R;
import com.lanmenix.scp51_jiugang_web.dao.DataAccess;

public class UpdateChecker implements CommonAlertDialog.ConfirmListener, DialogInterface.OnCancelListener, TaskListener {
    /**
     * Versions are compared as text, character by character and ignoring case, so each part must
     * keep the same digit count for the order to hold.
     */
    public static final String VERSION = "5.1.24.0122";
    public AppHelper helper;
    public Activity activity;
    public AppHelper.WorkerThread worker;

    public UpdateChecker(Activity activity) {
        helper = new AppHelper(activity);
        this.activity = activity;
    }

    /**
     * 后台查询服务器上的版本信息
     */
    public void check() {
        // taskId must be set before the worker starts, because the worker posts its result only
        // when taskId is not -1.
        helper.taskId = 1;
        worker = helper.new WorkerThread(this, 1);
        worker.start();
    }

    @Override
    public boolean process(int code) {
        return DataAccess.request("GetVersionInfo", new String[0]);
    }

    @Override
    public void onSuccess(int code) {
        String version = helper.queryValue("GetVersionInfo", "Version");
        // A missing version, or one not greater than VERSION, shows no dialog.
        if (version == null || version.compareToIgnoreCase(VERSION) <= 0) {
            return;
        }
        CommonAlertDialog dialog = new CommonAlertDialog(activity, activity.getString(R.string.update_title),
                activity.getString(R.string.update_message, version), activity.getString(R.string.update_confirm));
        dialog.confirmListener = this;
        dialog.setOnCancelListener(this);
        dialog.show();
    }

    @Override
    public void onError(int code) {
        helper.showToast(AppHelper.getString(R.string.data_error));
    }

    @Override
    public void onConfirm() {
        DownloadDialog dialog = new DownloadDialog(activity);
        dialog.show();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // With no ForceVersion, cancelling just closes the alert.
        String forceVersion = helper.queryValue("GetVersionInfo", "ForceVersion");
        if (forceVersion == null) {
            return;
        }
        if (forceVersion.compareToIgnoreCase(VERSION) > 0) {
            activity.finish();
        }
    }

}
