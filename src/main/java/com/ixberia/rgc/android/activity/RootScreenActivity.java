/*
 * Root menu screen that applies configured colors, fonts and backgrounds to its navbar and list,
 * and opens the settings screen from the navbar action button. The setContentView overrides record
 * that a layout was set, so a layout set before onCreate's check is kept; otherwise the default
 * root menu layout is used. A canceled return from settings finishes the parent activity.
 */
package com.ixberia.rgc.android.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.ixberia.rgc.android.R;
import com.ixberia.rgc.android.RGCApplication;

public class RootScreenActivity extends ActionScreenActivity 
{
    private static final int CODE_SETTINGS = 123;
    /**
     * Set by each setContentView override; read once in onCreate to decide whether to load the
     * default layout.
     */
    private boolean contentViewSet;

    @Override
    public void setContentView(int layoutResourceID) {
    	super.setContentView(layoutResourceID);
        contentViewSet = true;
    }

    @Override
    public void setContentView(View view) {
    	super.setContentView(view);
        contentViewSet = true;
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams layoutParams) {
    	super.setContentView(view, layoutParams);
        contentViewSet = true;
    }
    
	@Override
	public void onCreate(Bundle savedInstanceState) 
    {
		super.onCreate(savedInstanceState);

        if(!contentViewSet)
		    setContentView(R.layout.rootmenuscreen);

		TextView title = (TextView)findViewById(R.id.navbarTitle);

        title.setTextColor(ResourcesCompat.getColor(getResources(),R.color.ROOT_NAVBAR_TEXT_COLOR,getTheme()));

		if(RGCApplication.FONT_NAVBAR_ROOT_SCREEN!=null && !RGCApplication.FONT_NAVBAR_ROOT_SCREEN.equals(""))
		{
			Typeface font = Typeface.createFromAsset(getAssets(), RGCApplication.FONT_NAVBAR_ROOT_SCREEN);
			title.setTypeface(font);
		}
		
		
		View bannerLayout = findViewById(R.id.bannerLayout);
        if (bannerLayout != null) {
             bannerLayout.setBackgroundResource(R.color.ROOT_NAVBAR_FILL_COLOR);
	    }
        
	        	        	
		if(RGCApplication.ROOT_NAVBAR_BACKGROUND_RES>0)
		{
			title.setBackgroundResource(RGCApplication.ROOT_NAVBAR_BACKGROUND_RES);
		}
		
	    // Looks up the list by the app's id first, then by the platform's list id.
	    ListView listView = (ListView)findViewById(R.id.list);
		if(listView == null)
			listView = (ListView)findViewById(android.R.id.list);
		if(RGCApplication.ROOT_MENU_SCREEN_BACKGROUND_RES>0)
			listView.setBackgroundResource(RGCApplication.ROOT_MENU_SCREEN_BACKGROUND_RES);
		// The divider takes the configured color resource and a height of one pixel.
		if(RGCApplication.LIST_DIVIDER_COLOR_RES!=null)
		{
			if(listView==null)
			    listView = (ListView)findViewById(android.R.id.list);
			listView.setDivider(new ColorDrawable(ResourcesCompat.getColor(getResources(),RGCApplication.LIST_DIVIDER_COLOR_RES,getTheme())));
			listView.setDividerHeight(1);
		}

		ImageButton settingsButton = (ImageButton)findViewById(R.id.navbarActionButton);
		if(settingsButton!=null)
		{
			// RES_BUTTON_3 is preferred; otherwise RES_BUTTON is used.
			if(RGCApplication.RES_BUTTON_3!=0)
			    settingsButton.setBackgroundResource(RGCApplication.RES_BUTTON_3);
			else
				settingsButton.setBackgroundResource(RGCApplication.RES_BUTTON);

			settingsButton.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
		            // Started with CODE_SETTINGS so onActivityResult can tell that the return came
		            // from settings.
		            startActivityForResult(new Intent().setClass(getApplicationContext(), RGCApplication.SETTINGS_CLASS), CODE_SETTINGS);
				}
			});
		}
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {

        // Only a canceled return from settings acts; it finishes the activity that embeds this
        // one, and other results are ignored.
        if (requestCode == CODE_SETTINGS && resultCode == RESULT_CANCELED) {
            this.getParent().finish();
        }
    }
}
