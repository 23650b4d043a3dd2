/*
 * A title-only screen that ContentParser builds from a reservation element.
 */
package com.ixberia.rgc.android.content;

import com.ixberia.rgc.android.model.Screen;

/**
 * A reservation screen.
 */
public class ReservationScreen extends Screen {

    public ReservationScreen(String title) {
        super(title);
    }
}
