/*
 * Builds a menu's rows from the screen in the application's next-activity data. An ActionScreen
 * gives one row per action, and a click runs that action. A MenuScreen or IconMenuScreen gives one
 * row per menu item, with items that have an unlock code made restricted and clicks going to the
 * shared item listener. A MenuListAdapter draws the rows in the layout from getRowLayout, which
 * subclasses can change. While the screen lives, a preferences listener redraws every row on any
 * change, so an unlock shows at once.
 */
package com.ixberia.rgc.android.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixberia.rgc.android.R;
import com.ixberia.rgc.android.RGCApplication;
import com.ixberia.rgc.android.components.MenuListAdapter;
import com.ixberia.rgc.android.content.IconMenuScreen;
import com.ixberia.rgc.android.content.ListItem;
import com.ixberia.rgc.android.content.RestrictedListItem;
import com.ixberia.rgc.android.model.Action;
import com.ixberia.rgc.android.model.ActionScreen;
import com.ixberia.rgc.android.model.MenuItem;
import com.ixberia.rgc.android.model.MenuScreen;
import com.ixberia.rgc.android.model.Screen;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the handed-over menu (a MenuScreen or an IconMenuScreen), one row an item. An action
 * screen at a tab's root shows here too, one row an action.
 */
public class MenuScreenActivity extends RootScreenActivity {

    private MenuListAdapter adapter;

    /**
     * Redraws the rows when an item was unlocked, so its lock goes. Kept in a field because the
     * preferences hold their listeners weakly.
     */
    private final SharedPreferences.OnSharedPreferenceChangeListener unlockListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            adapter.notifyDataSetChanged();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Screen screen = (Screen) acc.getNextActivityData();
        ((TextView) findViewById(R.id.navbarTitle)).setText(screen.getTitle());

        listItems = new ArrayList<ListItem>();
        ListView listView = (ListView) findViewById(R.id.list);
        // ActionScreen is checked first; any screen that is neither an ActionScreen nor a
        // MenuScreen is cast to IconMenuScreen.
        if (screen instanceof ActionScreen) {
            for (Action action : ((ActionScreen) screen).getActions())
                listItems.add(new ListItem(action));
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    doAction(listItems.get(position).getAction());
                }
            });
        } else {
            List<MenuItem> menuItems = screen instanceof MenuScreen ? ((MenuScreen) screen).getMenuItems()
                    : ((IconMenuScreen) screen).getMenuItems();
            for (MenuItem menuItem : menuItems)
                listItems.add(menuItem.getUnlockCode() != null ? new RestrictedListItem(menuItem) : new ListItem(menuItem));
            listView.setOnItemClickListener(almightyOnItemClickListener);
        }
        adapter = new MenuListAdapter(this, getRowLayout(), listItems);
        listView.setAdapter(adapter);
        // Registered only after the adapter exists, because the listener calls
        // notifyDataSetChanged on it; a change to any key, not just an unlock, redraws the rows.
        getSharedPreferences(RGCApplication.PREFERENCES, MODE_PRIVATE).registerOnSharedPreferenceChangeListener(unlockListener);
    }

    @Override
    protected void onDestroy() {
        // Unregistering here stops the preferences from calling back into a destroyed screen.
        getSharedPreferences(RGCApplication.PREFERENCES, MODE_PRIVATE).unregisterOnSharedPreferenceChangeListener(unlockListener);
        super.onDestroy();
    }

    /** The layout of one row. */
    protected int getRowLayout() {
        // ImageCellActivity overrides this with its cell layout; the adapter also compares the
        // layout to this one to decide whether to show cached images.
        return R.layout.action_list_item;
    }
}
