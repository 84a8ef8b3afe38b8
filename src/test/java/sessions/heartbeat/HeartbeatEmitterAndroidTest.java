/*
 * Records the uptime of each heartbeat and checks when beats start and stop. A beat comes as soon
 * as an activity is set up and then every 10 s. A pause of 1 s keeps that schedule. Once every
 * activity is paused, beats stop.
 */
package sessions.heartbeat;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;

import com.renvoza.start.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HeartbeatEmitterAndroidTest {

    @Test
    public void beatsEvery10sWhileAnActivityIsResumedAndStops2sAfterTheLastPause() {
        List<Long> beats = new ArrayList<>();
        SessionsComponents.ComponentAccessor.getEmitter().addListener(() -> beats.add(SystemClock.uptimeMillis()));
        Phone.pass(30000);
        // No activity has resumed yet, so 30 s pass without a beat.
        assertEquals(0, beats.size());

        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        // Setup must already have given a beat; an empty list fails here.
        long start = beats.get(0);
        Phone.pass(25000);
        activity.pause();
        Phone.pass(1000);
        activity.resume();
        Phone.pass(5000);
        activity.pause();
        Phone.pass(60000);
        // Resumed from 0 to 25 s and from 26 to 31 s: beats at 0, 10 and 20 s, and at 30 s after
        // the short pause. The 60 s after the last pause bring none.
        assertEquals(Arrays.asList(0L, 10000L, 20000L, 30000L), since(start, beats));

        activity.resume();
        // Resuming after beats have stopped gives a fifth beat at once, at the current uptime.
        assertEquals(5, beats.size());
        assertEquals(SystemClock.uptimeMillis(), (long) beats.get(4));
    }

    private static List<Long> since(long start, List<Long> times) {
        List<Long> offsets = new ArrayList<>();
        for (long time : times) {
            offsets.add(time - start);
        }
        return offsets;
    }
}
