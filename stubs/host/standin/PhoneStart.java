// The start: runs the app in Robolectric as a phone would (see Phone) and prints the tab screen.
// Run with: mvn -q test -Dtest=PhoneStart
package standin;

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

@RunWith(RobolectricTestRunner.class)
public class PhoneStart {

    @Test
    public void start() {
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

        Phone.bindServices();
        TabActivity tabs = (TabActivity) Phone.launch();
        print(tabs);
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
                System.out.println("outlet: " + name.getText() + " - " + state.getText());
            }
        }
    }

    private static CharSequence text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText();
    }
}
