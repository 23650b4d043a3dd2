package com.ixberia.rgc.android.components;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixberia.rgc.android.R;
import com.ixberia.rgc.android.content.ListItem;
import com.ixberia.rgc.android.helpers.GeneralHelper;

import java.util.ArrayList;

/**
 * Shows list items in rows of the given layout: their title, and a lock while they are locked.
 */
public class MenuListAdapter extends ArrayAdapter<ListItem> {

    private final int layout;

    public MenuListAdapter(Context context, int layout, ArrayList<ListItem> items) {
        super(context, layout, items);
        this.layout = layout;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(layout, parent, false);
        ListItem item = getItem(position);
        ((TextView) row.findViewById(R.id.title)).setText(item.getTitle());
        ((ImageView) row.findViewById(R.id.icon)).setImageResource(
                GeneralHelper.isLocked(getContext(), item) ? R.drawable.locked : R.drawable.icon);
        return row;
    }
}
