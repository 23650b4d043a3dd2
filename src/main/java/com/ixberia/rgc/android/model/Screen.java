package com.ixberia.rgc.android.model;

/**
 * A page of the app. Its type decides which activity, intent or dialog opens it.
 */
public class Screen {

    private String title;
    /** Picks another look for a screen type, such as "IMAGE_CELLS" for a menu. */
    private String layoutKey;
    /** The actions of the page's navbar button; null when it has none. */
    private ActionList bannerActions;

    public Screen(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public String getLayoutKey() {
        return layoutKey;
    }

    /**
     * The parser sets it only when a layout attribute is present; otherwise it stays null.
     */
    public void setLayoutKey(String layoutKey) {
        this.layoutKey = layoutKey;
    }

    public ActionList getBannerActions() {
        return bannerActions;
    }

    /**
     * When there are several navbar children, the parser passes the last one.
     */
    public void setBannerActions(ActionList bannerActions) {
        this.bannerActions = bannerActions;
    }
}
