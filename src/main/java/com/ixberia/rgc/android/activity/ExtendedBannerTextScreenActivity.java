/*
 * Shows the article handed over in the application's next-activity data: its title goes to the
 * navbar, its text to the body, and a navbar button runs the banner's actions.
 */
package com.ixberia.rgc.android.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixberia.rgc.android.R;
import com.ixberia.rgc.android.model.BannerTextScreen;

/**
 * Shows an article page: its title and text, and the navbar button of its actions when it has
 * some.
 */
public class ExtendedBannerTextScreenActivity extends ActionScreenActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.textscreen);
        // The handed-over data must be a BannerTextScreen; ActivityStack sets it so for a tab root
        // whose screen is one.
        final BannerTextScreen screen = (BannerTextScreen) acc.getNextActivityData();
        ((TextView) findViewById(R.id.navbarTitle)).setText(screen.getTitle());
        ((TextView) findViewById(R.id.text)).setText(screen.getText());

        // With a null banner or an empty action list, the button keeps the layout's own
        // visibility.
        if (screen.getBannerActions() != null && !screen.getBannerActions().getActions().isEmpty()) {
            View actionButton = findViewById(R.id.navbarActionButton);
            actionButton.setVisibility(View.VISIBLE);
            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    doAction(screen.getBannerActions());
                }
            });
        }
    }
}
