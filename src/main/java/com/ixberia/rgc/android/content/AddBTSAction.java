/*
 * An action holding only its title; its type marks it as the add-BTS one.
 */
package com.ixberia.rgc.android.content;

import com.ixberia.rgc.android.model.Action;

/**
 * Opens the add-BTS screen.
 */
public class AddBTSAction extends Action {

    public AddBTSAction(String title) {
        super(title);
    }
}
