package com.ixberia.rgc.android.model;

/**
 * One entry of a menu, opening its target screen.
 */
public class MenuItem {

    private String title;
    /**
     * The parser always sets exactly one target screen.
     */
    private Screen target;
    /** The code that unlocks the item; null when the item is not locked. */
    private String unlockCode;

    public MenuItem(String title, Screen target, String unlockCode) {
        this.title = title;
        this.target = target;
        // Null only when the unlock attribute is absent; unlock="" gives an empty code.
        this.unlockCode = unlockCode;
    }

    public String getTitle() {
        return title;
    }

    public Screen getTarget() {
        return target;
    }

    public String getUnlockCode() {
        return unlockCode;
    }
}
