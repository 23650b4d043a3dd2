package com.ixberia.rgc.android.model;

/**
 * The web service's answer to a registration.
 */
public class RegisterResp {

    /** The client id the web service gave this device. */
    private int client;

    /**
     * A client attribute that is not an integer fails the parse.
     */
    public RegisterResp(int client) {
        this.client = client;
    }

    public int getClient() {
        return client;
    }
}
