// Stand-in for the phone around the app. Robolectric starts no activity and binds no service by
// itself, so this class does what the phone's system would: it binds NotificationService when the
// application asks, launches the manifest's launcher activity, lets its time pass and follows the
// intent it starts, and sends the connectivity broadcast when it joins a network.
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;

import com.renrirel.service.NotificationService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Phone {

    private Phone() {
    }

    /**
     * Connects the application's bindService to NotificationService, as the system would.
     * Robolectric answers a bind with an empty connection queued on the main thread; those are
     * taken out first.
     */
    public static void bindServices() {
        Application app = RuntimeEnvironment.getApplication();
        MessageQueue queue = Looper.getMainLooper().getQueue();
        List<Message> empty = new ArrayList<>();
        synchronized (queue) {
            for (Message m = field(MessageQueue.class, "mMessages", queue); m != null; m = field(Message.class, "next", m)) {
                if (m.getCallback() != null
                        && m.getCallback().getClass().getName().startsWith(ShadowInstrumentation.class.getName())) {
                    empty.add(m);
                }
            }
        }
        for (Message m : empty) {
            m.getTarget().removeCallbacks(m.getCallback());
        }
        IBinder binder = Robolectric.buildService(NotificationService.class).create().get().onBind(null);
        for (ServiceConnection connection : shadowOf(app).getBoundServiceConnections()) {
            connection.onServiceConnected(new ComponentName(app, NotificationService.class), binder);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(Class<?> type, String name, Object target) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return (T) field.get(target);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Launches the launcher activity and follows it, after its delay, to the screen it opens. */
    public static Activity launch() {
        Application app = RuntimeEnvironment.getApplication();
        Activity load = start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        idle(Duration.ofMillis(2200));
        return start(shadowOf(load).getNextStartedActivity());
    }

    /** Creates, starts and resumes the activity an intent names. */
    public static Activity start(Intent intent) {
        return Robolectric.buildActivity(activityClass(intent), intent).setup().get();
    }

    static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Joins a Wi-Fi network whose scan shows the given capabilities, e.g. "[WPA2-PSK-CCMP][ESS]",
     * and sends the connectivity broadcast, as the system does.
     */
    public static void joinWifi(String ssid, String bssid, String capabilities) {
        Application app = RuntimeEnvironment.getApplication();
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setBSSID(bssid);
        ShadowWifiManager wifi = shadowOf(app.getSystemService(WifiManager.class));
        wifi.setConnectionInfo(info);
        wifi.setScanResults(Collections.singletonList(ShadowScanResult.newInstance(ssid, bssid, capabilities, -50, 2437)));
        connect(ConnectivityManager.TYPE_WIFI, "WIFI");
    }

    /** Uses the mobile network alone and sends the connectivity broadcast, as the system does. */
    public static void joinMobile() {
        connect(ConnectivityManager.TYPE_MOBILE, "MOBILE");
    }

    private static void connect(int type, String typeName) {
        NetworkInfo network = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
                NetworkInfo.State.CONNECTED);
        try {
            Field name = NetworkInfo.class.getDeclaredField("mTypeName");
            name.setAccessible(true);
            name.set(network, typeName);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        announce(network);
    }

    /** Leaves every network and sends the connectivity broadcast, as the system does. */
    public static void leaveNetwork() {
        announce(null);
    }

    private static void announce(NetworkInfo network) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(network);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle(Duration.ZERO);
    }

    /** Lets the main thread run what is due within the given time. */
    public static void idle(Duration time) {
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }
}
