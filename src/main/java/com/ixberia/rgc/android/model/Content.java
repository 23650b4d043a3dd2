package com.ixberia.rgc.android.model;

/**
 * One content of the app: what one tab shows.
 */
public class Content {

    /**
     * Key in SynchResp; a second content with the same id replaces the first.
     */
    private int id;
    private String title;
    /** The screen a tab opens for this content. */
    private Screen screen;

    public Content(int id, String title, Screen screen) {
        this.id = id;
        this.title = title;
        this.screen = screen;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public Screen getScreen() {
        return screen;
    }
}
