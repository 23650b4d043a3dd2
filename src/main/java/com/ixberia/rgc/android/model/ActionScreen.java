package com.ixberia.rgc.android.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Fires its one action, or lets the user choose one of several.
 */
public class ActionScreen extends Screen {

    /**
     * Filled by the parser after construction, in document order; may be empty.
     */
    private List<Action> actions = new ArrayList<Action>();

    public ActionScreen(String title) {
        super(title);
    }

    public List<Action> getActions() {
        return actions;
    }
}
