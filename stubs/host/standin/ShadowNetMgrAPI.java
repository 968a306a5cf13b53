// Stand-in for the native netmgr library behind com.mg.network.NetMgrAPI (a P2P relay client),
// which can't be had here: a small relay on loopback, put by Robolectric in place of the natives
// (those not named here return 0 or null). It contacts no server: P2P_InitNetMgr2 only keeps the
// server pair; a channel reaches an outlet stand-in by its UUID, and P2P_WriteData passes a frame
// to that outlet's command port on loopback and queues its answer as data for the channel.
package standin;

import com.mg.network.NetMgrAPI;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

@Implements(NetMgrAPI.class)
public class ShadowNetMgrAPI {
    /** The server pair the app last initialised netmgr with. */
    public static volatile String server1;
    public static volatile String server2;

    private static final AtomicInteger NEXT_CHANNEL = new AtomicInteger(1);
    private static final Map<Integer, OutletStandIn> CHANNELS = new ConcurrentHashMap<>();
    private static final Map<Integer, byte[]> CURRENT = new ConcurrentHashMap<>();
    private static final BlockingQueue<Object[]> EVENTS = new LinkedBlockingQueue<>();

    @Implementation
    protected static int P2P_InitNetMgr2(String server1, String server2, int type) {
        ShadowNetMgrAPI.server1 = server1;
        ShadowNetMgrAPI.server2 = server2;
        return NetMgrAPI.MGR_ERROR_SUCCESS;
    }

    @Implementation
    protected static synchronized void P2P_UninitNetMgr() {
        CHANNELS.clear();
        CURRENT.clear();
        EVENTS.clear();
    }

    /**
     * Gives the outlet a new channel and queues "channel created" (37) with its UUID; an outlet
     * that has a channel already is refused as connected.
     */
    @Implementation
    protected static synchronized int P2P_Connect_ByID(String uuid) {
        OutletStandIn outlet = OutletStandIn.BY_UUID.get(uuid);
        if (outlet == null) {
            return NetMgrAPI.MGR_ERROR_OFFLINE;
        }
        if (CHANNELS.containsValue(outlet)) {
            return NetMgrAPI.MGR_ERROR_DUPL_CONN;
        }
        int channel = NEXT_CHANNEL.getAndIncrement();
        CHANNELS.put(channel, outlet);
        EVENTS.add(new Object[] { NetMgrAPI.MGR_CTRLCODE_CREATECHNL, channel, uuid.getBytes(StandardCharsets.UTF_8) });
        return NetMgrAPI.MGR_ERROR_SUCCESS;
    }

    /** Passes the frame to the channel's outlet and queues its answer as data (103). */
    @Implementation
    protected static int P2P_WriteData(int channel, byte[] data, int length) {
        OutletStandIn outlet = CHANNELS.get(channel);
        if (outlet == null) {
            return NetMgrAPI.MGR_ERROR_CODE_WRONG_ID;
        }
        byte[] frame = Arrays.copyOf(data, length);
        new Thread(() -> {
            try (DatagramSocket socket = new DatagramSocket()) {
                socket.setSoTimeout(1000);
                socket.send(new DatagramPacket(frame, frame.length, new InetSocketAddress(outlet.address, 7788)));
                DatagramPacket answer = new DatagramPacket(new byte[1024], 1024);
                socket.receive(answer);
                EVENTS.add(new Object[] { NetMgrAPI.MGR_DATA_READY, channel, Arrays.copyOf(answer.getData(), answer.getLength()) });
            } catch (Exception e) {
                // no answer: nothing is queued
            }
        }).start();
        return NetMgrAPI.MGR_ERROR_SUCCESS;
    }

    /**
     * Hands out the next queued event as P2PManager.run() reads it: status 0, the channel, its
     * data and length, with the event's type as the result. With none queued after a short wait it
     * reports nothing (status not 0).
     */
    @Implementation
    protected static int P2P_GetStatus(int[] status, int[] channel, byte[] data, int[] length) {
        Object[] event = null;
        try {
            event = EVENTS.poll(100, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (event == null) {
            status[0] = NetMgrAPI.MGR_ERROR_FAILED;
            return 0;
        }
        byte[] bytes = (byte[]) event[2];
        status[0] = NetMgrAPI.MGR_ERROR_SUCCESS;
        channel[0] = (Integer) event[1];
        System.arraycopy(bytes, 0, data, 0, Math.min(bytes.length, data.length));
        length[0] = bytes.length;
        if ((Integer) event[0] == NetMgrAPI.MGR_DATA_READY) {
            CURRENT.put(channel[0], bytes);
        }
        return (Integer) event[0];
    }

    /** Gives the channel's current data; it stays until the next data event for the channel. */
    @Implementation
    protected static int P2P_ReadData(int channel, byte[] data, int[] length) {
        byte[] bytes = CURRENT.get(channel);
        if (bytes == null) {
            return NetMgrAPI.MGR_ERROR_FAILED;
        }
        length[0] = bytes.length;
        System.arraycopy(bytes, 0, data, 0, Math.min(bytes.length, data.length));
        return NetMgrAPI.MGR_ERROR_SUCCESS;
    }
}
