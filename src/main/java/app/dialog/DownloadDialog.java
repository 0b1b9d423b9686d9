/*
 * Downloads the update package into the external cache directory while showing progress, then
 * launches the system installer. The constructor reads FileID and FileSize from the stored
 * GetVersionInfo reply, and show starts DownloadTask. The task posts a DownloadFile request on a
 * background thread and streams the reply into apkFile through writeChunk, while progress values
 * flow back to the UI thread to update the bar and size label. Dismissing or cancelling the dialog
 * cancels the task, and onPostExecute dismisses the dialog before opening the installer or showing
 * a download error toast.
 */
package app.dialog;

import app.callback.DownloadTarget;
import app.net.AppHelper;
import app.net.HttpRequest;
import app.util.StringHelper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.lanmenix.jiugangdiandiantong.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;

/**
 * 下载安装包Dialog
 */
public class DownloadDialog extends BaseDialog implements DialogInterface.OnCancelListener, DialogInterface.OnDismissListener {
    public final long totalSize;
    public final AppHelper helper;
    public final Context context;
    public final DownloadTask downloadTask;
    public final String fileId;

    public File apkFile;
    public TextView currentSizeText;
    public ProgressBar progressBar;

    /**
     * A GetVersionInfo reply must already be stored; FileSize is parsed as a long, so a missing or
     * non-numeric value makes the constructor throw.
     */
    public DownloadDialog(Context context) {
        super(context);
        helper = new AppHelper(context);
        fileId = helper.queryValue("GetVersionInfo", "FileID");
        totalSize = Long.parseLong(helper.queryValue("GetVersionInfo", "FileSize"));
        this.context = context;
        downloadTask = new DownloadTask();
        setOnCancelListener(this);
        setOnDismissListener(this);
    }

    /**
     * Picks the largest unit that keeps the value at least one: 512000 bytes is under 1 MiB and
     * shows as 500.00 K, while 3145728 bytes shows as 3.00 M; sizes under 1024 bytes show as
     * fractions of K.
     */
    public final String formatSize(long size) {
        String sizeStr;
        DecimalFormat df = new DecimalFormat("0.00");
        if (size / (1024 * 1024L) == 0) {
            sizeStr = df.format((double) size / 1024) + " K";
        } else if (size / (1024 * 1024 * 1024L) == 0) {
            sizeStr = df.format((double) size / (1024 * 1024)) + " M";
        } else {
            sizeStr = df.format((double) size / (1024 * 1024 * 1024)) + " G";
        }
        return sizeStr;
    }

    /**
     * Cancels with interruption so a running download stops; a cancelled AsyncTask does not reach
     * onPostExecute, so no installer or error toast follows.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        downloadTask.cancel(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.download_dialog);

        this.setCanceledOnTouchOutside(false);
        this.setCancelable(false);

        TextView totalSizeText = findViewById(R.id.download_dialog_total);
        currentSizeText = findViewById(R.id.download_dialog_current);
        progressBar = findViewById(R.id.download_dialog_progress);

        totalSizeText.setText(formatSize(totalSize));

        // Full width and wrapped height are applied after the content is set, so the dialog spans
        // the screen horizontally.
        Window window = getWindow();
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        downloadTask.cancel(true);
    }

    /**
     * The task starts only after the dialog is visible; an AsyncTask can be executed once, so each
     * dialog must be shown at most once.
     */
    @Override
    public void show() {
        super.show();
        downloadTask.execute();
    }

    /**
     * Runs the download off the UI thread; as an inner class it reads helper, context, fileId and
     * totalSize and writes the dialog's apkFile.
     */
    @SuppressLint("StaticFieldLeak")
    public class DownloadTask extends AsyncTask<Void, Long, Boolean> implements DownloadTarget {
        /**
         * downloadedBytes accumulates across chunks; lastPercent is the last percentage shown, so
         * the UI changes at most once per whole percent.
         */
        public long downloadedBytes = 0;
        public OutputStream outputStream;
        public int lastPercent = 0;

        @Override
        public Boolean doInBackground(Void... voids) {
            // If there is no external cache, or its directory cannot be made, an error text goes
            // to the helper's handler with code -2 to be shown as a toast, and apkFile stays null
            // so the method returns false.
            File cacheDir = context.getExternalCacheDir();
            if (cacheDir == null) {
                helper.handler.obtainMessage(-2, AppHelper.getString(R.string.sd_card_read_error)).sendToTarget();
                apkFile = null;
            } else {
                String path = cacheDir.getPath();
                File downloadDir = new File(path);
                if (downloadDir.exists() || downloadDir.mkdirs()) {
                    // Every download overwrites the same fixed file name in the cache directory.
                    apkFile = new File(path + "/scp50.apk");
                } else {
                    helper.handler.obtainMessage(-2, AppHelper.getString(R.string.download_error)).sendToTarget();
                    apkFile = null;
                }
            }
            // If the file cannot be opened, outputStream stays null and control falls through to
            // return false.
            if (apkFile != null) {
                try {
                    outputStream = new FileOutputStream(apkFile);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                if (outputStream != null) {
                    // The body is built from fileId with FileID as the tag name.
                    String body = StringHelper.getMessageContent(new String[]{"FileID"}, fileId);
                    boolean success = true;
                    HttpRequest request = new HttpRequest(context, "DownloadFile");
                    request.listener = this;
                    // A null conn means the HttpRequest constructor could not connect.
                    if (request.conn != null) {
                        try {
                            request.writeBody(body);
                            InputStream inputStream = request.conn.getInputStream();
                            byte[] buffer = new byte[4096];
                            // listener was just set to this task, so the cast in the loop always
                            // yields this task.
                            if (request.listener != null) {
                                int read;
                                // Reads up to 4096 bytes at a time until end of stream, and each
                                // chunk is written and reported before the next read.
                                while ((read = inputStream.read(buffer)) != -1) {
                                    ((DownloadTask) request.listener).writeChunk(buffer, read);
                                }
                                inputStream.close();
                            } else {
                                success = false;
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            request.conn.disconnect();
                            success = false;
                        }
                    } else {
                        success = false;
                    }
                    // The file stream is closed on every path that opened it, and a failed close
                    // also turns the result to false.
                    try {
                        outputStream.close();
                    } catch (IOException e) {
                        success = false;
                    }
                    return success;
                }
            }

            return false;
        }

        /**
         * Runs on the UI thread. From Android N a FileProvider content URI with read permission is
         * used, because passing a file URI to another app is rejected there; older releases take a
         * plain file URI.
         */
        @Override
        public void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            dismiss();
            if (result) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                Uri uri;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    uri = FileProvider.getUriForFile(context, "com.lanmenix.jiugangdiandiantong.provider", apkFile);
                } else {
                    uri = Uri.fromFile(apkFile);
                }
                intent.setDataAndType(uri, "application/vnd.android.package-archive");
                // NEW_TASK lets the installer start even when context is not an activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } else {
                helper.showToast(AppHelper.getString(R.string.download_error));
            }
        }

        /**
         * The percentage is based on FileSize from the server: with totalSize 2000000 and 1000000
         * bytes read it is 50. Updates that do not raise the whole percent are skipped, so the UI
         * is not redrawn for every 4 KB chunk.
         */
        @Override
        public void onProgressUpdate(Long... values) {
            long currentSize = values[0];
            int percent = (int) (currentSize * 100 / totalSize);
            if (percent > lastPercent) {
                String currentSizeStr = formatSize(currentSize);
                currentSizeText.setText(currentSizeStr);
                progressBar.setProgress(percent);
                lastPercent = percent;
            }
        }

        /**
         * Called on the background thread for each chunk: it adds the count, appends bytes [0,
         * size) to the file and publishes the running total. An exception is logged and rethrown,
         * so an IOException ends doInBackground with failure.
         */
        public void writeChunk(byte[] data, int size) throws IOException {
            try {
                downloadedBytes += size;
                outputStream.write(data, 0, size);
                publishProgress(downloadedBytes);
            } catch (Exception e) {
                e.printStackTrace();
                throw e;
            }
        }
    }
}
