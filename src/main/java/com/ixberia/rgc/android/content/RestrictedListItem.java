package com.ixberia.rgc.android.content;

import com.ixberia.rgc.android.model.MenuItem;

/**
 * A menu item that opens only after its unlock code was entered once.
 */
public class RestrictedListItem extends ListItem {

    private String unlockCode;

    public RestrictedListItem(MenuItem menuItem) {
        super(menuItem);
        // Together with the title it forms the key under which the unlocking is stored.
        this.unlockCode = menuItem.getUnlockCode();
    }

    public String getUnlockCode() {
        return unlockCode;
    }
}
