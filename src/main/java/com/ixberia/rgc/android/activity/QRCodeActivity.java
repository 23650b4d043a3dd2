package com.ixberia.rgc.android.activity;

/**
 * Shows a QR code screen.
 */
public class QRCodeActivity extends TitleScreenActivity {
}
