package app.net;

import android.app.Activity;
import android.content.DialogInterface;

import app.dialog.CommonAlertDialog;
import app.dialog.DownloadDialog;

public class UpdateChecker implements CommonAlertDialog.ConfirmListener, DialogInterface.OnCancelListener {
    public AppHelper helper;
    public Activity activity;

    public UpdateChecker(Activity activity) {
        helper = new AppHelper(activity);
        this.activity = activity;
    }

    @Override
    public void onConfirm() {
        DownloadDialog dialog = new DownloadDialog(activity);
        dialog.show();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        String forceVersion = helper.queryValue("GetVersionInfo", "ForceVersion");
        if (forceVersion == null) {
            return;
        }
        if (forceVersion.compareToIgnoreCase("5.1.24.0122") > 0) {
            activity.finish();
        }
    }

}
