/*
 * Checks the tab screen's bottom bar, the More screen's two buttons and the device chooser under
 * Robolectric, with no outlet running. Each test starts from TestApp.fresh; intents a screen
 * starts are read back through its shadow and, where the started screen is checked, started
 * through Phone.start. assertTab judges a tab by the resource ids its background and icon came
 * from and by its label's text color.
 */
package com.renrirel.wifioutlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renrirel.wifioutlet.activity.BaseTabActivity;
import com.renrirel.wifioutlet.activity.FAQActivity;
import com.renrirel.wifioutlet.activity.MainActivity;
import com.renrirel.wifioutlet.activity.MoreActivity;
import com.renrirel.wifioutlet.activity.RuleActivity;
import com.renrirel.wifioutlet.activity.UserGuideActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.Phone;

/** The tab screen's bottom bar, the More screen and the device chooser. */
@RunWith(RobolectricTestRunner.class)
public class TabsTest {

    @Before
    public void setUp() throws Exception {
        TestApp.fresh();
    }

    /**
     * Compares resource ids because drawable objects can't be compared directly; index 1 of
     * getCompoundDrawables is the drawable above the label.
     */
    private static void assertTab(Activity tabs, int layout, int text, int background, int icon, int color) {
        assertEquals(background, shadowOf(tabs.findViewById(layout).getBackground()).getCreatedFromResId());
        TextView label = (TextView) tabs.findViewById(text);
        assertEquals(icon, shadowOf(label.getCompoundDrawables()[1]).getCreatedFromResId());
        assertEquals(color, label.getCurrentTextColor());
    }

    @Test
    public void tappingABottomItemSwitchesTabAndHighlightsItAlone() {
        TabActivity tabs = (TabActivity) Phone.launch();

        tabs.findViewById(R.id.tab_timer_layout).performClick();
        // The timer tab carries the tag bottom_timing and hosts RuleActivity.
        assertEquals("bottom_timing", tabs.getTabHost().getCurrentTabTag());
        assertTrue(tabs.getCurrentActivity() instanceof RuleActivity);
        // The chosen tab shows the _p background and icon with white text, while the other two
        // keep _n with black.
        assertTab(tabs, R.id.tab_timer_layout, R.id.tab_timer_tv, R.drawable.icon_basetab_view_bg_p,
                R.drawable.icon_basetab_timer_p, Color.WHITE);
        assertTab(tabs, R.id.tab_device_layout, R.id.tab_device_tv, R.drawable.icon_basetab_view_bg_n,
                R.drawable.icon_basetab_device_n, Color.BLACK);
        assertTab(tabs, R.id.tab_more_layout, R.id.tab_more_tv, R.drawable.icon_basetab_view_bg_n,
                R.drawable.icon_basetab_more_n, Color.BLACK);

        // After switching to More, the timer tab goes back to its _n look.
        tabs.findViewById(R.id.tab_more_layout).performClick();
        assertTrue(tabs.getCurrentActivity() instanceof MoreActivity);
        assertTab(tabs, R.id.tab_more_layout, R.id.tab_more_tv, R.drawable.icon_basetab_view_bg_p,
                R.drawable.icon_basetab_more_p, Color.WHITE);
        assertTab(tabs, R.id.tab_timer_layout, R.id.tab_timer_tv, R.drawable.icon_basetab_view_bg_n,
                R.drawable.icon_basetab_timer_n, Color.BLACK);
    }

    private static String shownText(Activity screen) {
        // Reads the first child of the content view's first child, so it holds only for screens
        // laid out as a group whose first child is the text.
        ViewGroup scroll = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        return ((TextView) scroll.getChildAt(0)).getText().toString();
    }

    @Test
    public void moreOpensTheUserGuideAndTheFaq() {
        TabActivity tabs = (TabActivity) Phone.launch();
        tabs.findViewById(R.id.tab_more_layout).performClick();
        Activity more = tabs.getCurrentActivity();

        more.findViewById(R.id.userGuide_btn).performClick();
        Intent guide = shadowOf(more).getNextStartedActivity();
        assertEquals(UserGuideActivity.class.getName(), guide.getComponent().getClassName());
        // The guide shows the whole user_guide_text string, not an excerpt.
        assertEquals(TestApp.string(R.string.user_guide_text), shownText(Phone.start(guide)));

        more.findViewById(R.id.faq_btn).performClick();
        Intent faq = shadowOf(more).getNextStartedActivity();
        assertEquals(FAQActivity.class.getName(), faq.getComponent().getClassName());
        assertEquals(TestApp.string(R.string.faq_text), shownText(Phone.start(faq)));
    }

    @Test
    public void theChooserOpensTheTabScreenFromItsSwitchItemOnly() {
        Activity chooser = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The LED light item starts nothing, so getNextStartedActivity yields null.
        chooser.findViewById(R.id.layout_device_led_light).performClick();
        assertNull(shadowOf(chooser).getNextStartedActivity());

        chooser.findViewById(R.id.layout_device_switch).performClick();
        assertEquals(BaseTabActivity.class.getName(), shadowOf(chooser).getNextStartedActivity().getComponent().getClassName());
    }
}
