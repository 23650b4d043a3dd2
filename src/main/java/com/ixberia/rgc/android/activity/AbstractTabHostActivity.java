package com.ixberia.rgc.android.activity;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;

import com.ixberia.rgc.android.RGCApplication;
import com.ixberia.rgc.android.model.Content;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The main screen: one tab a content, each tab an ActivityStack.
 */
public abstract class AbstractTabHostActivity extends TabActivity {

    /** The running tab host, closed by a new startup. */
    public static AbstractTabHostActivity instance;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;

        // The synced contents in the order of the configured ids, then the static ones.
        Map<Integer, Content> appContents = ((RGCApplication) getApplicationContext()).getAppContents();
        List<Content> contents = new ArrayList<Content>();
        for (int id : RGCApplication.appContentIDs) {
            // A configured id with no synced content gets no tab.
            if (appContents.containsKey(id))
                contents.add(appContents.get(id));
        }
        // Contents missing from appContentIDs come after the configured ones in map order. For
        // example, the static content with id -1 ends up last unless -1 is listed.
        for (Content content : appContents.values()) {
            if (!contents.contains(content))
                contents.add(content);
        }

        TabHost tabHost = getTabHost();
        for (Content content : contents) {
            // The tab gets only the id; its ActivityStack looks the content up again in the
            // application's map.
            Intent intent = new Intent(this, ActivityStack.class).putExtra(ActivityStack.CONTENT_ID, content.getId());
            tabHost.addTab(tabHost.newTabSpec(String.valueOf(content.getId()))
                    .setIndicator(content.getTitle()).setContent(intent));
        }
    }

    /**
     * Twitter's OAuth callback (rgc://tweetactivity) comes here, the top of the app's task: the
     * page of the current tab, which asked for it, gets it.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Every tab's content is an ActivityStack (see onCreate), so this cast holds.
        ActivityStack stack = (ActivityStack) getLocalActivityManager().getCurrentActivity();
        Activity page = stack.getLocalActivityManager().getCurrentActivity();
        if (page instanceof ActionScreenActivity)
            ((ActionScreenActivity) page).onNewIntent(intent);
    }

    @Override
    protected void onDestroy() {
        // Clears the field only if it still points here, so a newer tab host that is already
        // running keeps its reference.
        if (instance == this)
            instance = null;
        super.onDestroy();
    }
}
