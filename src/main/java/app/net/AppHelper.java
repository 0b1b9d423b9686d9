/*
 * Shared helpers for screens: a cached device id, lookup of fields in a stored XML reply, a
 * reusable toast, and background work whose outcome is delivered on the main thread. WorkerThread
 * runs a TaskListener's process off the UI thread and, when taskId is set, posts a message to
 * ResultHandler, which calls onSuccess or onError. Messages with code -2 carry toast text instead.
 * The handler exists only if the helper was built on the main thread, so helpers that post results
 * must be created there.
 */
package app.net;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.widget.Toast;

import androidx.annotation.NonNull;

import app.callback.TaskListener;
import app.dialog.CommonAlertDialog;

import com.lanmenix.jiugangdiandiantong.R;
import com.lanmenix.scp51_jiugang_web.dao.DataAccess;
import com.lanmenix.scp51_jiugang_web.main.MyApplication;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class AppHelper implements CommonAlertDialog.ConfirmListener {
    public Toast toast;
    public static String udid;
    public final Context context;
    public ResultHandler handler;
    public long taskId = -1;

    /**
     * Computed once per process and cached both in the static field and in preferences under UDID,
     * so a stored value wins. Otherwise a name-based UUID is made from the Android ID plus the
     * build fingerprint, and removing its dashes leaves 32 hex characters.
     */
    public static synchronized String getUdid(Context context) {
        if (udid == null) {
            SharedPreferences preferences = AppPreferences.getInstance().preferences;
            String oriUdid = preferences.getString("UDID", "");
            if (!"".equals(oriUdid)) {
                udid = oriUdid;
            } else {
                String s = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID)
                        + Build.FINGERPRINT;
                try {
                    udid = UUID.nameUUIDFromBytes(s.getBytes("utf8")).toString();
                } catch (UnsupportedEncodingException e) {
                    throw new RuntimeException(e);
                }
                udid = udid.replace("-", "");
                AppPreferences.getInstance().preferences.edit().putString("UDID", udid).apply();
            }
        }
        return udid;
    }

    /**
     * Opens the system uninstall screen for a fixed package name.
     */
    @Override
    public void onConfirm() {
        Uri packageUri = Uri.fromParts("package", "com.lanmenix.smartandroid_standard", null);
        Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageUri);
        context.startActivity(uninstallIntent);
    }

    /**
     * Reads the stored reply for api, parses it as XML and maps each direct child of the root,
     * except Table, by element name to its trimmed text; a later duplicate overwrites an earlier
     * one. It returns null when no reply is stored, an empty string when nothing was collected,
     * and otherwise the value for tag, which is null if the tag is absent. A parse failure shows a
     * data error toast.
     */
    public String queryValue(String api, String tag) {
        Map<String, String> map = new HashMap<>();

        String result = "";
        String content = DataAccess.getRequestResult(api);
        if (content == null || content.equals("")) {
            return null;
        }

        //解析
        try {
            Document doc = DocumentHelper.parseText(content);
            Element element = doc.getRootElement();
            List<Element> details = element.elements();
            String name;
            String value;
            int size = details.size();
            for (int i = 0; i < size; i++) {
                Element detail = details.get(i);
                name = detail.getName();
                value = detail.getTextTrim();
                if (!"Table".equals(name)) {
                    map.put(name, value);
                }
            }
        } catch (Exception e) {
            showToast(getString(R.string.data_error));
            e.printStackTrace();
        }

        //判断是否有结果返回
        if (map.size() != 0) {
            result = map.get(tag);
        }

        return result;
    }

    public static String getString(int resId) {
        return MyApplication.appContext.getString(resId);
    }

    public AppHelper(Context context) {
        this.context = context;
        // The handler is bound to the constructing thread's looper, so it is only made on the main
        // thread; otherwise it stays null.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            handler = new ResultHandler();
        }
    }

    /**
     * Reuses one Toast, so rapid messages replace its text instead of queuing new toasts.
     */
    @SuppressLint("ShowToast")
    public void showToast(CharSequence text) {
        if (toast == null) {
            toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        } else {
            toast.setText(text);
        }
        toast.show();
    }

    @SuppressLint("HandlerLeak")
    public class ResultHandler extends Handler {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            int result = msg.what;
            if (result == -2) {
                showToast((String) msg.obj);
                return;
            }
            TaskListener listener = (TaskListener) msg.obj;
            int code = msg.arg1;
            if (result == -1) {
                listener.onError(code);
            } else {
                listener.onSuccess(code);
            }
        }
    }

    public class WorkerThread extends Thread {
        public final int resultCode;
        public final TaskListener listener;

        public WorkerThread(TaskListener listener, int code) {
            resultCode = code;
            this.listener = listener;
        }

        /**
         * Runs process on this thread and posts the outcome only while the outer helper's taskId
         * is not -1, so resetting taskId to -1 drops the callback.
         */
        @Override
        public void run() {
            super.run();
            boolean result = listener.process(resultCode);
            if (taskId != -1) {
                Message msg = handler.obtainMessage();
                msg.obj = listener;
                msg.arg1 = resultCode;
                msg.what = result ? 1 : -1;
                msg.sendToTarget();
            }
        }
    }
}
