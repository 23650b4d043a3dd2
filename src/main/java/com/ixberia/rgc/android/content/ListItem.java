package com.ixberia.rgc.android.content;

import com.ixberia.rgc.android.model.Action;
import com.ixberia.rgc.android.model.MenuItem;
import com.ixberia.rgc.android.model.Screen;

/**
 * A row of a list: a menu item opening its target screen, or an action.
 */
public class ListItem {

    private String title;
    private Screen targetScreen;
    private Action action;

    /**
     * Built from an action: the row has an action and no target screen.
     */
    public ListItem(Action action) {
        this.title = action.getTitle();
        this.action = action;
    }

    /**
     * Built from a menu item: the row has a target screen and no action.
     */
    public ListItem(MenuItem menuItem) {
        this.title = menuItem.getTitle();
        this.targetScreen = menuItem.getTarget();
    }

    public String getTitle() {
        return title;
    }

    public Screen getTargetScreen() {
        return targetScreen;
    }

    public Action getAction() {
        return action;
    }
}
