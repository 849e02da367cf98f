package com.torvizo.wkcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.connectsdk.discovery.DiscoveryFilter;
import com.connectsdk.discovery.provider.SSDPDiscoveryProvider;
import com.connectsdk.service.DLNAService;
import com.connectsdk.service.RokuService;
import com.torvizo.wkcast.activity.FindDeviceHelpActivity;
import com.torvizo.wkcast.dbmodel.VideoHistoryManager;
import com.torvizo.wkcast.device.DeviceDialog;
import com.torvizo.wkcast.device.DeviceManager;
import com.torvizo.wkcast.device.PlayStatus;
import com.torvizo.wkcast.device.PlaybackListener;
import com.torvizo.wkcast.device.discovery.CastListener;
import com.torvizo.wkcast.device.discovery.Device;
import com.torvizo.wkcast.device.discovery.DiscoveryManager;
import com.torvizo.wkcast.device.media.ExtendedMedia;
import com.torvizo.wkcast.device.media.ImageMedia;
import com.torvizo.wkcast.device.media.Media;
import com.torvizo.wkcast.device.media.Video;
import com.torvizo.wkcast.device.protocol.DeviceParser;
import com.torvizo.wkcast.device.protocol.HeartBeatClient;
import com.torvizo.wkcast.device.protocol.RemoteVideoDevice;
import com.torvizo.wkcast.intl.R;
import com.torvizo.wkcast.util.PreferenceStore;
import com.torvizo.wkhelper.common.ByteUtils;
import com.torvizo.wkhelper.common.Packet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.tv.StandInTv;

/** Finding the stand-in TV on loopback, connecting to it, casting and following its playback. */
@RunWith(RobolectricTestRunner.class)
public class DevicesTest {

    /**
     * Opened fresh in setUp and closed in tearDown, so each test gets its own TV.
     */
    private StandInTv tv;
    /**
     * Callbacks from both the cast listener and the dialog's listener are appended here, so the
     * assertions can check the order in which they arrived.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Set before the TV starts and before any discovery runs, so the heartbeat client looks
        // only on loopback.
        System.setProperty(HeartBeatClient.DISCOVERY_ADDRESS_PROPERTY, "127.0.0.1");
        // DeviceManager.instance lives for the whole process. A leftover device list, current
        // device or play state from an earlier test would change what the dialog lists and which
        // device gets used.
        DeviceManager.instance.getDeviceList().clear();
        DeviceManager.instance.setCurrentDevice(null);
        DeviceManager.instance.getPlayControl().reset();
        tv = new StandInTv("Living room", InetAddress.getLoopbackAddress()).start();
    }

    @After
    public void tearDown() {
        tv.close();
        System.clearProperty(HeartBeatClient.DISCOVERY_ADDRESS_PROPERTY);
    }

    /**
     * Polls up to 300 times, 20 ms apart (about 6 seconds). After each sleep it idles the main
     * looper so that tasks posted to it get run before the next check. The final assertion fails
     * the test if the condition never held.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Records each outcome as a short string. The error form carries the code and message, so a
     * failed cast shows up in the assertion's output.
     */
    private final CastListener castListener = new CastListener() {
        @Override
        public void onCastSuccess() {
            events.add("cast");
        }

        @Override
        public void onCastError(Media media, int errorCode, String msg) {
            events.add("error " + errorCode + " " + msg);
        }

        @Override
        public void onRetry() {
            events.add("retry");
        }
    };

    @Test
    public void findConnectCastAndFollowTheTv() throws Exception {
        AppCompatActivity activity = Robolectric.setupActivity(AppCompatActivity.class);
        DeviceDialog dialog = new DeviceDialog();
        dialog.setConnectDialogListener(new DeviceDialog.ConnectDialogListener() {
            @Override
            public void onDismiss() {
                events.add("dismissed");
            }

            @Override
            public void onConnected() {
                events.add("connected");
            }
        });
        dialog.show(activity.getSupportFragmentManager(), "device_dialog");
        // Idling creates the dialog's view, which must exist before the device list can be found
        // in it.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = dialog.getView().findViewById(R.id.device_list);
        // Exactly one row is expected, because only the TV on loopback answers discovery.
        await(() -> list.getCount() == 1);
        assertEquals("Living room", list.getAdapter().getItem(0));

        // Clicking the first row connects to it; the listener must report connected before
        // dismissed.
        list.performItemClick(list, 0, 0);
        await(() -> events.contains("dismissed"));
        assertEquals(List.of("connected", "dismissed"), events);
        Device device = DeviceManager.instance.getCurrentDevice();
        assertEquals("Living room", device.getName());
        // The connection is remembered under these preference keys, holding the address and name
        // of the TV just picked.
        assertEquals("127.0.0.1", PreferenceStore.get(activity, "lastconnectedip", ""));
        assertEquals("Living room", PreferenceStore.get(activity, "lastuseddevicename", ""));
        // The first command the TV receives is the connect message, whose JSON starts with the
        // client's name.
        await(() -> tv.shown().size() == 1);
        assertTrue(tv.shown().get(0).startsWith("connected: {\"name\":\"WkCast\""));

        List<String> playback = new ArrayList<>();
        // Only status and duration are kept, so an entry such as PLAYING 600000 matches whatever
        // the position was.
        PlaybackListener listener = (status, position, duration, supportVolume) ->
                playback.add(status + " " + duration);
        DeviceManager.instance.addPlaybackListener(listener);
        // Cleared so that the cast's own callbacks are counted from zero.
        events.clear();
        device.playVideo(activity, new Video("http://media.example/cats.mp4", "Cats"), castListener, "play_video");
        await(() -> events.contains("cast"));
        assertEquals("show video \"Cats\" http://media.example/cats.mp4", tv.shown().get(1));
        // A successful video cast also writes a cast history record for its URL.
        assertNotNull(VideoHistoryManager.INSTANCE.findByUrl(activity, "http://media.example/cats.mp4"));
        await(() -> playback.contains("PLAYING 600000"));

        DeviceManager.instance.getPlayControl().pause();
        await(() -> tv.shown().contains("pause"));
        await(() -> playback.contains("PAUSED 600000"));
        // seekTo takes milliseconds: 90_500 ms reaches the TV as "seek 90", in whole seconds with
        // the remainder dropped.
        DeviceManager.instance.getPlayControl().seekTo(90_500);
        DeviceManager.instance.getPlayControl().stop();
        await(() -> tv.shown().contains("stop"));
        assertTrue(tv.shown().contains("seek 90"));
        // Removed before the image and audio casts so the playback list stops growing.
        DeviceManager.instance.removePlaybackListener(listener);

        device.playMedia(activity, new ImageMedia("http://media.example/cat.jpg"), castListener);
        device.playMedia(activity, new ExtendedMedia("http://media.example/purr.mp3", "audio/mpeg", "purr.mp3", "Purr"), castListener);
        // Three events: the "cast" from the video plus one callback each for the image and the
        // audio. The checks that follow look for the two show commands with contains, not at fixed
        // positions.
        await(() -> events.size() == 3);
        // The image has no title, so the TV shows it with an empty quoted name.
        assertTrue(tv.shown().contains("show image \"\" http://media.example/cat.jpg"));
        assertTrue(tv.shown().contains("show audio \"purr.mp3\" http://media.example/purr.mp3"));
    }

    /** A discovery provider that keeps the filters it is given. */
    public static class FilterKeepingProvider extends SSDPDiscoveryProvider {
        /**
         * Static, because the manager is given the provider class rather than an instance and
         * creates the provider itself. It is never cleared between tests.
         */
        static final List<String> serviceIds = new ArrayList<>();

        public FilterKeepingProvider(Context context) {
            super(context);
        }

        @Override
        public void addDeviceFilter(DiscoveryFilter filter) {
            // Keeps only the service id and does not pass the filter on to the superclass.
            serviceIds.add(filter.getServiceId());
        }
    }

    @Test
    public void servicesThatShareAProviderEachGiveItTheirFilter() {
        Context app = RuntimeEnvironment.getApplication();
        DiscoveryManager discovery = new DiscoveryManager();
        // Both services register the same provider class. The list shows each registration's
        // filter reaching the provider, in registration order.
        discovery.registerProvider(app, DLNAService.class, DLNAService.discoveryFilter(), FilterKeepingProvider.class);
        discovery.registerProvider(app, RokuService.class, RokuService.discoveryFilter(), FilterKeepingProvider.class);
        assertEquals(List.of(DLNAService.discoveryFilter().getServiceId(), RokuService.discoveryFilter().getServiceId()),
                FilterKeepingProvider.serviceIds);
    }

    @Test
    public void theHelpPageShowsItsFirstLineBelowTheBar() {
        AppCompatActivity activity = Robolectric.setupActivity(AppCompatActivity.class);
        DeviceDialog dialog = new DeviceDialog();
        dialog.show(activity.getSupportFragmentManager(), "device_dialog");
        shadowOf(Looper.getMainLooper()).idle();
        // The help button starts FindDeviceHelpActivity. Robolectric records that start instead of
        // performing it, so the intent is taken from the activity's shadow and launched by hand.
        dialog.getView().findViewById(R.id.device_help).performClick();
        dialog.dismiss();
        Intent help = shadowOf(activity).getNextStartedActivity();
        // visible() attaches the window, which getLocationInWindow needs in order to report real
        // positions.
        FindDeviceHelpActivity page = Robolectric.buildActivity(FindDeviceHelpActivity.class, help).setup().visible().get();
        int[] at = new int[2];
        page.findViewById(R.id.help_one_step).getLocationInWindow(at);
        // The first help line's top must lie at or below the action bar's height, so the bar does
        // not cover it.
        assertTrue(at[1] >= page.getSupportActionBar().getHeight());
    }

    @Test
    public void parserReadsTheAnnounceNameOrFallsBack() throws Exception {
        // getByName on a numeric address literal parses it without a name lookup.
        InetAddress tvAddress = InetAddress.getByName("192.168.1.20");
        Packet named = Packet.obtain(tvAddress, 12305);
        // param1 carries the port and the payload carries the name. With param2 left unset, the
        // parser gives channel 30.
        named.setParam1(8080);
        named.setPayload("Bedroom".getBytes(StandardCharsets.UTF_8));
        RemoteVideoDevice device = DeviceParser.parseDevice(named);
        assertEquals("Bedroom", device.name);
        assertEquals(8080, device.port);
        assertEquals(30, device.channel);

        Packet truncated = Packet.obtain(tvAddress, 12305);
        // param2 packs the magic number with channel 40. The two zero bytes hold no usable name,
        // so the parser falls back to port 12104 and its own default name.
        truncated.setParam2(ByteUtils.packInts(ByteUtils.MAGIC_NUMBER, 40));
        truncated.setPayload(new byte[]{0, 0});
        RemoteVideoDevice fallback = DeviceParser.parseDevice(truncated);
        assertEquals(40, fallback.channel);
        assertEquals(12104, fallback.port);
        assertEquals("智能电视", fallback.name);

        // An empty packet from obtain() yields null rather than a device.
        assertNull(DeviceParser.parseDevice(Packet.obtain()));
    }
}
