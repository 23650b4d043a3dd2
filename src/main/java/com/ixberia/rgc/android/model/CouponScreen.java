package com.ixberia.rgc.android.model;

/**
 * A coupon, shown like an article page.
 */
public class CouponScreen extends BannerTextScreen {

    /**
     * Differs from an article only by its type; the text comes from the coupon element.
     */
    public CouponScreen(String title, String text) {
        super(title, text);
    }
}
