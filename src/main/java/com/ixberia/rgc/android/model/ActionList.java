package com.ixberia.rgc.android.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The actions behind a page's navbar button.
 */
public class ActionList {

    /**
     * In the navbar's document order; empty when the navbar holds no actions.
     */
    private List<Action> actions = new ArrayList<Action>();

    public List<Action> getActions() {
        return actions;
    }
}
