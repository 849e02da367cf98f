/*
 * Test helpers that wait on work the app hands to other threads by polling a condition while
 * draining the Robolectric main looper, so results those threads post back actually run. pickTheTv
 * builds on await twice: it waits for the device dialog to be added, then for its list to hold
 * exactly one TV, and only then clicks that row.
 */
package com.torvizo.wkcast;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.torvizo.wkcast.intl.R;

import java.util.function.BooleanSupplier;

/** Waiting, with the main looper running, for what the app does on other threads. */
final class MainLooper {

    private MainLooper() {
    }

    /**
     * Polls at most 400 times, 20 ms apart (about eight seconds), idling the main looper each
     * round. It ends early once the condition holds and fails with an assertion if it still does
     * not hold after the last try.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** Picks the one TV of the list that a cast without a TV brought up. */
    static void pickTheTv(FragmentActivity activity) throws InterruptedException {
        await(() -> activity.getSupportFragmentManager().findFragmentByTag("device_dialog") != null);
        Fragment dialog = activity.getSupportFragmentManager().findFragmentByTag("device_dialog");
        ListView list = dialog.getView().findViewById(R.id.device_list);
        await(() -> list.getCount() == 1);
        list.performItemClick(list, 0, 0);
    }
}
