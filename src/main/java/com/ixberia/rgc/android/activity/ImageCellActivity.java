package com.ixberia.rgc.android.activity;

import android.os.Bundle;

import com.ixberia.rgc.android.R;

/**
 * Shows a menu as image cells: the menu screen with its own layout and rows.
 */
public class ImageCellActivity extends MenuScreenActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // set before RootScreenActivity.onCreate, which then keeps it
        setContentView(R.layout.imagecells);
        super.onCreate(savedInstanceState);
    }

    /**
     * Also makes MenuListAdapter show cached images, which it does only for this row layout.
     */
    @Override
    protected int getRowLayout() {
        return R.layout.image_cell;
    }
}
