// Stand-in for the phone's launch of the activities a tab screen embeds (LocalActivityManager
// through ActivityThread), which Robolectric can't do on SDK 35: each tab's activity is created,
// started and resumed by Robolectric, and its window handed to the tab host, which shows it.
// Robolectric's own shadows of ActivityGroup, TabActivity and TabHost stand apart from the layout and start no
// tab content, so the empty shadows below let those classes run as on the phone.
package standin;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.view.Window;
import android.widget.TabHost;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;

import java.util.HashMap;
import java.util.Map;

@Implements(LocalActivityManager.class)
public class ShadowLocalActivityManager {
    private final Map<String, Activity> activities = new HashMap<>();
    private Activity current;

    @Implementation
    protected Window startActivity(String id, Intent intent) {
        current = activities.get(id);
        if (current == null) {
            current = Robolectric.buildActivity(Phone.activityClass(intent), intent)
                    .create().start().postCreate(null).resume().get();
            activities.put(id, current);
        }
        return current.getWindow();
    }

    @Implementation
    protected Activity getCurrentActivity() {
        return current;
    }

    @Implementation
    protected Activity getActivity(String id) {
        return activities.get(id);
    }

    @Implements(ActivityGroup.class)
    public static class PhoneActivityGroup extends ShadowActivity {
    }

    @Implements(TabActivity.class)
    public static class PhoneTabActivity extends PhoneActivityGroup {
    }

    @Implements(TabHost.class)
    public static class PhoneTabHost extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class PhoneTabSpec {
    }
}
