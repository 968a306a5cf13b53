// The start: runs the app in Robolectric as a phone would (see Phone), with one outlet saved and
// its stand-in on loopback, and prints the tab screen before and after the phone joins Wi-Fi.
// Run with: mvn -q test -Dtest=PhoneStart
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.TabActivity;
import android.widget.ListView;
import android.widget.TextView;

import com.renrirel.device.DeviceInfo;
import com.renrirel.wifioutlet.R;
import com.renrirel.wifioutlet.db.DeviceDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PhoneStart {

    @Test
    public void start() throws Exception {
        // The phone holds one outlet saved by an earlier run of the app.
        Application app = RuntimeEnvironment.getApplication();
        DeviceInfo saved = new DeviceInfo();
        saved.name = "Desk lamp";
        saved.macAddress = "AC0001";
        saved.uuid = "UUID-OUTLET-00000000000001";
        saved.ip = "127.0.0.1";
        saved.udpPort = 1;
        DeviceDatabase.getInstance(app).saveDevice(saved);
        app.onCreate();

        try (OutletStandIn outlet = new OutletStandIn(saved.macAddress, saved.uuid)) {
            outlet.on = true;
            Phone.bindServices();
            TabActivity tabs = (TabActivity) Phone.launch();
            print(tabs);
            // The phone joins its Wi-Fi network: the app rediscovers its outlets.
            Phone.joinWifi("HomeNet", "02:00:00:00:00:01", "[WPA2-PSK-CCMP][ESS]");
            Thread.sleep(1000);
            Phone.idle(Duration.ofMillis(100));
            print(tabs);
        }
    }

    static void print(TabActivity tabs) {
        System.out.println("== " + tabs.getClass().getSimpleName());
        System.out.println("tabs: " + text(tabs, R.id.tab_device_tv) + " | " + text(tabs, R.id.tab_timer_tv)
                + " | " + text(tabs, R.id.tab_more_tv));
        Activity devices = tabs.getCurrentActivity();
        ListView list = (ListView) devices.findViewById(R.id.refreshable_listview);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = (TextView) list.getChildAt(i).findViewById(R.id.outletName_tv);
            TextView state = (TextView) list.getChildAt(i).findViewById(R.id.outletState_tv);
            if (name != null) {
                int icon = shadowOf(list.getChildAt(i).findViewById(R.id.lock_iv).getBackground()).getCreatedFromResId();
                System.out.println("outlet: " + name.getText() + " - " + state.getText() + ", "
                        + (icon == R.drawable.adapter_device_switch_selector ? "on"
                        : icon == R.drawable.selector_switch_close_selector ? "off" : "-"));
            }
        }
    }

    private static CharSequence text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText();
    }
}
