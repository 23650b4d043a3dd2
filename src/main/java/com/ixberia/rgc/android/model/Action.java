package com.ixberia.rgc.android.model;

/**
 * Something a user can fire from a list, a dialog or a navbar.
 */
public abstract class Action {

    private String title;

    /**
     * Only subclasses are built; the parser passes "" for a missing title.
     */
    protected Action(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
