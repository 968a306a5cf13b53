/*
 * Checks three rules under Robolectric with no outlet: which day flag ClockSettingAdapter.saveRule
 * sets when none is chosen, how PacketUtil packs a rule and unpacks its day byte, and how
 * OutletStatus.parse handles a rule count larger than the frame holds.
 */
package com.renrirel.wifioutlet.adapter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.renrirel.device.DeviceInfo;
import com.renrirel.util.ByteCodec;
import com.renrirel.wifioutlet.R;
import com.renrirel.wifioutlet.TestApp;
import com.renrirel.wifioutlet.bean.Frame;
import com.renrirel.wifioutlet.bean.OutletStatus;
import com.renrirel.wifioutlet.bean.RuleEntry;
import com.renrirel.wifioutlet.protocol.PacketUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;

/** The rules the timer jobs rest on: the day flag saveRule sets, the day bits, short settings. */
@RunWith(RobolectricTestRunner.class)
public class RuleRulesTest {

    @Test
    public void saveRuleFlagsTomorrowWhenNoDayIsChosenAndTheStartHasPassed() {
        ClockSettingAdapter adapter = new ClockSettingAdapter(RuntimeEnvironment.getApplication(), null);
        ArrayList<Frame> rules = new ArrayList<>();
        // A fresh adapter is refused with the duration toast and adds nothing.
        assertFalse(adapter.saveRule(new DeviceInfo(), rules, -1, null));
        assertEquals(TestApp.string(R.string.toast_clock2), TestApp.toast());
        assertTrue(rules.isEmpty());

        adapter.startHour = 0;
        adapter.startMinute = 0;
        adapter.durationMinute = 30;
        assertTrue(adapter.saveRule(new DeviceInfo(), rules, -1, null));
        byte[] days = new byte[7];
        // A 00:00 start has already passed today. Flags count from Sunday at 0 and DAY_OF_WEEK
        // from Sunday at 1, so today's value is tomorrow's index: Tuesday (3) flags Wednesday,
        // Saturday (7) wraps to 0, Sunday.
        days[Calendar.getInstance().get(Calendar.DAY_OF_WEEK) % 7] = 1;
        assertArrayEquals(days, rules.get(0).data);
        assertEquals(30, rules.get(0).duration);
    }

    @Test
    public void dayBitsSurviveThePayloadAndComeBackAsFlags() {
        ArrayList<Frame> rules = new ArrayList<>();
        rules.add(new Frame(0x01020304L, 90, new byte[] { 1, 0, 1, 0, 0, 0, 1 }));
        byte[] payload = PacketUtil.buildAlarmPayload(rules);
        // Start 0x01020304 goes out low byte first, duration 90 as 90, 0, and flags at indexes 0,
        // 2 and 6 become bits 0, 2 and 6: 1 + 4 + 64 = 0b1000101.
        assertArrayEquals(new byte[] { 4, 3, 2, 1, 90, 0, 0b1000101, 0 }, payload);
        assertArrayEquals(new byte[] { 1, 0, 1, 0, 0, 0, 1, 0 }, PacketUtil.toBitArray(payload[6]));
    }

    @Test
    public void settingsTooShortForTheirCountKeepOnlyWholeRules() {
        // Seventeen header bytes, one 8-byte rule and 4 more; the count at f[16] claims 2 rules,
        // but the 12 bytes after the header hold only one whole rule.
        byte[] f = new byte[17 + 8 + 4];
        f[9] = (byte) (f.length - 12);
        f[16] = 2;
        System.arraycopy(new byte[] { 4, 3, 2, 1, 60, 0, 2, 0 }, 0, f, 17, 8);
        OutletStatus status = new OutletStatus();
        status.parse(f);
        assertEquals(1, status.entries.size());
        assertEquals(0x01020304L, ByteCodec.bytesToLong(((RuleEntry) status.entries.get(0)).startTime));
        assertEquals(0, status.mode);
        assertArrayEquals(new byte[] { 60, 0 }, ((RuleEntry) status.entries.get(0)).duration);
    }
}
