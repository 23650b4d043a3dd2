package com.ixberia.rgc.android.activity;

import android.os.Bundle;

/**
 * Shows a coupon.
 */
public class CouponScreenActivity extends ExtendedBannerTextScreenActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        throw new UnsupportedOperationException("see issue: Main screen and navigation: tab host, activity stacks, menus and every screen an item opens");
    }
}
