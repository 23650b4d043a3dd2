package com.ixberia.rgc.android.activity;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;

import com.ixberia.rgc.android.RGCApplication;
import com.ixberia.rgc.android.model.BannerTextScreen;
import com.ixberia.rgc.android.model.Screen;

import java.util.ArrayList;

/**
 * The screens opened inside one tab, the top one shown. Its root is the screen of the tab's
 * content.
 */
public class ActivityStack extends ActivityGroup {

    /** The extra naming the tab's content. */
    public static final String CONTENT_ID = "contentId";

    /** The ids of the started children, the top one last. */
    private final ArrayList<String> ids = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RGCApplication acc = (RGCApplication) getApplicationContext();
        int contentId = getIntent().getIntExtra(CONTENT_ID, 0);
        Screen screen = acc.getAppContents().get(contentId).getScreen();

        // The root opens as an item of its type would. Action screens show as a list of their
        // actions in the menu screen.
        Class<?> rootClass = MenuScreenActivity.class;
        if (screen instanceof BannerTextScreen)
            rootClass = ExtendedBannerTextScreenActivity.class;
        else if ("IMAGE_CELLS".equals(screen.getLayoutKey()))
            rootClass = ImageCellActivity.class;
        // Handed over right before the push, because startActivity creates the root at once and
        // the root reads the data in its onCreate.
        acc.setNextActivityData(screen);
        // The root's id is the content id, for example "3" for content 3.
        push(String.valueOf(contentId), new Intent(this, rootClass));
    }

    /** Starts the child and shows its window as this tab's content. */
    public void push(String id, Intent intent) {
        // Ids should differ within a stack. LocalActivityManager reuses the running child for an
        // id it already knows instead of starting a new one.
        ids.add(id);
        setContentView(getLocalActivityManager().startActivity(id, intent).getDecorView());
    }

    /**
     * Destroys the top child and shows the one below. The root can go too, so that a refresh
     * (pop, then push) replaces the tab's root page; back keeps it (see back()).
     */
    public void pop() {
        LocalActivityManager manager = getLocalActivityManager();
        // Passing true also finishes the child, so it leaves the manager rather than only being
        // detached.
        manager.destroyActivity(ids.remove(ids.size() - 1), true);
        // Nothing is left after the root is popped, and the caller pushes a new root. Showing a
        // child here would fail on ids.get(-1).
        if (ids.isEmpty())
            return;
        String id = ids.get(ids.size() - 1);
        // Starting the same intent again resumes the child below instead of recreating it.
        setContentView(manager.startActivity(id, manager.getActivity(id).getIntent()).getDecorView());
    }

    /** A result for the tab, such as that of Facebook's login that a page started, goes to the top page. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        ((ActionScreenActivity) getLocalActivityManager().getCurrentActivity()).onActivityResult(requestCode, resultCode, data);
    }

    /** Back in the tab. */
    @Override
    public void onBackPressed() {
        back();
    }

    /** A child's back or finish() ends up here. */
    @Override
    public void finishFromChild(Activity child) {
        back();
    }

    /** Closes the top screen; on the root screen the tab host closes, as Android's back would. */
    private void back() {
        // A stack of one holds only the root, so back leaves the tab host.
        if (ids.size() > 1)
            pop();
        else
            finish();
    }
}
