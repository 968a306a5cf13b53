/*
 * AsyncTask that sends the discovery packet through UdpReceiver's socket. onPreExecute first
 * starts UdpReceiver's thread if its socket isn't open, and then the background step sends the
 * packet three times.
 */
package com.renrirel.service;

import android.os.AsyncTask;

import java.net.DatagramPacket;
import java.net.InetSocketAddress;

final class UdpBroadcastTask extends AsyncTask {

    final UdpReceiver owner;
    private byte[] packetData = null;
    public UdpBroadcastTask(UdpReceiver udpReceiver) {
        owner = udpReceiver;
    }

    private Void sendDiscoveryPackets() {
        // Any exception ends the remaining sends without being reported, and the task still
        // returns null.
        try {
            if (packetData == null) {
                // Built once per task instance; each startBroadcast creates a new task, so the
                // packet is rebuilt for every broadcast.
                packetData = CommandPacketFactory.createPacket().build();
            }

            // The wifioutlet.broadcast system property can override the target address. The
            // default is the limited broadcast address on port 7000.
            DatagramPacket packet = new DatagramPacket(packetData, packetData.length, new InetSocketAddress(System.getProperty("wifioutlet.broadcast", "255.255.255.255"), 7000));
            int count = 0;
            // count++ < 3 passes for 0, 1 and 2, giving three sends 500 ms apart.
            while (count++ < 3) {
                owner.socket.send(packet);
                Thread.sleep(500);
            }

        } catch (Exception e) {
        }
        return null;
    }

    @Override
    protected final Object doInBackground(Object... params) {
        return sendDiscoveryPackets();
    }

    // Starts the receiving thread (which opens the socket) when no socket is open yet.
    @Override
    protected final void onPreExecute() {
        if (owner.socket == null || owner.socket.isClosed()) {
            if(!owner.running) {
                owner.running = true;
                new Thread(owner).start();
            }
            try {
                // The 100 ms pause gives the new thread time to open the socket before
                // doInBackground sends on it.
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
