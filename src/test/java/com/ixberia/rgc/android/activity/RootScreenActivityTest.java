/*
 * Robolectric smoke test that RootScreenActivity builds with its layout and theme: the navbar
 * title shows the app name in the root navbar colour, and the list exists.
 */
package com.ixberia.rgc.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.ListView;
import android.widget.TextView;

import com.ixberia.rgc.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RootScreenActivityTest {

    /** The layout, the theme and the support library load: the navbar and the list show. */
    @Test
    public void showsNavbarTitleAndList() {
        // setup() runs create, start and resume, so a layout or theme that fails to load fails
        // here.
        RootScreenActivity activity = Robolectric.buildActivity(RootScreenActivity.class).setup().get();

        TextView title = (TextView) activity.findViewById(R.id.navbarTitle);
        assertEquals(activity.getString(R.string.app_name), title.getText().toString());
        assertEquals(activity.getResources().getColor(R.color.ROOT_NAVBAR_TEXT_COLOR), title.getCurrentTextColor());
        assertNotNull((ListView) activity.findViewById(R.id.list));
    }
}
