/*
 * Shows a full-width alert that the user cannot cancel, with a title, a message, and confirm and
 * cancel buttons. The caller passes the title, message and confirm text to the constructor and
 * assigns confirmListener and the cancel listener before showing. onCreate binds these to the
 * layout, hides an empty title or message, and routes both buttons to onClick. onClick calls the
 * matching listener and then always dismisses.
 */
package app.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.lanmenix.jiugangdiandiantong.R;

/**
 * 通用提示Dialog
 */
public class CommonAlertDialog extends BaseDialog implements View.OnClickListener {
    public String message;
    public String title;
    public String confirmText;
    public ConfirmListener confirmListener;
    public OnCancelListener cancelListener;

    public CommonAlertDialog(Context context, String title, String message, String confirmText) {
        super(context);
        this.message = message;
        this.title = title;
        this.confirmText = confirmText;
    }

    /**
     * Any view other than the cancel button counts as confirm, and the dialog is dismissed after
     * either listener runs, even when none is set.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_alert_dialog_cancel:
                if (cancelListener != null) {
                    cancelListener.onCancel(this);
                }
                break;
            default:
                if (confirmListener != null) {
                    confirmListener.onConfirm();
                }
        }
        dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.common_alert_dialog);
        TextView cancelText = findViewById(R.id.common_alert_dialog_cancel);
        TextView confirmText = findViewById(R.id.common_alert_dialog_confirm);
        TextView messageText = findViewById(R.id.common_alert_dialog_msg);
        TextView titleText = findViewById(R.id.common_alert_dialog_title);
        titleText.setText(title);
        messageText.setText(message);
        // Text is set first and the view is then hidden when the text is null or empty, so an
        // empty title leaves no blank gap above the message.
        if (title == null || title.equals("")) {
            titleText.setVisibility(View.GONE);
        }
        if (message == null || message.equals("")) {
            messageText.setVisibility(View.GONE);
        }
        // With null confirm text the button keeps the label from the layout.
        if (this.confirmText != null) {
            confirmText.setText(this.confirmText);
        }
        cancelText.setOnClickListener(this);
        confirmText.setOnClickListener(this);

        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(params);
        }
        // The back key and outside touches are disabled, so the two buttons are the only ways to
        // close it.
        this.setCanceledOnTouchOutside(false);
        this.setCancelable(false);
    }

    /**
     * The listener is kept for onClick and not handed to the base dialog, so onClick is what calls
     * it.
     */
    @Override
    public void setOnCancelListener(OnCancelListener listener) {
        this.cancelListener = listener;
    }

    @Override
    public void show() {
        super.show();
    }

    public interface ConfirmListener {
        void onConfirm();
    }

}
