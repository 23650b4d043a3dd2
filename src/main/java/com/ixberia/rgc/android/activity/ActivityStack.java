package com.ixberia.rgc.android.activity;

import android.app.ActivityGroup;
import android.content.Intent;

/**
 * The screens opened inside one tab, the top one shown.
 */
public class ActivityStack extends ActivityGroup {

    public void push(String id, Intent intent) {
        throw new UnsupportedOperationException("see issue: Main screen and navigation: tab host, activity stacks, menus and every screen an item opens");
    }

    public void pop() {
        throw new UnsupportedOperationException("see issue: Main screen and navigation: tab host, activity stacks, menus and every screen an item opens");
    }
}
