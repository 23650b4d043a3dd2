package com.ixberia.rgc.android.model;

/**
 * Where a share action shares.
 */
public enum SharePlatform {
    /**
     * The share element's platform attribute must spell one of these exactly.
     */
    FACEBOOK, TWITTER, EMAIL
}
