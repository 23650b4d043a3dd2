package com.ixberia.rgc.android.content;

import com.ixberia.rgc.android.model.Action;

/**
 * Starts one of the app's activities; built in code, as XML cannot name a class.
 */
public class ActivityAction extends Action {

    /**
     * Not checked to be an Activity. StartupActivity passes RGCApplication.SETTINGS_CLASS.
     */
    private Class<?> activityClass;

    public ActivityAction(String title, Class<?> activityClass) {
        super(title);
        this.activityClass = activityClass;
    }

    public Class<?> getActivityClass() {
        return activityClass;
    }
}
