/*
 * On creation, starts an UpdateChecker bound to this activity; the field keeps it reachable, so
 * tests can join its worker thread to wait for the version check.
 */
package com.lanmenix.scp51_jiugang_web.main;

import android.app.Activity;
import android.os.Bundle;

import app.net.UpdateChecker;

public class MainActivity extends Activity {
    public UpdateChecker checker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        checker = new UpdateChecker(this);
        checker.check();
    }
}
