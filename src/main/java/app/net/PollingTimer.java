/*
 * Counts elapsed seconds in steps of interval on the looper of the thread that created it. Each
 * handled message adds interval, schedules the next message interval seconds later and reports the
 * remaining seconds. When elapsed reaches duration it resets to zero and calls onFinished.
 */
package app.net;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import androidx.annotation.NonNull;

public abstract class PollingTimer {
    public TickHandler handler;
    public long elapsed = 0;
    public long duration;
    public long interval;

    public PollingTimer(long duration, long interval) {
        this.duration = duration;
        this.interval = interval;
        handler = new TickHandler();
    }

    public abstract void onTick(long secondsUntilFinished);

    public abstract void onFinished();

    @SuppressLint("HandlerLeak")
    public class TickHandler extends Handler {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            elapsed += interval;
            if (elapsed < duration) {
                // With duration 60 and interval 10, ticks report 50, 40, 30, 20 and 10, and the
                // sixth message finishes.
                handler.sendEmptyMessageDelayed(0, interval * 1000);
                onTick(duration - elapsed);
            } else {
                elapsed = 0;
                onFinished();
            }
        }
    }
}
