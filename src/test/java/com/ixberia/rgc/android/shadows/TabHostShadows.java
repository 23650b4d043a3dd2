/*
 * Robolectric shadows, each applied to the class named in its @Implements. ChildActivity replaces
 * getParent and finish on Activity. Group and Tabs inherit both methods for ActivityGroup and
 * TabActivity, while Host and Spec override nothing. SandboxAuthority answers false for every
 * intent.
 */
package com.ixberia.rgc.android.shadows;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.TabActivity;
import android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

/**
 * Lets TabActivity, ActivityGroup and LocalActivityManager run for real (listed in
 * robolectric.properties); see shared/android-build/README.md.
 */
public class TabHostShadows {

    /** Robolectric's ActivityThread has no system context to ask. */
    @Implements(value = SdkSandboxActivityAuthority.class, isInAndroidSdk = false, minSdk = 34)
    public static class SandboxAuthority {
        /**
         * minSdk 34 limits this shadow to those SDK levels, and isInAndroidSdk = false marks a
         * class outside the public SDK.
         */
        @Implementation
        protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
            return false;
        }
    }

    /** The parent of a group's child, and its finish() handed to the parent, as Android does. */
    @Implements(Activity.class)
    public static class ChildActivity extends ShadowActivity {
        @Implementation
        protected Activity getParent() {
            Activity parent = super.getParent();
            // When the shadow's own parent is null, the real activity's private mParent field is
            // read instead.
            return parent != null ? parent : (Activity) ReflectionHelpers.getField(realActivity, "mParent");
        }

        @Implementation
        protected void finish() {
            // A child's finish goes to the parent's finishFromChild; only an activity with no
            // parent finishes itself.
            Activity parent = getParent();
            if (parent != null)
                parent.finishFromChild(realActivity);
            else
                super.finish();
        }
    }

    @Implements(ActivityGroup.class)
    public static class Group extends ChildActivity {
    }

    @Implements(TabActivity.class)
    public static class Tabs extends ChildActivity {
    }

    @Implements(TabHost.class)
    public static class Host extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class Spec {
    }
}
