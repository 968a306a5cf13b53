// Stand-in for MediaTek's Elian smart-connection library (native code on a phone), which can't
// be had here. It keeps what was started until it is stopped, and while started it hands the
// SSID, password and auth mode over loopback UDP to any outlet stand-in listening on PORT, as the
// real library hands them over the air to an outlet waiting to be set up.
package com.mediatek.elian;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;

public class ElianNative {
    public static final int PORT = 7010;

    private static volatile String started = null;

    public static void LoadLib() {
    }

    public int InitSmartConnection(String target, int sendV1, int sendV4) {
        return 0;
    }

    public int StartSmartConnection(String ssid, String password, String custom, byte authMode) {
        final String handover = authMode + "\n" + ssid + "\n" + password;
        started = handover;
        Thread sender = new Thread(() -> {
            byte[] data = handover.getBytes(StandardCharsets.UTF_8);
            try (DatagramSocket socket = new DatagramSocket()) {
                while (handover == started) {
                    socket.send(new DatagramPacket(data, data.length, InetAddress.getLoopbackAddress(), PORT));
                    Thread.sleep(200);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        sender.setDaemon(true);
        sender.start();
        return 0;
    }

    public int StopSmartConnection() {
        started = null;
        return 0;
    }
}
