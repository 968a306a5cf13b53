package com.renrirel.wifioutlet;

import static org.junit.Assert.fail;

import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renrirel.device.DeviceInfo;
import com.renrirel.service.DeviceManager;
import com.renrirel.service.P2PManager;
import com.renrirel.service.UdpReceiver;
import com.renrirel.wifioutlet.db.DeviceDatabase;
import com.renrirel.wifioutlet.protocol.PreferenceStore;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import standin.Phone;

/** Helpers the tests share: a fresh app per test, a saved outlet, waiting and toasts. */
public final class TestApp {
    public static final String MAC = "AC0001";
    public static final String UUID = "UUID-OUTLET-00000000000001";

    private TestApp() {
    }

    /** Lets running background tasks, such as discovery sends, end (2 s at most). */
    public static void settle() throws InterruptedException {
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        for (int i = 0; i < 40 && tasks.getActiveCount() > 0; i++) {
            Thread.sleep(50);
        }
    }

    /** Lets an earlier test's tasks end, drops what the app's singletons kept, binds the service. */
    public static void fresh() throws ReflectiveOperationException, InterruptedException {
        settle();
        set(DeviceDatabase.class, null, "instance", null);
        set(PreferenceStore.class, null, "instance", null);
        DeviceManager.getInstance().getDevices().clear();
        ((List<?>) get(UdpReceiver.class, UdpReceiver.getInstance(), "listeners")).clear();
        ((List<?>) get(P2PManager.class, P2PManager.getInstance(), "listeners")).clear();
        Phone.bindServices();
    }

    /** Saves one outlet, as an earlier run of the app would have, and has the app load it. */
    public static DeviceInfo savedOutlet(String name) {
        DeviceInfo device = new DeviceInfo();
        device.name = name;
        device.macAddress = MAC;
        device.uuid = UUID;
        device.ip = "127.0.0.1";
        device.udpPort = 1;
        DeviceDatabase.getInstance(RuntimeEnvironment.getApplication()).saveDevice(device);
        RuntimeEnvironment.getApplication().onCreate();
        Phone.bindServices();
        return DeviceManager.getInstance().getDevices().get(0);
    }

    /** Runs the main thread until the condition holds, failing after 5 s. */
    public static void await(BooleanSupplier condition) {
        for (int i = 0; i < 100; i++) {
            Phone.idle(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("condition not reached in 5 s");
    }

    /** The text of the latest toast, whether plain or shown through ToastUtil's own view. */
    public static String toast() {
        if (ShadowToast.getLatestToast() == null) {
            return null;
        }
        String text = ShadowToast.getTextOfLatestToast();
        return text != null ? text : ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
    }

    /** Clicks the view under root that shows the given string, as a finger on it would. */
    public static void click(View root, int textId) {
        View view = withText(root, string(textId));
        if (view == null) {
            fail("nothing shows " + string(textId));
        }
        view.performClick();
    }

    private static View withText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    static Object get(Class<?> type, Object target, String name) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    private static void set(Class<?> type, Object target, String name, Object value) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }
}
