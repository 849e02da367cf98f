/*
 * Drives playback on the TV through DeviceManager's play control, and redraws its two fragments on
 * each heartbeat posted to the event bus. A tap seeks or changes the volume at once. A held button
 * calls the long-press methods again and again; for seeking these only add up, and the release
 * method then sends a single seek.
 */
package com.torvizo.wkcast.playcontrol;

import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.squareup.otto.Subscribe;
import com.torvizo.wkcast.device.DeviceManager;
import com.torvizo.wkcast.device.MediaStatusTracker;
import com.torvizo.wkcast.event.EventBus;
import com.torvizo.wkcast.intl.R;

/**
 * The remote control of what the TV plays: its progress with a seek bar above, the D-pad below.
 * Fast-forward and rewind step by SEEK_STEP_MS a tap; holding them moves further the longer they
 * are held, and the seek is sent on release. Holding volume repeats it.
 */
public class PlayControlActivity extends AppCompatActivity {

    static final long SEEK_STEP_MS = 15_000;
    /** How far each repeat of a held fast-forward or rewind moves (the D-pad repeats every 50 ms). */
    static final long HOLD_STEP_MS = 1_000;
    /** A held volume button changes the volume once every this many repeats. */
    static final int VOLUME_REPEATS = 4;

    /**
     * The signed sum of a held seek, in ms: forward adds to it, rewind subtracts from it, and
     * release sends it and clears it.
     */
    private long heldSeek;
    /**
     * Counts the repeats of a held volume button; any tap starts the count again.
     */
    private int volumeRepeats;

    private MediaStatusTracker playback() {
        return DeviceManager.instance.getPlayControl();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_control);
    }

    @Override
    protected void onStart() {
        super.onStart();
        EventBus.getInstance().register(this);
        // Replays the last stored report, so the screen shows the playback at once instead of
        // after the next heartbeat.
        ControlHeartbeatModel model = PlaybackHolder.getInstance().getControlModel();
        if (model != null) {
            onControlHeartbeatModel(model);
        }
    }

    @Override
    protected void onStop() {
        EventBus.getInstance().unregister(this);
        super.onStop();
    }

    @Subscribe
    public void onControlHeartbeatModel(ControlHeartbeatModel model) {
        PlayControlFragment progress = (PlayControlFragment) getSupportFragmentManager().findFragmentById(R.id.play_control_fragment);
        VolumeControlFragment dpad = (VolumeControlFragment) getSupportFragmentManager().findFragmentById(R.id.volume_control_fragment);
        // A fragment may be missing or may not have a view yet, so each one is updated only when
        // its view exists.
        if (progress != null && progress.getView() != null) {
            progress.refreshProgress();
        }
        if (dpad != null && dpad.getView() != null) {
            dpad.bindModel(model);
        }
    }

    public long getCurrentPosition() {
        return playback().getPosition();
    }

    public long getDuration() {
        return playback().getDuration();
    }

    /**
     * Seeks by delta from the current position, kept within the media; media without a duration
     * can't be seeked.
     */
    private void seekBy(long delta) {
        long duration = getDuration();
        if (duration <= 0) {
            Toast.makeText(this, R.string.not_support_progress, Toast.LENGTH_SHORT).show();
            return;
        }
        // The target is clamped to 0..duration. For example, at 95 s of 100 s a 15 s forward seeks
        // to 100 s, and at 5 s a rewind seeks to 0.
        playback().seekTo(Math.max(0, Math.min(duration, getCurrentPosition() + delta)));
    }

    public void fastForward() {
        seekBy(SEEK_STEP_MS);
    }

    public void fastRewind() {
        seekBy(-SEEK_STEP_MS);
    }

    public void fastForwardLongPressed() {
        heldSeek += HOLD_STEP_MS;
    }

    public void fastRewindLongPressed() {
        heldSeek -= HOLD_STEP_MS;
    }

    public void fastForwardReleased() {
        // For example, 12 repeats of forward add up to +12 s; at the 50 ms repeat, that is 0.6 s
        // of holding.
        seekBy(heldSeek);
        heldSeek = 0;
    }

    public void fastRewindReleased() {
        // Rewind shares this method, because heldSeek already carries the sign.
        fastForwardReleased();
    }

    public void volumeUp() {
        volumeRepeats = 0;
        playback().volumeUp();
    }

    public void volumeDown() {
        volumeRepeats = 0;
        playback().volumeDown();
    }

    public void volumeUpLongPressed() {
        // Acts on repeats 4, 8, 12 and so on, which slows a held button to a quarter of its repeat
        // rate.
        if (++volumeRepeats % VOLUME_REPEATS == 0) {
            playback().volumeUp();
        }
    }

    public void volumeDownLongPressed() {
        if (++volumeRepeats % VOLUME_REPEATS == 0) {
            playback().volumeDown();
        }
    }
}
