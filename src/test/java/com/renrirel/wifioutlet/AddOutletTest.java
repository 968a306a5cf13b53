/*
 * Drives SmartConfigActivity from the outlet list's add button under Robolectric, with Phone
 * setting the Wi-Fi state and OutletStandIn answering searches and setup. Each test starts from
 * TestApp.fresh(), with the password saved-pass stored under the SSID HomeNet. It opens the screen
 * through open(), clicks buttons by their label string and then waits on toasts, popups or
 * DeviceManager's device list. The last test checks the auth-mode byte that setAuthModeForSsid
 * derives from the scanned capabilities.
 */
package com.renrirel.wifioutlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mediatek.elian.ElianNative;
import com.renrirel.device.DeviceInfo;
import com.renrirel.sc.SmartConnection;
import com.renrirel.service.DeviceManager;
import com.renrirel.util.NetworkUtil;
import com.renrirel.wifioutlet.activity.SmartConfigActivity;
import com.renrirel.wifioutlet.db.DeviceDatabase;
import com.renrirel.wifioutlet.protocol.PreferenceStore;
import com.renrirel.wifioutlet.widget.RoundProgressBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowScanResult;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.time.Duration;
import java.util.Arrays;

import standin.OutletStandIn;
import standin.Phone;

/** Adding outlets from the list's add button: search, smart-connection setup, refusals. */
@RunWith(RobolectricTestRunner.class)
public class AddOutletTest {
    /**
     * MAC and UUID of an outlet that is not saved yet, so the search and setup tests can tell that
     * it was added.
     */
    private static final String NEW_MAC = "AC0002";
    private static final String NEW_UUID = "UUID-OUTLET-00000000000002";

    @Before
    public void setUp() throws Exception {
        TestApp.fresh();
        PreferenceStore.getInstance();
        // Stored with the SSID as key; the first test expects it prefilled in the password field
        // when the phone is on HomeNet.
        PreferenceStore.saveString("HomeNet", "saved-pass");
    }

    /**
     * Launches the tab screen, clicks add on the list tab's activity and starts the activity that
     * the click queued. That activity must be SmartConfigActivity, or the cast fails.
     */
    private SmartConfigActivity open() {
        TabActivity tabs = (TabActivity) Phone.launch();
        Activity list = tabs.getCurrentActivity();
        list.findViewById(R.id.add_device_btn).performClick();
        return (SmartConfigActivity) Phone.start(shadowOf(list).getNextStartedActivity());
    }

    private static View root(Activity screen) {
        return screen.getWindow().getDecorView();
    }

    /**
     * Returns the first device DeviceManager holds, or null while none has been added, so await
     * can poll it.
     */
    private static DeviceInfo added() {
        return DeviceManager.getInstance().getDevices().isEmpty() ? null
                : DeviceManager.getInstance().getDevices().get(0);
    }

    @Test
    public void theScreenShowsTheNetworkItsPasswordAndItsHelp() {
        Phone.joinWifi("HomeNet", "02:00:00:00:00:01", "[WPA2-PSK-CCMP][ESS]");
        SmartConfigActivity screen = open();
        assertEquals("HomeNet", ((TextView) screen.findViewById(R.id.ssid)).getText().toString());
        EditText pwd = (EditText) screen.findViewById(R.id.pwd);
        assertEquals("saved-pass", pwd.getText().toString());

        // Two clicks on the same label show and then hide the password: the first removes the
        // password transformation and the second restores it.
        TestApp.click(root(screen), R.string.show_pwd);
        assertFalse(pwd.getTransformationMethod() instanceof PasswordTransformationMethod);
        TestApp.click(root(screen), R.string.show_pwd);
        assertTrue(pwd.getTransformationMethod() instanceof PasswordTransformationMethod);

        // Each help button opens the latest popup, and its close button must dismiss it before the
        // next help button is checked.
        for (int help : new int[] { R.id.q_search_ib, R.id.q_setup_ib }) {
            screen.findViewById(help).performClick();
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            assertTrue(popup.isShowing());
            TestApp.click(popup.getContentView(), R.string.close);
            assertFalse(popup.isShowing());
        }
    }

    @Test
    public void searchAddsEachOutletThatAnswers() throws Exception {
        Phone.joinWifi("HomeNet", "02:00:00:00:00:01", "[WPA2-PSK-CCMP][ESS]");
        SmartConfigActivity screen = open();
        try (OutletStandIn outlet = new OutletStandIn(NEW_MAC, NEW_UUID)) {
            TestApp.click(root(screen), R.string.search);
            // The outlet stays open only until the newOutlet toast appears. The device checks
            // after the try block run on state the app has already saved.
            TestApp.await(() -> TestApp.string(R.string.newOutlet).equals(TestApp.toast()));
        }
        DeviceInfo device = added();
        assertEquals(NEW_UUID, device.uuid);
        assertEquals(TestApp.string(R.string.newOutlet), device.name);
        assertTrue(device.online);
        // Reads the database directly, so the check covers the stored row and not only
        // DeviceManager's in-memory list.
        DeviceInfo saved = DeviceDatabase.getInstance(RuntimeEnvironment.getApplication()).loadDevices().get(0);
        assertEquals(NEW_MAC, saved.macAddress);
    }

    @Test
    public void searchWithNoAnswerSaysNoneWasFound() {
        Phone.joinWifi("HomeNet", "02:00:00:00:00:01", "[WPA2-PSK-CCMP][ESS]");
        SmartConfigActivity screen = open();
        TestApp.click(root(screen), R.string.search);
        // The failure toast is expected once 3100 ms of looper time have run with no outlet
        // answering, and nothing is added.
        Phone.idle(Duration.ofMillis(3100));
        assertEquals(TestApp.string(R.string.queryAllOutlet_fail), TestApp.toast());
        assertTrue(DeviceManager.getInstance().getDevices().isEmpty());
    }

    @Test
    public void setupHandsTheNetworkToANewOutletAndAddsIt() throws Exception {
        Phone.joinWifi("HomeNet", "02:00:00:00:00:01", "[WPA2-PSK-CCMP][ESS]");
        SmartConfigActivity screen = open();
        ((EditText) screen.findViewById(R.id.pwd)).setText("secret");
        try (OutletStandIn outlet = new OutletStandIn(NEW_MAC, NEW_UUID, "127.0.0.1", false)) {
            outlet.listenForSetup();
            TestApp.click(root(screen), R.string.setup);
            View progress = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
            // Running the tasks that are due once lets the progress popup show its starting value:
            // 30s as text and 30 on the round bar.
            Phone.idle(Duration.ZERO);
            assertEquals("30s", ((TextView) progress.findViewById(R.id.persent_tv)).getText().toString());
            assertEquals(30, ((RoundProgressBar) progress.findViewById(R.id.configProgress)).getProgress());

            TestApp.await(() -> added() != null);
            // The handover's first line, 7, matches the [WPA2-PSK-CCMP] row of the auth-mode
            // table, which is the capability joined above. The next lines are the SSID and the
            // typed password.
            assertEquals("7\nHomeNet\nsecret", outlet.handover);
            assertEquals("secret", PreferenceStore.loadString("HomeNet"));
            assertEquals(NEW_UUID, added().uuid);
            TestApp.await(() -> TestApp.string(R.string.newOutlet).equals(TestApp.toast()));
        }
    }

    @Test
    public void closingTheSetupPopupStopsTheSmartConnection() throws Exception {
        Phone.joinWifi("HomeNet", "02:00:00:00:00:01", "[WPA2-PSK-CCMP][ESS]");
        SmartConfigActivity screen = open();
        // Binds ElianNative.PORT on loopback so the smart connection's packets can be seen. The 1
        // s timeout makes the first receive fail the test if nothing is sent.
        try (DatagramSocket outlet = new DatagramSocket(new InetSocketAddress("127.0.0.1", ElianNative.PORT))) {
            outlet.setSoTimeout(1000);
            TestApp.click(root(screen), R.string.setup);
            outlet.receive(new DatagramPacket(new byte[256], 256));

            TestApp.click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), R.string.close);
            // After close, 300 ms let packets already in flight arrive. The loop then reads until
            // 600 ms pass with no packet, and that timeout ends the test.
            Thread.sleep(300);
            outlet.setSoTimeout(600);
            try {
                while (true) {
                    outlet.receive(new DatagramPacket(new byte[256], 256));
                }
            } catch (SocketTimeoutException e) {
                // nothing more is handed over
            }
        }
    }

    @Test
    public void searchAndSetupAreRefusedOffWifi() {
        Phone.joinMobile();
        SmartConfigActivity screen = open();
        TestApp.click(root(screen), R.string.search);
        assertEquals(TestApp.string(R.string.not_wifi), TestApp.toast());
        TestApp.click(root(screen), R.string.setup);
        assertEquals(TestApp.string(R.string.settingNotWifi), TestApp.toast());

        // With no active network at all, both buttons give net_not_connect instead of the Wi-Fi
        // messages seen on mobile data.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        TestApp.click(root(screen), R.string.search);
        assertEquals(TestApp.string(R.string.net_not_connect), TestApp.toast());
        TestApp.click(root(screen), R.string.setup);
        assertEquals(TestApp.string(R.string.net_not_connect), TestApp.toast());
    }

    @Test
    public void theAuthModeFollowsTheScannedCapabilities() {
        WifiManager wifi = RuntimeEnvironment.getApplication().getSystemService(WifiManager.class);
        // Each row pairs a capability string with the expected auth-mode byte. HomeNet is listed
        // after another network, so the mode must come from the matching SSID and not from the
        // first result.
        Object[][] cases = {
                { "[WEP][ESS]", 0 }, { "[WPA-PSK-CCMP][WPA2-PSK-CCMP][ESS]", 9 }, { "[WPA2-PSK-CCMP]", 7 },
                { "[WPA-PSK-TKIP]", 4 }, { "[WPA-EAP-CCMP][WPA2-EAP-CCMP]", 8 }, { "[WPA2-EAP-CCMP]", 6 },
                { "[WPA-EAP-TKIP]", 3 }, { "[ESS]", 0 } };
        for (Object[] c : cases) {
            shadowOf(wifi).setScanResults(Arrays.asList(
                    ShadowScanResult.newInstance("Other", "02:00:00:00:00:09", "[WPA2-PSK-CCMP]", -40, 2412),
                    ShadowScanResult.newInstance("HomeNet", "02:00:00:00:00:01", (String) c[0], -50, 2437)));
            NetworkUtil.getInstance().setAuthModeForSsid("HomeNet");
            // The capability string serves as the failure message, and the expected value is
            // narrowed to byte so both sides compare as numbers.
            assertEquals((String) c[0], (byte) (int) (Integer) c[1], SmartConnection.getInstance().getmAuthMode());
        }
        // Two results share the SSID. The open one is listed first and has the stronger signal,
        // yet the expected mode is 4, the [WPA-PSK-TKIP] value.
        shadowOf(wifi).setScanResults(Arrays.asList(
                ShadowScanResult.newInstance("HomeNet", "02:00:00:00:00:01", "[ESS]", -50, 2437),
                ShadowScanResult.newInstance("HomeNet", "02:00:00:00:00:02", "[WPA-PSK-TKIP]", -60, 2462)));
        NetworkUtil.getInstance().setAuthModeForSsid("HomeNet");
        assertEquals(4, SmartConnection.getInstance().getmAuthMode());
    }
}
