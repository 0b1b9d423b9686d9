/*
 * Robolectric test of CommonAlertDialog, which is built from a title, a message and a confirm
 * text. A non-empty title is shown, and an empty one hides the title view. A null confirm text
 * falls back to R.string.confirm. The confirm button runs confirmListener and dismisses, and the
 * cancel button fires the dialog's cancel listener and dismisses.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.lanmenix.jiugangdiandiantong.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CommonAlertDialogTest {

    @Test
    public void showsTextsAndButtonsCallTheirListeners() {
        // setup() drives the activity to the resumed state, which gives the dialog a live window
        // to show on.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> calls = new ArrayList<>();

        CommonAlertDialog dialog = new CommonAlertDialog(activity, "标题", "内容", "更新");
        dialog.confirmListener = () -> calls.add("confirm");
        dialog.show();
        TextView title = dialog.findViewById(R.id.common_alert_dialog_title);
        assertEquals("标题", title.getText().toString());
        assertEquals(View.VISIBLE, title.getVisibility());
        assertEquals("内容", ((TextView) dialog.findViewById(R.id.common_alert_dialog_msg)).getText().toString());
        TextView confirm = dialog.findViewById(R.id.common_alert_dialog_confirm);
        assertEquals("更新", confirm.getText().toString());
        confirm.performClick();
        // The confirm click both calls the listener and closes the dialog, which the next
        // assertion checks.
        assertEquals("[confirm]", calls.toString());
        assertFalse(dialog.isShowing());

        // An empty title and a null button text exercise both fallbacks in one dialog.
        CommonAlertDialog untitled = new CommonAlertDialog(activity, "", "内容", null);
        untitled.setOnCancelListener(d -> calls.add("cancel"));
        untitled.show();
        assertEquals(View.GONE, untitled.findViewById(R.id.common_alert_dialog_title).getVisibility());
        assertEquals(activity.getString(R.string.confirm),
                ((TextView) untitled.findViewById(R.id.common_alert_dialog_confirm)).getText().toString());
        assertTrue(untitled.isShowing());
        untitled.findViewById(R.id.common_alert_dialog_cancel).performClick();
        // calls is shared by both dialogs, so the expected list keeps the earlier confirm and then
        // adds cancel from the cancel button.
        assertEquals("[confirm, cancel]", calls.toString());
        assertFalse(untitled.isShowing());
    }
}
