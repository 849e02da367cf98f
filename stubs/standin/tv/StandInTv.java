package standin.tv;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.torvizo.sdk.video.VideoInfo;
import com.torvizo.wkhelper.common.ByteUtils;
import com.torvizo.wkhelper.common.DeviceInfoHolder;
import com.torvizo.wkhelper.common.Packet;
import com.torvizo.wkhelper.common.VideoHeartBeatMsg;

import org.json.JSONObject;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for a TV running the cast helper the app talks to, which is a device and not part of
 * this source. It speaks the app's own protocol: over UDP it answers a look-for-TVs query with an
 * announce of itself and takes the connect packet; over HTTP it takes what to show
 * ("action=intent") and playback operations ("action=pushvideocontrol"). It plays nothing: it
 * prints what it was asked to show, counts the position up while "playing", and sends heartbeats
 * with its state and position to the app that connected.
 *
 * Run alone: {@code java standin.tv.StandInTv [name]} with the app's classes on the class path
 * (see the README).
 */
public final class StandInTv implements Closeable {

    public static final int UDP_PORT = 12305;
    /** A cast video or song "plays" this long, in seconds. */
    public static final int MEDIA_SECONDS = 600;

    private static final int QUERY = 0x0819;
    private static final int ANNOUNCE = 0x0820;
    private static final int CONNECT = 0x0826;
    private static final int HEARTBEAT = 0x0850;
    private static final int CHANNEL_WITH_DEVICE_INFO = 40;
    private static final int CAST_IMAGE = 0x111;
    private static final int CAST_VIDEO = 0x112;
    private static final int CAST_STOP = 0x113;
    private static final int TYPE_AUDIO = 279;
    private static final int PLAY = 10500;
    private static final int PAUSE = 10501;
    private static final int SEEK = 10502;
    private static final int STOP = 0x2912;
    private static final Pattern EXTRA = Pattern.compile("([Sil])\\.(\\w+)=([^;]*)");

    private final String name;
    private final InetAddress address;
    private final DatagramSocket socket;
    private final HttpServer http;
    private final List<String> shown = Collections.synchronizedList(new ArrayList<>());
    private volatile boolean running = true;
    private volatile InetSocketAddress app;
    private volatile VideoInfo.PlayState state = VideoInfo.PlayState.STOPPED;
    private volatile int position;
    private volatile int duration;
    private int sequence;

    public StandInTv(String name, InetAddress address) throws IOException {
        this.name = name;
        this.address = address;
        socket = new DatagramSocket(new InetSocketAddress(address, UDP_PORT));
        http = HttpServer.create(new InetSocketAddress(address, 0), 0);
        http.createContext("/", this::handleHttp);
    }

    public StandInTv start() {
        http.start();
        Thread receiver = new Thread(this::receive, "stand-in TV UDP");
        receiver.setDaemon(true);
        receiver.start();
        Thread clock = new Thread(this::tick, "stand-in TV clock");
        clock.setDaemon(true);
        clock.start();
        return this;
    }

    /** Everything the TV was asked to show or do, in order, as it printed it. */
    public List<String> shown() {
        synchronized (shown) {
            return new ArrayList<>(shown);
        }
    }

    private void print(String line) {
        shown.add(line);
        System.out.println("[" + name + "] " + line);
    }

    private void receive() {
        byte[] buffer = new byte[2048];
        while (running) {
            DatagramPacket datagram = new DatagramPacket(buffer, buffer.length);
            try {
                socket.receive(datagram);
                byte[] data = java.util.Arrays.copyOf(datagram.getData(), datagram.getLength());
                Packet packet = Packet.parse(datagram.getAddress(), datagram.getPort(), data);
                if (packet == null) {
                    continue;
                }
                if (packet.getOperation() == QUERY) {
                    announce(datagram.getAddress(), datagram.getPort());
                } else if (packet.getOperation() == CONNECT) {
                    app = new InetSocketAddress(datagram.getAddress(), datagram.getPort());
                    print("connected: " + (packet.getPayload() == null ? "" : new String(packet.getPayload(), StandardCharsets.UTF_8)));
                }
            } catch (IOException | RuntimeException e) {
                if (running) {
                    System.err.println("[" + name + "] " + e);
                }
            }
        }
    }

    private void announce(InetAddress to, int port) throws IOException {
        DeviceInfoHolder.DeviceInfo info = new DeviceInfoHolder.DeviceInfo();
        info.setDeviceName(name);
        info.setModel("stand-in");
        info.setProduct("tv");
        info.setHost(address.getHostAddress());
        Packet packet = Packet.obtain(to, port);
        packet.setOperation(ANNOUNCE);
        packet.setParam1(http.getAddress().getPort());
        packet.setParam2(ByteUtils.packInts(ByteUtils.MAGIC_NUMBER, CHANNEL_WITH_DEVICE_INFO));
        packet.setPayload(info.toBytes());
        send(packet);
    }

    private synchronized void send(Packet packet) throws IOException {
        byte[] bytes = packet.toBytes();
        socket.send(new DatagramPacket(bytes, bytes.length, packet.getAddress(), packet.getPort()));
    }

    /** Each second: the position moves on while playing, and the connected app hears of it. */
    private void tick() {
        while (running) {
            try {
                Thread.sleep(1000);
                if (state == VideoInfo.PlayState.PLAYING && ++position >= duration) {
                    position = duration;
                    state = VideoInfo.PlayState.STOPPED;
                }
                heartbeat();
            } catch (InterruptedException e) {
                return;
            } catch (IOException e) {
                if (running) {
                    System.err.println("[" + name + "] " + e);
                }
            }
        }
    }

    private void heartbeat() throws IOException {
        InetSocketAddress to = app;
        if (to == null) {
            return;
        }
        VideoHeartBeatMsg msg = new VideoHeartBeatMsg();
        msg.sequence = ++sequence;
        msg.playerState = state.code;
        msg.elapsedSeconds = position;
        msg.totalSeconds = duration;
        msg.deviceName = name;
        msg.deviceId = address.getHostAddress();
        Packet packet = Packet.obtain(to.getAddress(), to.getPort());
        packet.setOperation(HEARTBEAT);
        packet.setPayload(msg.toBytes());
        send(packet);
    }

    private void handleHttp(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        String reply;
        try {
            if ("intent".equals(query.get("action"))) {
                byte[] body = exchange.getRequestBody().readAllBytes();
                reply = show(new JSONObject(new String(body, StandardCharsets.UTF_8)));
            } else if ("pushvideocontrol".equals(query.get("action"))) {
                reply = control(Integer.parseInt(query.get("operation")), Integer.parseInt(query.get("param")));
            } else {
                reply = "unknown action";
            }
            heartbeat();
        } catch (Exception e) {
            reply = "error: " + e;
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** What to show travels as an intent URI; its extras say what kind, where from and titled how. */
    private String show(JSONObject payload) throws Exception {
        String intent = payload.getJSONArray("is").getJSONObject(0).getString("i");
        Map<String, String> extras = new HashMap<>();
        Matcher matcher = EXTRA.matcher(intent);
        while (matcher.find()) {
            extras.put(matcher.group(2), URLDecoder.decode(matcher.group(3), "UTF-8"));
        }
        int what = Integer.parseInt(extras.getOrDefault("w", "0"));
        if (what == CAST_STOP) {
            state = VideoInfo.PlayState.STOPPED;
            print("stop");
            return "success";
        }
        String kind = what == CAST_IMAGE ? "image"
                : what == CAST_VIDEO && String.valueOf(TYPE_AUDIO).equals(extras.get("type")) ? "audio"
                : what == CAST_VIDEO ? "video" : null;
        if (kind == null) {
            return "unknown cast " + what;
        }
        position = 0;
        // Every video or song gets this same length, whatever its file, so heartbeats report 600
        // total seconds rather than the media's own length.
        duration = kind.equals("image") ? 0 : MEDIA_SECONDS;
        state = kind.equals("image") ? VideoInfo.PlayState.STOPPED : VideoInfo.PlayState.PLAYING;
        print("show " + kind + " \"" + extras.getOrDefault("n", "") + "\" " + extras.get("v"));
        return "success";
    }

    private String control(int operation, int param) {
        switch (operation) {
            case PLAY:
                state = VideoInfo.PlayState.PLAYING;
                print("play");
                break;
            case PAUSE:
                state = VideoInfo.PlayState.PAUSED;
                print("pause");
                break;
            case SEEK:
                position = Math.max(0, Math.min(param, duration));
                print("seek " + position);
                break;
            case STOP:
                state = VideoInfo.PlayState.STOPPED;
                print("stop");
                break;
            default:
                return "unknown operation " + operation;
        }
        return "success";
    }

    @Override
    public void close() {
        running = false;
        socket.close();
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        String name = args.length > 0 ? args[0] : "Stand-in TV";
        InetAddress address = InetAddress.getByName(args.length > 1 ? args[1] : "127.0.0.1");
        new StandInTv(name, address).start();
        System.out.println("[" + name + "] waiting on " + address.getHostAddress() + ":" + UDP_PORT);
    }
}
