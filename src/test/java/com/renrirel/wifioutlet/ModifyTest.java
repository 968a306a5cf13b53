/*
 * Opens ModifyDeviceActivity from the row of the saved outlet Lamp and checks each edit against
 * the list, DeviceManager, the database, PreferenceStore and an OutletStandIn. setUp brings the
 * outlet online with a pull before each test. openRow records the started activity so that
 * returnTo can hand the edit screen's result back to the list by hand. Password tests start from
 * the saved password 666666 and afterwards check both the outlet's copy and the app's copy.
 */
package com.renrirel.wifioutlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.renrirel.device.DeviceInfo;
import com.renrirel.service.DeviceManager;
import com.renrirel.wifioutlet.activity.ModifyDeviceActivity;
import com.renrirel.wifioutlet.db.DeviceDatabase;
import com.renrirel.wifioutlet.protocol.PreferenceStore;
import com.renrirel.wifioutlet.widget.RefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

import standin.OutletStandIn;
import standin.Phone;

/** Editing an outlet from its row: rename, delete, test and change password. */
@RunWith(RobolectricTestRunner.class)
public class ModifyTest {
    private OutletStandIn outlet;
    private DeviceInfo device;
    private Activity list;
    private RefreshListView listView;
    private ShadowActivity.IntentForResult opened;

    @Before
    public void setUp() throws Exception {
        TestApp.fresh();
        device = TestApp.savedOutlet("Lamp");
        outlet = new OutletStandIn(TestApp.MAC, TestApp.UUID);
        TabActivity tabs = (TabActivity) Phone.launch();
        list = tabs.getCurrentActivity();
        listView = (RefreshListView) list.findViewById(R.id.refreshable_listview);
        // Reuses LanTest's pull gesture so that every test starts with the outlet online.
        LanTest.pull(listView);
        TestApp.await(() -> device.online);
    }

    @After
    public void tearDown() {
        outlet.close();
    }

    private ModifyDeviceActivity openRow() {
        // Clicks list position 1, the first outlet below the header, and expects the extra
        // position 0, its index without the header.
        listView.performItemClick(listView.getChildAt(1), 1, 0);
        opened = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(0, opened.intent.getIntExtra("position", -1));
        return (ModifyDeviceActivity) Phone.start(opened.intent);
    }

    private void returnTo(Activity screen) {
        // Robolectric does not pass a finished screen's result back on its own, so it is delivered
        // here. The looper then runs so the list redraws.
        shadowOf(list).receiveResult(opened.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        Phone.idle(Duration.ZERO);
    }

    private static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    @Test
    public void renameSavesTheTrimmedNameAndTheListShowsIt() {
        ModifyDeviceActivity screen = openRow();
        // Spaces are typed around the name so that the expected Desk lamp shows it is trimmed
        // before it is saved.
        type(screen.getWindow().getDecorView(), R.id.deviceName_et, "  Desk lamp ");
        TestApp.click(screen.getWindow().getDecorView(), R.string.rename);

        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        returnTo(screen);
        assertEquals("Desk lamp", ((TextView) listView.getChildAt(1).findViewById(R.id.outletName_tv)).getText().toString());
        assertEquals("Desk lamp", DeviceDatabase.getInstance(RuntimeEnvironment.getApplication()).loadDevices().get(0).name);
    }

    @Test
    public void aBlankNameIsRefused() {
        ModifyDeviceActivity screen = openRow();
        // A name of only spaces counts as blank: the toast appears, the screen stays open and the
        // name stays Lamp.
        type(screen.getWindow().getDecorView(), R.id.deviceName_et, "   ");
        TestApp.click(screen.getWindow().getDecorView(), R.string.rename);

        assertEquals(TestApp.string(R.string.toast_device_name_not_null), TestApp.toast());
        assertFalse(screen.isFinishing());
        assertEquals("Lamp", device.name);
    }

    @Test
    public void deleteRemovesTheOutletForGood() {
        ModifyDeviceActivity screen = openRow();
        TestApp.click(screen.getWindow().getDecorView(), R.string.delete);

        returnTo(screen);
        // Only the header remains as a child once the row is gone.
        assertEquals(1, listView.getChildCount());
        assertTrue(DeviceManager.getInstance().getDevices().isEmpty());
        // Rerunning the application's onCreate and rebinding services reloads from storage. An
        // empty list then shows the outlet was also removed from the database.
        RuntimeEnvironment.getApplication().onCreate();
        Phone.bindServices();
        assertTrue(DeviceManager.getInstance().getDevices().isEmpty());
    }

    @Test
    public void testShowsTheOutletsNetworkData() {
        ModifyDeviceActivity screen = openRow();
        screen.findViewById(R.id.test_btn).performClick();

        TextView shown = (TextView) screen.findViewById(R.id.test_tv);
        // The text fills in asynchronously, so the wait ends when it is non-empty. On failure, the
        // full text is the message.
        TestApp.await(() -> shown.getText().length() > 0);
        String text = shown.getText().toString();
        assertTrue(text, text.contains("127.0.0.1") && text.contains("41:43:30:30:30:31") && text.contains("255.0.0.0"));
    }

    private View passwordPopup(ModifyDeviceActivity screen) {
        TestApp.click(screen.getWindow().getDecorView(), R.string.change_pwd);
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    @Test
    public void theRightOldPasswordChangesItAndLaterCommandsUseTheNewOne() {
        ModifyDeviceActivity screen = openRow();
        View popup = passwordPopup(screen);
        // The old password field is prefilled with the saved password 666666.
        assertEquals("666666", ((EditText) popup.findViewById(R.id.old_et)).getText().toString());
        type(popup, R.id.new_et1, "123456");
        type(popup, R.id.new_et2, "123456");
        popup.findViewById(R.id.sure_btn).performClick();

        TestApp.await(() -> TestApp.string(R.string.pwd_remote_update_success).equals(TestApp.toast()));
        assertEquals("123456", outlet.password);
        assertEquals("123456", PreferenceStore.loadPassword(TestApp.MAC));

        // Closing the edit screen and switching the outlet on shows that later commands carry the
        // new password, which is now the only one the outlet accepts.
        screen.finish();
        listView.getChildAt(1).findViewById(R.id.layout).performClick();
        TestApp.await(() -> outlet.on);
    }

    @Test
    public void aWrongOldPasswordFailsAndTheSavedOneComesBack() {
        ModifyDeviceActivity screen = openRow();
        View popup = passwordPopup(screen);
        // Typing 000000 over the prefilled old password makes the outlet refuse the change, so
        // both copies must stay 666666.
        type(popup, R.id.old_et, "000000");
        type(popup, R.id.new_et1, "123456");
        type(popup, R.id.new_et2, "123456");
        popup.findViewById(R.id.sure_btn).performClick();

        TestApp.await(() -> TestApp.string(R.string.pwd_remote_update_failed).equals(TestApp.toast()));
        assertEquals("666666", outlet.password);
        assertEquals("666666", device.password);
    }

    @Test
    public void thePopupChecksItsFieldsBeforeSending() {
        ModifyDeviceActivity screen = openRow();
        View popup = passwordPopup(screen);
        // The rows in turn leave the old field empty, the first new field empty, the second new
        // field empty, and the two new fields unequal. toasts lists the warning expected for each
        // row.
        String[][] cases = { { "", "1", "1" }, { "666666", "", "1" }, { "666666", "1", "" }, { "666666", "1", "2" } };
        int[] toasts = { R.string.pwd_old_input, R.string.pwd_new1_input, R.string.pwd_new2_input, R.string.pwd_twice_is_not_same };
        for (int i = 0; i < cases.length; i++) {
            type(popup, R.id.old_et, cases[i][0]);
            type(popup, R.id.new_et1, cases[i][1]);
            type(popup, R.id.new_et2, cases[i][2]);
            popup.findViewById(R.id.sure_btn).performClick();
            assertEquals(TestApp.string(toasts[i]), TestApp.toast());
        }
        // After 500 ms the outlet must still not have seen command 0x010a, so none of the cases
        // reached it.
        Phone.idle(Duration.ofMillis(500));
        assertFalse(outlet.received.contains(0x010a));

        type(popup, R.id.old_et, "666666");
        // Longer9ch has nine characters and arrives as Longer9c, which has eight.
        type(popup, R.id.new_et1, "Longer9ch");
        type(popup, R.id.new_et2, "Longer9ch");
        popup.findViewById(R.id.sure_btn).performClick();
        TestApp.await(() -> "Longer9c".equals(outlet.password));

        type(popup, R.id.old_et, "Longer9c");
        // In UTF-8, G, r, ö, ß, e and 1 take 1+1+2+2+1+1 = 8 bytes, so Größe123 arrives as Größe1.
        // The cut is therefore made by bytes, not characters.
        type(popup, R.id.new_et1, "Größe123");
        type(popup, R.id.new_et2, "Größe123");
        popup.findViewById(R.id.sure_btn).performClick();
        TestApp.await(() -> "Größe1".equals(outlet.password));
    }
}
