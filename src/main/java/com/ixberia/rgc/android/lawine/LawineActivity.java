package com.ixberia.rgc.android.lawine;

import com.ixberia.rgc.android.activity.TitleScreenActivity;

/**
 * Shows an avalanche report.
 */
public class LawineActivity extends TitleScreenActivity {
}
