package com.ixberia.rgc.android.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.ixberia.rgc.android.R;
import com.ixberia.rgc.android.model.Action;
import com.ixberia.rgc.android.model.Screen;

/**
 * A screen whose model carries nothing but a title: it shows the title of the handed-over
 * screen or action in the navbar.
 */
public abstract class TitleScreenActivity extends ActionScreenActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.titlescreen);
        Object data = acc.getNextActivityData();
        TextView title = (TextView) findViewById(R.id.navbarTitle);
        // Any other data leaves the title as the layout sets it.
        if (data instanceof Screen)
            title.setText(((Screen) data).getTitle());
        else if (data instanceof Action)
            title.setText(((Action) data).getTitle());
    }
}
