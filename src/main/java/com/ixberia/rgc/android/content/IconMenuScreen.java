package com.ixberia.rgc.android.content;

import com.ixberia.rgc.android.model.MenuItem;
import com.ixberia.rgc.android.model.Screen;

import java.util.ArrayList;
import java.util.List;

/**
 * A menu shown with icons. It is not a MenuScreen, whose branches would otherwise take it first.
 */
public class IconMenuScreen extends Screen {

    /**
     * Starts empty and is filled through getMenuItems, which returns this live list.
     */
    private List<MenuItem> menuItems = new ArrayList<MenuItem>();

    public IconMenuScreen(String title) {
        super(title);
    }

    public List<MenuItem> getMenuItems() {
        return menuItems;
    }
}
