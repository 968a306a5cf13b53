/*
 * Checks the outlet list against one OutletStandIn answering for the saved outlet Lamp, which
 * starts switched on and is closed after each test. Tests open the list through the tab screen and
 * bring the outlet online by a pull gesture or by DeviceManager.startBroadcast. They read the
 * first outlet row, which is child 1 because child 0 is the refresh header. They then wait on the
 * row's text or switch icon, on the outlet's on flag and received command codes, or on packets
 * caught by a bound socket. ModifyTest and NetworkTest reuse the static helpers defined here.
 */
package com.renrirel.wifioutlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.TabActivity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.renrirel.device.DeviceInfo;
import com.renrirel.iot.RMTApplication;
import com.renrirel.service.DeviceManager;
import com.renrirel.service.UdpReceiver;
import com.renrirel.wifioutlet.activity.DeviceActivity;
import com.renrirel.wifioutlet.db.DeviceDatabase;
import com.renrirel.wifioutlet.widget.RefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.time.Duration;
import java.util.List;

import standin.OutletStandIn;
import standin.Phone;

/** Outlets on the LAN: discovery by pull-to-refresh, switching, a wrong password, time sync. */
@RunWith(RobolectricTestRunner.class)
public class LanTest {
    private OutletStandIn outlet;
    private DeviceInfo device;

    @Before
    public void setUp() throws Exception {
        TestApp.fresh();
        device = TestApp.savedOutlet("Lamp");
        outlet = new OutletStandIn(TestApp.MAC, TestApp.UUID);
        outlet.on = true;
    }

    @After
    public void tearDown() {
        outlet.close();
    }

    static RefreshListView openList() {
        TabActivity tabs = (TabActivity) Phone.launch();
        return (RefreshListView) tabs.getCurrentActivity().findViewById(R.id.refreshable_listview);
    }

    /**
     * Reads a view of the first outlet row; index 1 skips the header at index 0.
     */
    static String rowText(RefreshListView list, int id) {
        return ((TextView) list.getChildAt(1).findViewById(id)).getText().toString();
    }

    private static int switchIcon(RefreshListView list) {
        // Returns the drawable resource the switch background was created from, which tells the on
        // icon apart from the off icon.
        return shadowOf(list.getChildAt(1).findViewById(R.id.lock_iv).getBackground()).getCreatedFromResId();
    }

    /**
     * Simulates a drag from y 10 to y 400, which is 390 pixels, with down, move and up events 100
     * ms apart, to start pull-to-refresh.
     */
    static void pull(RefreshListView list) {
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 10, 400, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 10, 400, 0));
    }

    @Test
    public void pullToRefreshFindsTheOutletAndClosesTheHeader() {
        RefreshListView list = openList();
        assertEquals(TestApp.string(R.string.offline), rowText(list, R.id.outletState_tv));

        pull(list);
        TextView status = (TextView) list.findViewById(R.id.comment);
        assertEquals(TestApp.string(R.string.refreshlistview_updating), status.getText().toString());
        TestApp.await(() -> TestApp.string(R.string.online).equals(rowText(list, R.id.outletState_tv)));
        assertEquals(R.drawable.adapter_device_switch_selector, switchIcon(list));

        // After 2600 ms of looper time the header is expected back at its pull-down text, with no
        // further gesture.
        Phone.idle(Duration.ofMillis(2600));
        assertEquals(TestApp.string(R.string.refreshlistview_pulldown), status.getText().toString());
    }

    @Test
    public void aScrolledListMarksItsTopRowOnlineAndOffline() throws Exception {
        for (int i = 10; i < 22; i++) {
            DeviceInfo spare = new DeviceInfo();
            spare.name = "Spare";
            spare.macAddress = "AC00" + i;
            spare.uuid = "UUID-SPARE-" + i;
            spare.ip = "127.0.0.2";
            DeviceDatabase.getInstance(RuntimeEnvironment.getApplication()).saveDevice(spare);
        }
        device = TestApp.savedOutlet("Lamp");
        RefreshListView list = openList();
        // Selecting position 1 scrolls the header out, so child 0 becomes the Lamp row, as the
        // next assertion checks.
        list.setSelection(1);
        Phone.idle(Duration.ZERO);
        TextView top = (TextView) list.getChildAt(0).findViewById(R.id.outletState_tv);
        assertEquals("Lamp", ((TextView) list.getChildAt(0).findViewById(R.id.outletName_tv)).getText().toString());

        DeviceManager.startBroadcast();
        TestApp.await(() -> TestApp.string(R.string.online).equals(top.getText().toString()));
        TestApp.settle();
        // Leaving the network is expected to turn the top row offline at once, with no wait.
        Phone.leaveNetwork();
        assertEquals(TestApp.string(R.string.offline), top.getText().toString());
    }

    @Test
    public void aClosedListIsLetGo() throws Exception {
        DeviceActivity closed = Robolectric.buildActivity(DeviceActivity.class).setup().destroy().get();
        openList();
        // TestApp.get reads the named field. Once a new list is open, the destroyed activity must
        // be in neither list.
        assertFalse(((List<?>) TestApp.get(UdpReceiver.class, UdpReceiver.getInstance(), "listeners")).contains(closed));
        assertFalse(((List<?>) TestApp.get(RMTApplication.class, RuntimeEnvironment.getApplication(), "activities")).contains(closed));
    }

    @Test
    public void tappingTheSwitchFlipsTheOutletAndTheIcon() {
        RefreshListView list = openList();
        pull(list);
        TestApp.await(() -> device.online);
        View toggle = list.getChildAt(1).findViewById(R.id.layout);

        // Each tap waits for the icon to change, then checks both the outlet's state and the app's
        // record of it.
        toggle.performClick();
        TestApp.await(() -> switchIcon(list) == R.drawable.selector_switch_close_selector);
        assertFalse(outlet.on);
        assertFalse(device.open);

        toggle.performClick();
        TestApp.await(() -> switchIcon(list) == R.drawable.adapter_device_switch_selector);
        assertTrue(outlet.on);
        assertTrue(device.open);
    }

    @Test
    public void aWrongPasswordLeavesTheOutletAndSaysSo() {
        // The outlet no longer accepts the password the app has saved, so it refuses the switch
        // command and stays on.
        outlet.password = "123456";
        RefreshListView list = openList();
        pull(list);
        TestApp.await(() -> device.online);

        list.getChildAt(1).findViewById(R.id.layout).performClick();
        TestApp.await(() -> TestApp.string(R.string.pwd_remote_failed).equals(TestApp.toast()));
        assertTrue(outlet.on);
        assertTrue(device.open);
    }

    @Test
    public void openingTheListSyncsTheTimeOfOnlineOutlets() {
        // Broadcast starts before the list opens, so the outlet is already online when the list is
        // shown.
        DeviceManager.startBroadcast();
        TestApp.await(() -> device.online);

        openList();
        // Waits until the outlet has recorded command 0x0111, then expects its time to be within 5
        // s of the test's clock in seconds.
        TestApp.await(() -> outlet.received.contains(0x0111));
        long now = System.currentTimeMillis() / 1000;
        assertTrue(Math.abs(now - outlet.time) < 5);
    }

    @Test
    public void anUnansweredCommandIsSentThreeTimes() throws Exception {
        RefreshListView list = openList();
        pull(list);
        TestApp.await(() -> device.online);
        outlet.close();
        try (DatagramSocket silent = new DatagramSocket(new InetSocketAddress("127.0.0.1", 7788))) {
            silent.setSoTimeout(200);
            list.getChildAt(1).findViewById(R.id.layout).performClick();
            int sends = 0;
            // Fifteen rounds of 300 ms of looper time cover 4.5 s. Each round reads at most one
            // packet within 200 ms, and exactly 3 must arrive in total.
            for (int i = 0; i < 15; i++) {
                Phone.idle(Duration.ofMillis(300));
                try {
                    silent.receive(new DatagramPacket(new byte[64], 64));
                    sends++;
                } catch (SocketTimeoutException e) {
                    // the app's next resend is not due yet
                }
            }
            assertEquals(3, sends);
        }
    }
}
