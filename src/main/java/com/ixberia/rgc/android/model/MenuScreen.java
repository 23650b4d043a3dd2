package com.ixberia.rgc.android.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of menu items.
 */
public class MenuScreen extends Screen {

    /**
     * Filled by the parser in document order.
     */
    private List<MenuItem> menuItems = new ArrayList<MenuItem>();
    /** A menu with a single item opens that item instead. */
    private boolean forwardOnSingleItem;

    public MenuScreen(String title, boolean forwardOnSingleItem) {
        super(title);
        // True only for a forward attribute of "true", in any case.
        this.forwardOnSingleItem = forwardOnSingleItem;
    }

    public List<MenuItem> getMenuItems() {
        return menuItems;
    }

    public boolean isForwardOnSingleItem() {
        return forwardOnSingleItem;
    }
}
