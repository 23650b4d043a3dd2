/*
 * Action opening a screen; ContentParser requires exactly one screen inside an open element, else
 * throws.
 */
package com.ixberia.rgc.android.model;

/**
 * Opens its target screen.
 */
public class ScreenAction extends Action {

    private Screen target;

    public ScreenAction(String title, Screen target) {
        super(title);
        this.target = target;
    }

    public Screen getTarget() {
        return target;
    }
}
