package com.ixberia.rgc.android.activity;

/**
 * Shows a reservation screen.
 */
public class ReservationActivity extends TitleScreenActivity {
}
