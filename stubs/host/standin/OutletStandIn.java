// Stand-in for a Wi-Fi outlet (a device, which can't be had here). It answers the app's UDP frames
// on loopback from its own state (switch, time, rules, password): discovery on port 7000, the
// enciphered commands on port 7788, and, while set up, the smart-connection handover that the
// Elian stand-in sends on ElianNative.PORT. Every answer goes back to the sender.
package standin;

import com.mediatek.elian.ElianNative;
import com.renrirel.device.PacketFrame;
import com.renrirel.util.ByteCodec;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class OutletStandIn implements AutoCloseable {
    static final Map<String, OutletStandIn> BY_UUID = new ConcurrentHashMap<>();

    public final String mac;
    public final String uuid;
    public final String address;
    public volatile String password = "666666";
    public volatile boolean on;
    public volatile long time;
    /** The handover heard while set up: auth mode, SSID and password, one per line. */
    public volatile String handover;
    /** The rules it keeps, 8 bytes each: start 4, duration 2, days 1, spare 1. */
    public final List<byte[]> rules = Collections.synchronizedList(new ArrayList<>());
    /** The command codes of the frames it was sent, in order. */
    public final List<Integer> received = Collections.synchronizedList(new ArrayList<>());

    private final List<DatagramSocket> sockets = new ArrayList<>();
    private final List<Thread> threads = new ArrayList<>();

    /** An outlet on the LAN at 127.0.0.1 that answers discovery and commands. */
    public OutletStandIn(String mac, String uuid) throws IOException {
        this(mac, uuid, "127.0.0.1", true);
    }

    /** An outlet whose command port is at the given loopback address; discoverable or not. */
    public OutletStandIn(String mac, String uuid, String address, boolean discoverable) throws IOException {
        this.mac = mac;
        this.uuid = uuid;
        this.address = address;
        if (discoverable) {
            serve(new DatagramSocket(new InetSocketAddress(address, 7000)), false);
        }
        serve(new DatagramSocket(new InetSocketAddress(address, 7788)), true);
        BY_UUID.put(uuid, this);
    }

    /** Waits for the smart-connection handover, then announces itself once as newly set up. */
    public void listenForSetup() throws IOException {
        DatagramSocket socket = new DatagramSocket(new InetSocketAddress("127.0.0.1", ElianNative.PORT));
        sockets.add(socket);
        Thread thread = new Thread(() -> {
            try {
                byte[] buffer = new byte[512];
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                socket.receive(packet);
                handover = new String(buffer, 0, packet.getLength(), StandardCharsets.UTF_8);
                send(socket, announcement(2), new InetSocketAddress("127.0.0.1", 7002));
                socket.close();
            } catch (IOException e) {
                // closed
            }
        });
        start(thread);
    }

    private void start(Thread thread) {
        threads.add(thread);
        thread.setDaemon(true);
        thread.start();
    }

    private void serve(DatagramSocket socket, boolean commands) {
        sockets.add(socket);
        Thread thread = new Thread(() -> {
            byte[] buffer = new byte[1024];
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            while (!socket.isClosed()) {
                try {
                    socket.receive(packet);
                    byte[] frame = Arrays.copyOf(buffer, packet.getLength());
                    byte[] answer = commands ? answer(frame) : announcement(1);
                    if (answer != null) {
                        send(socket, answer, packet.getSocketAddress());
                    }
                } catch (IOException e) {
                    // closed
                }
            }
        });
        start(thread);
    }

    private static void send(DatagramSocket socket, byte[] data, SocketAddress to) throws IOException {
        socket.send(new DatagramPacket(data, data.length, to));
    }

    /** The announcement DeviceInfo.parse reads; the command word says how it was found. */
    byte[] announcement(int how) {
        byte[] body = new byte[50];
        System.arraycopy(mac.getBytes(StandardCharsets.UTF_8), 0, body, 0, 6);
        System.arraycopy(ip(), 0, body, 6, 4);
        System.arraycopy(uuid.getBytes(StandardCharsets.UTF_8), 0, body, 10, 26);
        body[44] = 1; // port field (55-56)
        body[46] = (byte) (on ? 0x55 : 0xaa); // switch (57-60)
        return frame(new byte[] { 0, 0 }, how, body);
    }

    /** Answers one enciphered command frame, or null for a frame too short to be one. */
    byte[] answer(byte[] request) {
        if (request.length < 12) {
            return null;
        }
        byte[] f = request.clone();
        String key = password;
        ByteCodec.xorWithKey(f, key);
        PacketFrame parsed = new PacketFrame();
        parsed.parse(f);
        int command = parsed.command;
        received.add(command);
        byte[] seq = parsed.sequenceBytes;
        if (!parsed.verifyChecksum()) {
            byte[] body = new byte[9];
            body[6] = request[7];
            body[7] = request[8];
            body[8] = 5; // wrong password
            return frame(seq, 511, body);
        }
        byte[] body;
        switch (command) {
        case 0x0400:
            on = f[f.length - 2] == 0x55;
            body = new byte[] { 0, (byte) (on ? 0x55 : 0xaa) };
            return enciphered(frame(seq, 1024, body), key);
        case 0x0401:
            body = new byte[] { 0, (byte) (on ? 0x55 : 0xaa) };
            return enciphered(frame(seq, 1025, body), key);
        case 0x0111:
            time = ByteCodec.bytesToLong(Arrays.copyOfRange(f, 11, 15));
            body = new byte[] { 0, f[11], f[12], f[13], f[14] };
            return enciphered(frame(seq, 0x0111, body), key);
        case 0x0501:
            synchronized (rules) {
                body = new byte[6 + 8 * rules.size()];
                body[5] = (byte) rules.size();
                for (int i = 0; i < rules.size(); i++) {
                    System.arraycopy(rules.get(i), 0, body, 6 + 8 * i, 8);
                }
            }
            return enciphered(frame(seq, 1281, body), key);
        case 0x0502:
            int count = f[13];
            byte[] ruleBytes = Arrays.copyOfRange(f, 18, 18 + 8 * count);
            int crc = ByteCodec.bytesToShort(new byte[] { f[14], f[15] });
            synchronized (rules) {
                rules.clear();
                if (crc == ByteCodec.crc16(ruleBytes)) {
                    for (int i = 0; i < count; i++) {
                        rules.add(Arrays.copyOfRange(ruleBytes, 8 * i, 8 * i + 8));
                    }
                }
                body = new byte[] { 0, (byte) rules.size() };
            }
            return enciphered(frame(seq, 1282, body), key);
        case 0x010a:
            byte[] newPassword = Arrays.copyOfRange(f, 25, 33);
            password = new String(newPassword, StandardCharsets.UTF_8).replace("\0", "");
            body = new byte[9];
            System.arraycopy(newPassword, 0, body, 1, 8);
            return enciphered(frame(seq, 266, body), key);
        case 0x01f0:
            body = new byte[21];
            System.arraycopy(mac.getBytes(StandardCharsets.UTF_8), 0, body, 0, 6);
            body[6] = 4; // encryption
            body[7] = 6; // channel
            System.arraycopy(ip(), 0, body, 8, 4);
            System.arraycopy(new byte[] { (byte) 255, 0, 0, 0 }, 0, body, 12, 4);
            System.arraycopy(ip(), 0, body, 16, 4);
            body[20] = -50; // RSSI
            return enciphered(frame(seq, 496, body), key);
        default:
            return enciphered(frame(seq, command, new byte[] { 0 }), key);
        }
    }

    private byte[] ip() {
        try {
            return InetAddress.getByName(address).getAddress();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] frame(byte[] seq, int code, byte[] body) {
        PacketFrame frame = new PacketFrame();
        frame.sequenceBytes = seq;
        frame.commandBytes = ByteCodec.shortToBytes(code);
        frame.lengthBytes = ByteCodec.shortToBytes(body.length);
        frame.body = body;
        return frame.build();
    }

    private static byte[] enciphered(byte[] f, String key) {
        ByteCodec.xorWithKey(f, key);
        return f;
    }

    @Override
    public void close() {
        BY_UUID.remove(uuid, this);
        for (DatagramSocket socket : sockets) {
            socket.close();
        }
        for (Thread thread : threads) {
            try {
                thread.join(1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
