/*
 * A Dialog subclass whose only constructor passes the context straight to Dialog.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;

/**
 * Dialog基类
 */
public class BaseDialog extends Dialog {

    public BaseDialog(Context context) {
        super(context);
    }
}
