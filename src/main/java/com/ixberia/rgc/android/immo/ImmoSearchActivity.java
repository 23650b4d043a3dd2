package com.ixberia.rgc.android.immo;

import com.ixberia.rgc.android.activity.TitleScreenActivity;

/**
 * Shows a real-estate search.
 */
public class ImmoSearchActivity extends TitleScreenActivity {
}
