/*
 * Checks that PollingTimer(3, 1) counts down on the main looper once per second. The first tick
 * reports 2 seconds left, a second later it reports 1, after one more second onFinished runs, and
 * then nothing follows.
 */
package app.net;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PollingTimerTest {

    @Test
    public void ticksEachIntervalThenFinishes() {
        List<String> events = new ArrayList<>();
        PollingTimer timer = new PollingTimer(3, 1) {
            @Override
            public void onTick(long secondsUntilFinished) {
                events.add("tick " + secondsUntilFinished);
            }

            @Override
            public void onFinished() {
                events.add("finished");
            }
        };
        // The countdown is started by sending an empty message 0 to the timer's handler; idle()
        // then runs only the message that is already due.
        timer.handler.sendEmptyMessage(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[tick 2]", events.toString());
        // idleFor advances the looper clock by one interval, which releases exactly the next
        // delayed tick.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("[tick 2, tick 1]", events.toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("[tick 2, tick 1, finished]", events.toString());
        // Five more seconds add no events, which shows the timer stops posting after onFinished.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(3, events.size());
    }
}
