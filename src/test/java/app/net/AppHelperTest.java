/*
 * Robolectric tests of AppHelper. The generated UDID is 32 characters long and is persisted under
 * the "UDID" key of AppPreferences. onConfirm starts a delete intent for a fixed package.
 * WorkerThread reports to its TaskListener on the main thread, but only after taskId has been set.
 */
package app.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import app.callback.TaskListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppHelperTest {
    Application app = RuntimeEnvironment.getApplication();

    @Test
    public void udidIsKeptUnderUdid() {
        // The static udid caches the value across calls, so it is cleared here to force a fresh
        // lookup.
        AppHelper.udid = null;
        String udid = AppHelper.getUdid(app);
        assertEquals(32, udid.length());
        assertEquals(udid, AppPreferences.getInstance().preferences.getString("UDID", ""));
        // Cleared again so that the second getUdid has to load the value from preferences; an
        // equal result shows it was reloaded rather than generated anew.
        AppHelper.udid = null;
        assertEquals(udid, AppHelper.getUdid(app));
    }

    @Test
    public void confirmUninstallsTheOldApp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The shadow records the started intent instead of launching the uninstaller.
        new AppHelper(activity).onConfirm();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, intent.getAction());
        assertEquals("package:com.lanmenix.smartandroid_standard", intent.getData().toString());
    }

    @Test
    public void workerReportsOnMainThreadOnlyForATask() throws InterruptedException {
        AppHelper helper = new AppHelper(app);
        List<String> events = new ArrayList<>();
        TaskListener listener = new TaskListener() {
            @Override
            public boolean process(int code) {
                // Only code 1 counts as processed, so code 1 is expected to reach onSuccess and
                // code 2 to reach onError.
                return code == 1;
            }

            @Override
            public void onError(int code) {
                events.add("error " + code + " " + (Looper.myLooper() == Looper.getMainLooper()));
            }

            @Override
            public void onSuccess(int code) {
                events.add("success " + code + " " + (Looper.myLooper() == Looper.getMainLooper()));
            }
        };
        // taskId still has its initial value here, and the empty list afterwards shows that the
        // worker posted no callback.
        run(helper.new WorkerThread(listener, 1));
        assertTrue(events.isEmpty());

        helper.taskId = 7;
        run(helper.new WorkerThread(listener, 1));
        run(helper.new WorkerThread(listener, 2));
        // Each entry also records whether the callback ran on the main looper; for example,
        // "success 1 true" means code 1 succeeded on the main thread.
        assertEquals("[success 1 true, error 2 true]", events.toString());
    }

    /**
     * Starts and joins the worker, then drains the main looper so that callbacks the worker posted
     * run before the assertions.
     */
    static void run(Thread thread) throws InterruptedException {
        thread.start();
        thread.join();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
