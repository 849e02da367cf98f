/*
 * Talks to TVs over UDP on one shared DatagramSocket. getInstance creates the singleton and opens
 * the socket, which starts a ReceiveThread. That thread parses each datagram into a Packet and
 * posts Messages to a Handler, and the Handler calls the device-found or heartbeat listener on its
 * own thread. Queries are sent through AsyncTasks on the thread pool. The last heartbeat received
 * is kept in heartBeat.
 */
package com.torvizo.wkcast.device.protocol;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import androidx.annotation.Nullable;

import com.torvizo.wkcast.device.DeviceManager;
import com.torvizo.wkcast.device.discovery.Device;
import com.torvizo.wkhelper.common.VideoHeartBeatMsg;
import com.torvizo.wkhelper.common.Packet;
import com.torvizo.wkhelper.common.ProtocolConstants;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.nio.charset.Charset;

public class HeartBeatClient {
    /**
     * Public and mutable; packets built after a change use the new value.
     */
    public static int port = ProtocolConstants.UDP_PORT;
    public static int backupPort = ProtocolConstants.BACKUP_UDP_PORT;
    /**
     * Stays null until ensureSocket manages to bind it; the receive thread and every SendTask
     * share it.
     */
    private DatagramSocket socket;

    static HeartBeatClient instance;

    /**
     * Double-checked creation. Every call also runs ensureSocket, so a socket that failed to open
     * is tried again on later calls.
     */
    public static HeartBeatClient getInstance() {
        if (instance == null) {
            synchronized (HeartBeatClient.class) {
                if (instance == null) {
                    instance = new HeartBeatClient();
                }
            }
        }
        return instance.ensureSocket();
    }

    private OnDeviceFoundListener deviceListener;
    private OnHeartBeatListener heartBeatListener;
    private RemoteVideoDevice currentDevice;
    /**
     * Last parsed heartbeat, set on the handler's thread; a disconnect does not clear it.
     */
    private VideoHeartBeatMsg heartBeat;


    public interface OnDeviceFoundListener {
        void onDeviceFound(RemoteVideoDevice device);
    }

    public interface OnHeartBeatListener {
        void onHeartBeat(@Nullable VideoHeartBeatMsg heartBeatMsg);
    }


    /**
     * Tries the fixed LOCAL_UDP_PORT first and falls back to any free port if that bind fails. One
     * ReceiveThread is started for each socket that gets opened.
     */
    private HeartBeatClient ensureSocket() {
        if (socket == null) {
            try {
                socket = new DatagramSocket(ProtocolConstants.LOCAL_UDP_PORT);
            } catch (SocketException e) {
            }
            if (socket == null) {
                try {
                    socket = new DatagramSocket();
                } catch (SocketException e) {
                }
            }
            if (socket != null) {
                new ReceiveThread().start();
            }
        }
        return this;
    }

    public void clearHeartBeatListener() {
        this.heartBeatListener = null;
    }

    private class ReceiveThread extends Thread {

        public static final int BUFFER_SIZE = 1024;
        byte[] buffer = new byte[BUFFER_SIZE];
        boolean running = true;

        /**
         * Loops while running is true. Any exception from receive, parse or handling is swallowed
         * and the loop goes on.
         */
        @Override
        public void run() {
            // One packet and one 1024-byte buffer are reused for every receive; longer datagrams
            // are truncated. The length is reset each time, as a receive shortens it to the datagram.
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            while (running) {
                try {
                    packet.setLength(buffer.length);
                    socket.receive(packet);
                    byte[] bytes = packet.getData();
                    Packet devicePacket = Packet.parse(packet.getAddress(), packet.getPort(), bytes);
                    if (devicePacket != null) {
                        handlePacket(devicePacket);
                    }
                } catch (Exception e) {
                }
            }
        }

        /**
         * Runs on the receive thread and only builds Messages; listeners run later on the
         * handler's thread.
         */
        private void handlePacket(Packet packet) {
            InetAddress address = packet.getAddress();
            if (address == null) {
                return;
            }
            // These discovery replies are accepted from any sender, before the selected-device
            // check below.
            switch (packet.getOperation()) {
                case RVS_QUERY_VALID_ACK:
                    if (packet.getPayloadLength() > 0) {
                        // The handler's callback has no case for this code, so it returns false
                        // for this message.
                        Message message = Message.obtain(handler,
                                RVS_QUERY_VALID_ACK);
                        message.obj = new String(packet.getPayload(), Charset.forName("UTF-8"));
                        handler.sendMessage(message);
                    } else {
                        Message message = Message.obtain(handler,
                                RVS_QUERY_VALID_ACK);
                        message.obj = null;
                        handler.sendMessage(message);
                    }
                    break;
                case RVS_ANNOUNCE:
                    Message message = Message.obtain(handler,
                            RVS_ANNOUNCE);
                    // If parsing fails, the obtained Message is not sent.
                    RemoteVideoDevice device = DeviceParser.parseDevice(packet);
                    if (device != null) {
                        message.obj = device;
                        handler.sendMessage(message);
                    }
                    break;
                case RVS_DEVICE_ACK:
                    Message ackMessage = Message.obtain(handler,
                            RVS_DEVICE_ACK);
                    RemoteVideoDevice ackDevice = DeviceParser.parseDevice(packet);
                    if (ackDevice != null) {
                        ackMessage.obj = ackDevice;
                        handler.sendMessage(ackMessage);
                    }
                    break;
                default:
                    break;
            }
            // heartbeat packets are only accepted from the currently selected device
            Device dev = DeviceManager.Companion.getInstance().getCurrentDevice();
            // No selection, a non-WukongDevice selection, or a sender IP that differs from the
            // selection all reject the packet.
            boolean notSelectedDevice = !(dev != null && dev instanceof WukongDevice) || !address.equals(dev.getIp());
            if (notSelectedDevice) {
                return;
            }
            switch (packet.getOperation()) {
                case RVS_VIDEO_HEARTBEAT:
                    // A heartbeat payload that does not parse is dropped.
                    VideoHeartBeatMsg msg2 = VideoHeartBeatMsg.parse(packet.getPayload());
                    if (msg2 != null) {
                        Message message2 = Message.obtain(handler, RVS_VIDEO_HEARTBEAT, msg2);
                        handler.sendMessage(message2);
                    }
                    break;
                case RVS_VIDEO_DISCONNECT:
                    // Becomes onHeartBeat(null) in the handler.
                    Message message2 = Message.obtain(handler, RVS_VIDEO_DISCONNECT);
                    handler.sendMessage(message2);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 这是异步的. 解析后的心跳信息不一定会缓存
     */
    public void sendHeartBeats(final InetAddress address) {
        // Always 320; see getSequence.
        final int sequence = getSequence();
        Packet packet = Packet.obtain(address, port);
        Packet backup = Packet.obtain(address, backupPort);
        packet.setOperation(RVC_QUERY_VIDEO_HEARTBEAT);
        packet.setParam1(sequence);
        backup.setOperation(RVC_QUERY_VIDEO_HEARTBEAT);
        // Each round sends to both the primary and the backup port: at 0 ms and at 500 ms both
        // ports, at 1000 ms the primary only, so five packets in all. Only the primary packets set
        // param1.
        sendPacket(packet);
        sendPacket(backup);
        // These run on the handler's thread. They build fresh packets because every packet is
        // recycled once it has been sent.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Packet second = Packet.obtain(address, port);
                Packet backup2 = Packet.obtain(address, backupPort);
                second.setOperation(RVC_QUERY_VIDEO_HEARTBEAT);
                second.setParam1(sequence);
                backup2.setOperation(RVC_QUERY_VIDEO_HEARTBEAT);
                sendPacket(second);
                sendPacket(backup2);
            }
        }, 500);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Packet second = Packet.obtain(address, port);
                second.setOperation(RVC_QUERY_VIDEO_HEARTBEAT);
                second.setParam1(sequence);
                sendPacket(second);
            }
        }, 1000);
    }

    /** Names the host to look for TVs on, instead of the whole local network. */
    public static final String DISCOVERY_ADDRESS_PROPERTY = "wkcast.discovery.address";

    /**
     * The RVC_ code is the one sent. The RVS_ codes are matched against received operations and
     * also used as Message.what values.
     */
    private static final int RVC_QUERY_VIDEO_HEARTBEAT = 0x0819;

    private static final int RVS_ANNOUNCE = 0x0820;

    private static final int RVS_QUERY_VALID_ACK = 0x0827;

    private static final int RVS_DEVICE_ACK = 0x0832;

    private static final int RVS_VIDEO_HEARTBEAT = 0x0850;

    private static final int RVS_VIDEO_DISCONNECT = 0x0851;

    /**
     * Handler(Callback) binds to the Looper of the thread that builds the instance, so the first
     * getInstance call needs a thread with a Looper; the listeners run on it.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            RemoteVideoDevice device;
            switch (msg.what) {
                case RVS_ANNOUNCE:
                case RVS_DEVICE_ACK:
                    device = (RemoteVideoDevice) msg.obj;
                    if (device != null && deviceListener != null) {
                        deviceListener.onDeviceFound(device);
                    }
                    return true;
                case RVS_VIDEO_HEARTBEAT:
                    // The cache is updated before the listener runs, so getHeartBeat already
                    // returns the new value inside the callback.
                    heartBeat = (VideoHeartBeatMsg) msg.obj;
                    if (heartBeatListener != null) {
                        heartBeatListener.onHeartBeat(heartBeat);
                    }
                    return true;
                case RVS_VIDEO_DISCONNECT: {
                    if (heartBeatListener != null) {
                        // A null argument tells the listener the device disconnected.
                        heartBeatListener.onHeartBeat(null);
                    }
                    return true;
                }
                default:
                    break;
            }
            return false;
        }
    });

    /**
     * Replaces any previous listener, then sends the queries to the limited broadcast address
     * 255.255.255.255, or to the host that the system property DISCOVERY_ADDRESS_PROPERTY names.
     */
    public void startDiscovery(OnDeviceFoundListener deviceListener) {
        // The listener is replaced even if resolving the address fails.
        this.deviceListener = deviceListener;
        InetAddress address = null;
        try {
            String host = System.getProperty(DISCOVERY_ADDRESS_PROPERTY);
            // getByName may do a DNS lookup, which blocks the calling thread.
            address = host != null ? InetAddress.getByName(host) : InetAddress.getByAddress(new byte[]{(byte) 255, (byte) 255, (byte) 255,
                    (byte) 255});
        } catch (UnknownHostException e) {
        }
        if (address == null) {
            return;
        }
        sendHeartBeats(address);
    }

    @Nullable
    public VideoHeartBeatMsg getHeartBeat() {
        return heartBeat;
    }

    /**
     * Sends again using whatever listener the last startDiscovery stored, which may be null.
     */
    public void restartDiscovery() {
        startDiscovery(deviceListener);
    }

    public void setHeartBeatListener(OnHeartBeatListener listener) {
        this.heartBeatListener = listener;
    }

    /**
     * Sends one query to the primary port only, with no delayed repeats.
     */
    public void requestHeartBeat(InetAddress address, Context context) {
        Packet packet = Packet.obtain(address, port);
        packet.setOperation(RVC_QUERY_VIDEO_HEARTBEAT);
        packet.setParam1(getSequence());

        sendPacket(packet);
    }

    public static int getSequence() {
        return 320;
    }


    @SuppressLint("NewApi")
    public void sendPacket(final Packet packet) {
        // A packet with no address is dropped here and not recycled.
        if (packet.getAddress() == null) {
            return;
        }
        try {
            // THREAD_POOL_EXECUTOR lets sends run in parallel instead of on AsyncTask's default
            // serial executor.
            new SendTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, packet);
        } catch (Exception e) {
        }
    }

    private class SendTask extends AsyncTask<Packet, Void, Void> {

        @Override
        protected Void doInBackground(Packet... packets) {
            Packet packet = packets[0];
            // The packet is serialised, then recycled after the send whether or not the send
            // succeeded, so callers must not reuse a packet after sendPacket.
            byte[] bytes = packet.toBytes();
            DatagramPacket p = new DatagramPacket(bytes, bytes.length, packet.getAddress(), packet.getPort());
            try {
                // Any send error is swallowed, including a socket that never opened.
                socket.send(p);
            } catch (Exception e) {
            }
            packet.recycle();
            return null;
        }
    }
}
