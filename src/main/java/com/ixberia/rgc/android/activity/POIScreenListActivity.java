/*
 * Lists the points of the handed-over screen by name in a plain one-line list. A MapPinScreen
 * gives its pins, and any other screen is cast to POIScreen. A click hands the chosen point over
 * through the next-activity data and opens the details screen inside the enclosing ActivityStack,
 * in the current tab.
 */
package com.ixberia.rgc.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixberia.rgc.android.R;
import com.ixberia.rgc.android.model.MapPinScreen;
import com.ixberia.rgc.android.model.POIScreen;
import com.ixberia.rgc.android.model.Screen;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the points of a POIScreen (or the pins of a MapPinScreen) by name; a click opens the
 * point's details in the tab.
 */
public class POIScreenListActivity extends ActionScreenActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.listscreen);
        Screen screen = (Screen) acc.getNextActivityData();
        ((TextView) findViewById(R.id.navbarTitle)).setText(screen.getTitle());

        // Final so the click listener can use it; its positions match the names list, which is
        // built in the same order.
        final List<POIScreen.Poi> pois = screen instanceof MapPinScreen ? ((MapPinScreen) screen).getPois()
                : ((POIScreen) screen).getPois();
        List<String> names = new ArrayList<String>();
        for (POIScreen.Poi poi : pois)
            names.add(poi.getName());

        ListView listView = (ListView) findViewById(R.id.list);
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Set before opening, since POIDetailsScreenActivity reads it in onCreate; the
                // parent cast needs this screen to run inside an ActivityStack.
                acc.setNextActivityData(pois.get(position));
                makeCustomIntent(new Intent(), (ActivityStack) getParent(), POIDetailsScreenActivity.class);
            }
        });
    }
}
