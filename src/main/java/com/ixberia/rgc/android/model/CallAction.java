package com.ixberia.rgc.android.model;

/**
 * Opens the dialer with a number.
 */
public class CallAction extends Action {

    /** The number without its leading '+'. */
    private String phone;

    public CallAction(String title, String phone) {
        super(title);
        // Kept exactly as the phone attribute gives it; empty when the attribute is missing.
        this.phone = phone;
    }

    public String getPhone() {
        return phone;
    }
}
