package com.renrirel.wifioutlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.net.ConnectivityManager;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.renrirel.device.DeviceInfo;
import com.renrirel.service.DeviceManager;
import com.renrirel.util.ByteCodec;
import com.renrirel.wifioutlet.activity.RuleListActivity;
import com.renrirel.wifioutlet.activity.RuleSetActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.Calendar;

import standin.OutletStandIn;
import standin.Phone;

/** Timer rules: listing an outlet's rules, adding, editing, refusing and deleting them. */
@RunWith(RobolectricTestRunner.class)
public class RuleTest {
    private OutletStandIn outlet;
    private DeviceInfo device;
    /**
     * Both set by openRules, so every helper that reads them must run after it.
     */
    private RuleListActivity rules;
    private ListView ruleList;

    @Before
    public void setUp() throws Exception {
        TestApp.fresh();
        device = TestApp.savedOutlet("Lamp");
        outlet = new OutletStandIn(TestApp.MAC, TestApp.UUID);
        // Bit 0 stands for Sunday, as the 0b1 rule listed as Sun below shows, so 0b1010 sets bits
        // 1 and 3; 90 minutes is listed as 1 h 30 min.
        outlet.rules.add(rule(7, 5, 90, 0b1010)); // Mon and Wed
        DeviceManager.startBroadcast();
        // Saving is refused while the device is offline, as the refusal test shows, so every test
        // starts from an online outlet.
        TestApp.await(() -> device.online);
    }

    @After
    public void tearDown() {
        outlet.close();
    }

    static byte[] rule(int hour, int minute, int duration, int days) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        byte[] start = ByteCodec.intToBytes((int) (c.getTimeInMillis() / 1000));
        byte[] length = ByteCodec.shortToBytes(duration);
        return new byte[] { start[0], start[1], start[2], start[3], length[0], length[1], (byte) days, 0 };
    }

    private void openRules() {
        TabActivity tabs = (TabActivity) Phone.launch();
        tabs.findViewById(R.id.tab_timer_layout).performClick();
        Phone.idle(Duration.ofMillis(20));
        Activity outlets = tabs.getCurrentActivity();
        ListView outletList = (ListView) outlets.findViewById(R.id.rule_lv);
        // The single saved outlet must be row 0, or the tap below would open another outlet's
        // rules.
        assertEquals("Lamp", ((TextView) outletList.getChildAt(0).findViewById(R.id.outletName_tv)).getText().toString());
        outletList.performItemClick(outletList.getChildAt(0), 0, 0);
        // Robolectric only records the intent the outlet list starts, so the rule list is started
        // from it here.
        rules = (RuleListActivity) Phone.start(shadowOf(outlets).getNextStartedActivity());
        ruleList = (ListView) rules.findViewById(R.id.clock_timing_lv);
    }

    private void awaitRows(int count) {
        // Both counts are needed because rows are read through getChildAt, which sees only
        // laid-out rows, not just what the adapter holds.
        TestApp.await(() -> ruleList.getAdapter().getCount() == count && ruleList.getChildCount() == count);
    }

    private String row(int i, int id) {
        return ((TextView) ruleList.getChildAt(i).findViewById(id)).getText().toString();
    }

    /** The rule editor for a tap on the add button (-1) or on rule row i, with its request. */
    private ShadowActivity.IntentForResult edit(int i) {
        if (i < 0) {
            rules.findViewById(R.id.clock_add_time_btn).performClick();
        } else {
            ruleList.performItemClick(ruleList.getChildAt(i), i, i);
        }
        return shadowOf(rules).getNextStartedActivityForResult();
    }

    /**
     * Group 0 is the start time and group 1 the duration, as the tests' checks show. The picker is
     * taken as the shown child right after the group's header, index group + 1, which holds only
     * while no earlier group shows children.
     */
    private static void pick(ExpandableListView groups, int group, int hour, int minute) {
        groups.expandGroup(group);
        Phone.idle(Duration.ofMillis(20));
        TimePicker picker = (TimePicker) groups.getChildAt(group + 1);
        picker.setHour(hour);
        picker.setMinute(minute);
    }

    /**
     * With only group 2 open, its day choices start at shown index 3, after the three headers;
     * child 2 is Monday.
     */
    private static void chooseDay(ExpandableListView groups, int child) {
        groups.expandGroup(2);
        Phone.idle(Duration.ofMillis(20));
        groups.getChildAt(3 + child).performClick();
    }

    private void save(ShadowActivity.IntentForResult request, RuleSetActivity editor) {
        // Robolectric doesn't pass the editor's result to the list, so it is handed over here with
        // the request's intent and no data.
        editor.findViewById(R.id.rule_save_time_btn).performClick();
        shadowOf(rules).receiveResult(request.intent, shadowOf(editor).getResultCode(), null);
    }

    @Test
    public void anOutletsRulesAreListedFromTheOutlet() {
        openRules();
        awaitRows(1);
        assertEquals("7:05", row(0, R.id.rule_item_start_time_tv));
        assertEquals("Lasts 1 h 30 min", row(0, R.id.rule_item_continue_time_tv));
        assertEquals("Mon,Wed", row(0, R.id.rule_item_weekday_tv));
    }

    @Test
    public void anAddedRuleIsStoredAndListed() {
        openRules();
        awaitRows(1);
        ShadowActivity.IntentForResult request = edit(-1);
        RuleSetActivity editor = (RuleSetActivity) Phone.start(request.intent);
        ExpandableListView groups = (ExpandableListView) editor.findViewById(R.id.rule_time_expendable_lv);
        pick(groups, 0, 6, 30);
        pick(groups, 1, 0, 45);
        chooseDay(groups, 2); // Mon
        save(request, editor);

        awaitRows(2);
        assertEquals(2, outlet.rules.size());
        assertEquals("6:30", row(0, R.id.rule_item_start_time_tv));
        assertEquals("Lasts 45 min", row(0, R.id.rule_item_continue_time_tv));
        assertEquals("Mon", row(0, R.id.rule_item_weekday_tv));
        assertEquals("7:05", row(1, R.id.rule_item_start_time_tv));
    }

    @Test
    public void anEditedRuleChangesInPlace() {
        outlet.rules.add(rule(22, 0, 60, 0b1));
        openRules();
        awaitRows(2);
        ShadowActivity.IntentForResult request = edit(1);
        RuleSetActivity editor = (RuleSetActivity) Phone.start(request.intent);
        pick((ExpandableListView) editor.findViewById(R.id.rule_time_expendable_lv), 1, 2, 0);
        save(request, editor);

        TestApp.await(() -> "Lasts 2 h".equals(row(1, R.id.rule_item_continue_time_tv)));
        // Bytes 4 and 5 of the stored rule hold the duration: 2 h becomes 120 minutes, while start
        // and days stay as they were.
        assertEquals(120, ByteCodec.bytesToShort(new byte[] { outlet.rules.get(1)[4], outlet.rules.get(1)[5] }));
        assertEquals("22:00", row(1, R.id.rule_item_start_time_tv));
        assertEquals("Sun", row(1, R.id.rule_item_weekday_tv));
        assertEquals("7:05", row(0, R.id.rule_item_start_time_tv));
    }

    @Test
    public void savingIsRefusedOfflineWithoutNetworkAndForNoDuration() {
        openRules();
        awaitRows(1);
        RuleSetActivity editor = (RuleSetActivity) Phone.start(edit(-1).intent);
        ExpandableListView groups = (ExpandableListView) editor.findViewById(R.id.rule_time_expendable_lv);

        editor.findViewById(R.id.rule_save_time_btn).performClick();
        assertEquals(TestApp.string(R.string.toast_clock2), TestApp.toast());

        pick(groups, 1, 1, 0);
        ConnectivityManager network = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        shadowOf(network).setActiveNetworkInfo(null);
        editor.findViewById(R.id.rule_save_time_btn).performClick();
        assertEquals(TestApp.string(R.string.net_not_connect), TestApp.toast());

        // With the network still gone and the device offline, the latest toast is the offline one.
        device.online = false;
        editor.findViewById(R.id.rule_save_time_btn).performClick();
        assertEquals(TestApp.string(R.string.switch_not_online), TestApp.toast());

        assertFalse(editor.isFinishing());
        Phone.idle(Duration.ofMillis(500));
        assertFalse(outlet.received.contains(0x0502));
    }

    @Test
    public void deletingResendsTheRestAndTheLastSendsTheDeleteFrame() {
        outlet.rules.add(rule(22, 0, 60, 0b1));
        openRules();
        awaitRows(2);

        ruleList.getChildAt(0).findViewById(R.id.rule_item_delete_iv).performClick();
        // The 7:05 rule is gone and a 0x0501 frame sits at index 2 or later, so at least two
        // frames came before it.
        TestApp.await(() -> outlet.rules.size() == 1 && outlet.received.lastIndexOf(0x0501) > 1);
        awaitRows(1);
        assertEquals("22:00", row(0, R.id.rule_item_start_time_tv));

        ruleList.getChildAt(0).findViewById(R.id.rule_item_delete_iv).performClick();
        TestApp.await(() -> outlet.rules.isEmpty() && outlet.received.lastIndexOf(0x0501) > 3);
        awaitRows(0);
    }
}
