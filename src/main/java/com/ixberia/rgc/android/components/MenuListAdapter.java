package com.ixberia.rgc.android.components;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixberia.rgc.android.R;
import com.ixberia.rgc.android.content.ListItem;
import com.ixberia.rgc.android.helpers.GeneralHelper;
import com.ixberia.rgc.android.model.ImageScreen;
import com.ixberia.rgc.android.synch.ExternalResources;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

/**
 * Shows list items in rows of the given layout: their title, and a lock while they are locked.
 * An image cell of an item that opens an image shows that image.
 */
public class MenuListAdapter extends ArrayAdapter<ListItem> {

    private final int layout;

    public MenuListAdapter(Context context, int layout, ArrayList<ListItem> items) {
        super(context, layout, items);
        this.layout = layout;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused. A new row is inflated against parent but not attached, because
        // the ListView attaches it.
        View row = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(layout, parent, false);
        ListItem item = getItem(position);
        ((TextView) row.findViewById(R.id.title)).setText(item.getTitle());
        ImageView icon = (ImageView) row.findViewById(R.id.icon);
        // Checked on every draw, so an unlock shows after notifyDataSetChanged.
        boolean locked = GeneralHelper.isLocked(getContext(), item);
        // Only image cells with an unlocked target that is an ImageScreen try the cache. Every
        // other row gets the lock or the default icon.
        Drawable image = layout == R.layout.image_cell && !locked && item.getTargetScreen() instanceof ImageScreen
                ? cachedImage(((ImageScreen) item.getTargetScreen()).getUrl()) : null;
        if (image != null)
            icon.setImageDrawable(image);
        else
            icon.setImageResource(locked ? R.drawable.locked : R.drawable.icon);
        return row;
    }

    /** The image that the sync cached for the URL; null when it isn't there. */
    private Drawable cachedImage(String url) {
        try {
            // createFromPath returns null when the file is missing or can't be decoded, and the
            // row then falls back to the icon.
            return Drawable.createFromPath(ExternalResources.getInstance().getFileForURL(new URL(url)).getPath());
        } catch (MalformedURLException e) {
            // A malformed URL is only logged, and the row falls back to the icon.
            Log.w("RGC CELL", "Bad image URL: " + url);
            return null;
        }
    }
}
