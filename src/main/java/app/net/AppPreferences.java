/*
 * Lazily creates one process-wide holder of the private SharedPreferences file "AppPreferences",
 * built from MyApplication.appContext on the first getInstance call; callers read and write
 * through its preferences field.
 */
package app.net;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanmenix.scp51_jiugang_web.main.MyApplication;

public class AppPreferences {
    public static AppPreferences instance;
    public final SharedPreferences preferences;

    private AppPreferences(Context context) {
        preferences = context.getSharedPreferences("AppPreferences", Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so that two threads making the first call cannot build two instances;
     * appContext has to be set before this first call.
     */
    public static synchronized AppPreferences getInstance() {
        if (instance == null) {
            instance = new AppPreferences(MyApplication.appContext);
        }
        return instance;
    }
}
