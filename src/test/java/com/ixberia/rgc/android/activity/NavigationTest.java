package com.ixberia.rgc.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.ixberia.rgc.android.R;
import com.ixberia.rgc.android.RGCApplication;
import com.ixberia.rgc.android.model.BannerTextScreen;
import com.ixberia.rgc.android.model.Content;
import com.ixberia.rgc.android.model.MenuItem;
import com.ixberia.rgc.android.model.MenuScreen;
import com.ixberia.rgc.android.model.Screen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.LinkedHashMap;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

    private final RGCApplication acc = (RGCApplication) RuntimeEnvironment.getApplication();
    private TabHostActivity host;

    /** Starts the tab host with contents 2, 1 (the configured order is 1, 2) and a static 9. */
    private void open(Screen one, Screen two, Screen nine) {
        LinkedHashMap<Integer, Content> contents = new LinkedHashMap<Integer, Content>();
        contents.put(9, new Content(9, "Nine", nine));
        contents.put(2, new Content(2, "Two", two));
        contents.put(1, new Content(1, "One", one));
        acc.setAppContents(contents);
        host = Robolectric.buildActivity(TabHostActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ActivityStack stack() {
        return (ActivityStack) host.getLocalActivityManager().getCurrentActivity();
    }

    private Activity top() {
        return stack().getLocalActivityManager().getCurrentActivity();
    }

    private String navbar(Activity activity) {
        return ((TextView) activity.findViewById(R.id.navbarTitle)).getText().toString();
    }

    private void click(int position) {
        ListView list = (ListView) top().findViewById(R.id.list);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void tabsFollowTheContentIdsAndOpenTheirScreens() {
        MenuScreen menu = new MenuScreen("Menu", false);
        BannerTextScreen page = new BannerTextScreen("Page", "Text");
        menu.getMenuItems().add(new MenuItem("Page", page, null));
        menu.getMenuItems().add(new MenuItem("Other", new BannerTextScreen("Other", "More"), null));
        open(menu, new MenuScreen("Second", false), new MenuScreen("Static", false));

        TabHost tabHost = host.getTabHost();
        assertEquals(3, tabHost.getTabWidget().getTabCount());
        assertSame(host, AbstractTabHostActivity.instance);
        assertEquals("Menu", navbar(top()));
        assertEquals(2, ((ListView) top().findViewById(R.id.list)).getAdapter().getCount());
        tabHost.setCurrentTab(2);
        assertEquals("Static", navbar(top()));
        tabHost.setCurrentTab(0);

        Activity root = top();
        click(0);
        assertSame(stack(), top().getParent());
        assertEquals(ExtendedBannerTextScreenActivity.class, top().getClass());
        top().onBackPressed();
        assertSame(root, top());
    }
}
