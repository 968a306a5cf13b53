/*
 * Launches the app through Phone with one saved outlet and no active network. Checks that the
 * outlet loads with its name and MAC, that a net_not_connect toast is shown, and that launch still
 * ends on BaseTabActivity.
 */
package com.renrirel.wifioutlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.ConnectivityManager;

import com.renrirel.device.DeviceInfo;
import com.renrirel.wifioutlet.activity.BaseTabActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.Phone;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Before
    public void setUp() throws Exception {
        TestApp.fresh();
    }

    @Test
    public void savedOutletsLoadAndTheLoadScreenWarnsThenLeadsToTabs() {
        DeviceInfo loaded = TestApp.savedOutlet("Lamp");
        assertEquals("Lamp", loaded.name);
        assertEquals(TestApp.MAC, loaded.macAddress);

        // Clearing the active network makes the load screen warn, but the launch must still go on
        // to the tabs.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        Activity next = Phone.launch();
        assertEquals(TestApp.string(R.string.net_not_connect), TestApp.toast());
        assertTrue(next instanceof BaseTabActivity);
    }
}
