package com.ixberia.rgc.android.activity;

/**
 * Shows a coupon, which is an article page.
 */
public class CouponScreenActivity extends ExtendedBannerTextScreenActivity {
}
