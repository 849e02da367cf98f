package com.torvizo.wkcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;

import com.connectsdk.service.capability.MediaControl;
import com.connectsdk.service.capability.VolumeControl;
import com.connectsdk.service.capability.listeners.ResponseListener;
import com.connectsdk.service.command.ServiceCommandError;
import com.torvizo.wkcast.activity.BaseActivity;
import com.torvizo.wkcast.device.DeviceManager;
import com.torvizo.wkcast.device.MediaStatusTracker;
import com.torvizo.wkcast.device.PlayStatus;
import com.torvizo.wkcast.device.PlaybackListener;
import com.torvizo.wkcast.device.discovery.CastListener;
import com.torvizo.wkcast.device.discovery.ConnectListener;
import com.torvizo.wkcast.device.discovery.Device;
import com.torvizo.wkcast.device.media.Media;
import com.torvizo.wkcast.device.media.Video;
import com.torvizo.wkcast.device.protocol.DeviceParser;
import com.torvizo.wkcast.device.protocol.HeartBeatClient;
import com.torvizo.wkcast.device.protocol.RemoteVideoDevice;
import com.torvizo.wkcast.event.EventBus;
import com.torvizo.wkcast.intl.R;
import com.torvizo.wkcast.playcontrol.ControlBall;
import com.torvizo.wkcast.playcontrol.ControlHeartbeatModel;
import com.torvizo.wkcast.playcontrol.PlayControlActivity;
import com.torvizo.wkcast.playcontrol.PlayControlFragment;
import com.torvizo.wkcast.playcontrol.PlaybackHolder;
import com.torvizo.wkcast.widget.MultiNavigationButton;
import com.torvizo.wkhelper.common.Packet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.net.InetAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.tv.StandInTv;

/** The remote control screen and the floating ball, with the stand-in TV playing. */
@RunWith(RobolectricTestRunner.class)
public class PlayControlTest {

    /**
     * Polls at most 400 times, 20 ms apart, idling the main looper each round, and asserts the
     * condition at the end.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Dispatches a down and then an up at the same point, 10 ms apart, with no movement, so the
     * view sees a tap. The final idle runs whatever the tap posted.
     */
    private static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns null until a control model has been set, so waits built on it simply keep polling.
     */
    private static PlayStatus status() {
        ControlHeartbeatModel model = PlaybackHolder.getInstance().getControlModel();
        return model == null ? null : model.getStatus();
    }

    @Test
    public void controlScreenShowsProgressAndReachesTheTv() throws Exception {
        System.setProperty(HeartBeatClient.DISCOVERY_ADDRESS_PROPERTY, "127.0.0.1");
        Context app = org.robolectric.RuntimeEnvironment.getApplication();
        DeviceManager manager = DeviceManager.instance;
        // The device list and the play control live in the shared manager, so both are reset
        // before the search. Otherwise devices or playback from an earlier test would skew the
        // counts.
        manager.getDeviceList().clear();
        manager.getPlayControl().reset();
        try (StandInTv tv = new StandInTv("Kitchen", InetAddress.getLoopbackAddress()).start()) {
            // The holder is created before playback starts, because status() later reads the
            // control model from it.
            PlaybackHolder.getInstance();
            manager.getDiscoveryManager().startSearch();
            await(() -> manager.getDeviceList().toArray().length == 1);
            manager.getDiscoveryManager().stopSearch();
            Device device = manager.getDeviceList().toArray()[0];
            // The device is only saved as the last connected one when the connection succeeds.
            // Pairing and failure are ignored.
            device.connect(app, new ConnectListener() {
                @Override
                public void onConnected() {
                    device.saveAsLastConnected(app);
                }

                @Override
                public void onPairingRequired() {
                }

                @Override
                public void onConnectionFailed() {
                }
            });
            // The cast callbacks are left empty because the outcome is checked through status()
            // reaching PLAYING.
            device.playVideo(app, new Video("http://media.example/match.mp4", "Match"), new CastListener() {
                @Override
                public void onCastSuccess() {
                }

                @Override
                public void onCastError(Media media, int errorCode, String msg) {
                }

                @Override
                public void onRetry() {
                }
            }, "");
            await(() -> status() == PlayStatus.PLAYING);

            PlayControlActivity activity = Robolectric.setupActivity(PlayControlActivity.class);
            View root = activity.getWindow().getDecorView();
            await(() -> ((TextView) root.findViewById(R.id.duration)).getText().toString().equals("10:00"));

            PlayControlFragment progress = (PlayControlFragment) activity.getSupportFragmentManager()
                    .findFragmentById(R.id.play_control_fragment);
            SeekBar seekBar = root.findViewById(R.id.seekbar);
            // The drag on the seek bar is reproduced by calling the fragment's listener methods
            // around setProgress. Given the expected "seek 300", progress 50 stands for half of
            // the 600 seconds.
            progress.onStartTrackingTouch(seekBar);
            seekBar.setProgress(50);
            progress.onStopTrackingTouch(seekBar);
            await(() -> tv.shown().contains("seek 300"));

            MultiNavigationButton dpad = root.findViewById(R.id.navigator);
            // The x and y of the centre tap are both taken from the width. A tap there toggles
            // between pause and play, and each toggle is checked both on the TV and in status().
            int middle = dpad.getWidth() / 2;
            tap(dpad, middle, middle);
            await(() -> tv.shown().contains("pause") && status() == PlayStatus.PAUSED);
            tap(dpad, middle, middle);
            await(() -> tv.shown().contains("play") && status() == PlayStatus.PLAYING);
            root.findViewById(R.id.button_stop).performClick();
            await(() -> tv.shown().contains("stop"));

            List<String> volume = new ArrayList<>();
            manager.getPlayControl().setMediaController(new VolumeMediaControl(volume));
            tap(dpad, middle, 5);
            tap(dpad, middle, dpad.getHeight() - 5);
            assertEquals(List.of("up", "down"), volume);
        } finally {
            System.clearProperty(HeartBeatClient.DISCOVERY_ADDRESS_PROPERTY);
        }
    }

    @Test
    public void ballShowsWhilePlayingAndOpensTheControls() {
        Activity activity = Robolectric.setupActivity(BaseActivity.class);
        ShadowWindowManagerImpl windows = Shadow.extract(activity.getSystemService(Context.WINDOW_SERVICE));
        // whatever an earlier test left playing has stopped
        EventBus.getInstance().post(new ControlHeartbeatModel(PlayStatus.STOPPED, 0, 0, true, false));
        // A PLAYING heartbeat posted on the event bus is expected to add a ControlBall to the
        // window manager, where the loop below finds it.
        EventBus.getInstance().post(new ControlHeartbeatModel(PlayStatus.PLAYING, 1000, 60000, true, false));
        View ball = null;
        for (View view : windows.getViews()) {
            if (view instanceof ControlBall) {
                ball = view;
            }
        }
        assertTrue(ball != null);
        // Measured with unspecified specs so the ball has its own size before the touches arrive.
        ball.measure(0, 0);
        tap(ball, 10, 10);
        assertEquals(PlayControlActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // a drag straight across is no tap
        long now = SystemClock.uptimeMillis();
        ball.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        ball.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, 200, 10, 0));
        ball.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, 200, 10, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // The drag crosses 190 px. Because it is not a tap, no activity may be started.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // A STOPPED heartbeat must take the ball away again.
        EventBus.getInstance().post(new ControlHeartbeatModel(PlayStatus.STOPPED, 0, 0, true, false));
        for (View view : windows.getViews()) {
            assertTrue(!(view instanceof ControlBall));
        }
    }

    @Test
    public void theTrackerPollsOnlyItsCurrentControllerAndCountsItsFailuresAfresh() throws Exception {
        // The tracker schedules its polls on the main looper, so idleFor advances the looper's
        // clock and runs each poll that falls due.
        MediaStatusTracker tracker = new MediaStatusTracker();
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        List<String> calls = new ArrayList<>();
        // a TV that never answers is dropped after eleven failed readings
        tracker.setMediaController(new SilentMediaControl("first", calls));
        // Twelve seconds of polls, all failing, are enough for the tracker to drop the controller.
        // The pause afterwards then reaches no controller, which leaves the call log empty.
        main.idleFor(Duration.ofSeconds(12));
        tracker.pause();
        assertTrue(calls.isEmpty());

        // the next one starts from no failures: one failed poll keeps it
        tracker.setMediaController(new SilentMediaControl("second", calls));
        // One interval gives one failed poll, which is below the limit. The second controller
        // stays current and receives the pause.
        main.idleFor(Duration.ofMillis(MediaStatusTracker.POLL_INTERVAL));
        tracker.pause();
        assertEquals(List.of("second pause"), calls);

        // a TV that pushes its state is not polled
        RemoteVideoDevice pushing = DeviceParser.parseDevice(Packet.obtain(InetAddress.getLoopbackAddress(), 12305));
        List<Long> reports = new ArrayList<>();
        PlaybackListener listener = (status, position, duration, supportVolume) -> reports.add(position);
        DeviceManager.instance.addPlaybackListener(listener);
        tracker.setMediaController(pushing);
        // Three intervals pass without any position reaching the listener, so the tracker never
        // polled the pushing device. The listener is removed and the device released so neither
        // outlives the test.
        main.idleFor(Duration.ofMillis(3 * MediaStatusTracker.POLL_INTERVAL));
        DeviceManager.instance.removePlaybackListener(listener);
        pushing.release();
        assertEquals(List.of(), reports);
    }

    /** A TV controller that has volume, which the stand-in TV's protocol does not. */
    private static class VolumeMediaControl implements MediaControl, VolumeControl {
        /**
         * SilentMediaControl reuses this list as its call log, so the test can read both volume
         * commands and pauses from one list.
         */
        final List<String> volume;

        VolumeMediaControl(List<String> volume) {
            this.volume = volume;
        }

        @Override
        public void volumeUp(ResponseListener<Object> listener) {
            volume.add("up");
        }

        @Override
        public void volumeDown(ResponseListener<Object> listener) {
            volume.add("down");
        }

        @Override
        public MediaControl getMediaControl() {
            return this;
        }

        @Override
        public CapabilityPriorityLevel getMediaControlCapabilityLevel() {
            return CapabilityPriorityLevel.NORMAL;
        }

        @Override
        public void play(ResponseListener<Object> listener) {
        }

        @Override
        public void pause(ResponseListener<Object> listener) {
        }

        @Override
        public void stop(ResponseListener<Object> listener) {
        }

        @Override
        public void seek(long position, ResponseListener<Object> listener) {
        }

        @Override
        public void getPlayState(PlayStateListener listener) {
        }

        @Override
        public void getPositionInfo(PositionInfoListener listener) {
        }
    }

    /** A TV controller whose readings all fail. */
    private static class SilentMediaControl extends VolumeMediaControl {
        private final String name;

        SilentMediaControl(String name, List<String> calls) {
            super(calls);
            this.name = name;
        }

        @Override
        public void pause(ResponseListener<Object> listener) {
            volume.add(name + " pause");
        }

        @Override
        public void getPlayState(PlayStateListener listener) {
            listener.onError(new ServiceCommandError(0, "no answer", null));
        }

        @Override
        public void getPositionInfo(PositionInfoListener listener) {
            listener.onError(new ServiceCommandError(0, "no answer", null));
        }
    }
}
