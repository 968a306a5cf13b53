package com.renrirel.wifioutlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.renrirel.device.DeviceInfo;
import com.renrirel.wifioutlet.activity.BaseTabActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Phone;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Before
    public void setUp() throws Exception {
        TestApp.fresh();
    }

    @Test
    public void savedOutletsLoadAndLoadScreenLeadsToTabs() {
        DeviceInfo loaded = TestApp.savedOutlet("Lamp");
        assertEquals("Lamp", loaded.name);
        assertEquals(TestApp.MAC, loaded.macAddress);

        Activity next = Phone.launch();
        assertTrue(next instanceof BaseTabActivity);
    }
}
