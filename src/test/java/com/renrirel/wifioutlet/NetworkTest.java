/*
 * Covers two paths beside LanTest's LAN discovery. One is an outlet reached only through P2P after
 * its server address is stored. The other is a network change that clears online state and then
 * restores it. Both read the Lamp row through LanTest's helpers and wait with TestApp.await.
 */
package com.renrirel.wifioutlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.renrirel.device.DeviceInfo;
import com.renrirel.service.DeviceManager;
import com.renrirel.util.PrefKeys;
import com.renrirel.wifioutlet.widget.RefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.OutletStandIn;
import standin.Phone;

/** Network changes, and outlets off the LAN reached through the P2P relay stand-in. */
@RunWith(RobolectricTestRunner.class)
public class NetworkTest {
    private DeviceInfo device;
    private RefreshListView list;

    @Before
    public void setUp() throws Exception {
        TestApp.fresh();
        device = TestApp.savedOutlet("Lamp");
    }

    private String state() {
        return LanTest.rowText(list, R.id.outletState_tv);
    }

    @Test
    public void anOutletOffTheLanComesOnlineAndSwitchesOverP2p() throws Exception {
        // Points the first stored server address at loopback before the list opens.
        RuntimeEnvironment.getApplication().getSharedPreferences(PrefKeys.KEY_SERVER_IP, Context.MODE_PRIVATE).edit()
                .putString(PrefKeys.KEY_SERVER_IP1, "127.0.0.1").commit();
        try (OutletStandIn outlet = new OutletStandIn(TestApp.MAC, TestApp.UUID, "127.0.0.1", false)) {
            outlet.on = true;
            list = LanTest.openList();
            LanTest.pull(list);
            TestApp.await(() -> device.open && TestApp.string(R.string.online).equals(state()));
            // The outlet is expected online by P2P only, not by UDP, and to have received command
            // 0x0401.
            assertTrue(device.p2p);
            assertFalse(device.udp);
            assertTrue(outlet.received.contains(0x0401));

            list.getChildAt(1).findViewById(R.id.layout).performClick();
            TestApp.await(() -> !device.open);
            assertFalse(outlet.on);
        }
    }

    @Test
    public void aNetworkChangeMarksOutletsOfflineAndRediscoversThem() throws Exception {
        // Not in try-with-resources, because it is closed partway through, before the network
        // change.
        OutletStandIn outlet = new OutletStandIn(TestApp.MAC, TestApp.UUID);
        DeviceManager.startBroadcast();
        TestApp.await(() -> device.online);
        list = LanTest.openList();
        outlet.close();
        TestApp.settle();

        // Joining Wi-Fi counts as a network change: the device and its row must be offline at
        // once, with no wait.
        Phone.joinWifi("HomeNet", "02:00:00:00:00:01", "[WPA2-PSK-CCMP][ESS]");
        assertFalse(device.online);
        assertEquals(TestApp.string(R.string.offline), state());
        // A new outlet with the same MAC and UUID must be found again without a pull.
        try (OutletStandIn back = new OutletStandIn(TestApp.MAC, TestApp.UUID)) {
            TestApp.await(() -> device.online && TestApp.string(R.string.online).equals(state()));

            TestApp.settle();
            Phone.leaveNetwork();
            assertFalse(device.online);
            assertEquals(TestApp.string(R.string.offline), state());
        }
    }
}
