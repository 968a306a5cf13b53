/*
 * Hosts a bottom bar of three tabs that run DeviceActivity, RuleActivity and MoreActivity as
 * embedded activities in a TabHost. onCreate wires the three custom tab layouts to this activity's
 * onClick and adds one tab spec per activity under a fixed tag. onClick switches the TabHost by
 * the same tag and repaints all three tab buttons. A back key press asks the application object to
 * exit.
 */
package com.renrirel.wifioutlet.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.renrirel.wifioutlet.R;
import com.renrirel.wifioutlet.WifiOutletApplication;

public class BaseTabActivity extends TabActivity implements View.OnClickListener
{
	private Intent deviceIntent;
    private Intent timerIntent;
    private Intent moreIntent;
    private TabHost tabHost;
    
    public static int selectedTab;

    /**
     * These tags link createTabSpec to setCurrentTabByTag in onClick; changing one in only one
     * place leaves the tab unchanged when it is clicked.
     */
    private final String deviceTag = "bottom_device";
    private final String moreTag = "bottom_more";
    private final String timerTag = "bottom_timing";
    
    private LinearLayout deviceTab = null;
    private TextView deviceTabText = null;
    
    private LinearLayout timerTab = null;
    private TextView timerTabText = null;
    
    private LinearLayout moreTab = null;
    private TextView moreTabText = null;
    
    /**
     * The check uses ACTION_DOWN only, so exitApp runs once per press and not again on key-up; the
     * event is still passed to super afterwards.
     */
    @Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		// 如果触发的是back，则退出程序
		if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK) && 
				(event.getAction() == KeyEvent.ACTION_DOWN))
		{
			WifiOutletApplication.getInstance().exitApp();
		}
		
		return super.dispatchKeyEvent(event);
	}

    /**
     * 动态更新Tab样式
     */
    @Override
	public void onClick(View view)
	{
    	Resources resource = getResources();
		// The clicked view is one of the three layouts registered in onCreate, and its first child
		// must be the label TextView for this cast to hold.
		LinearLayout currentTab = (LinearLayout) view;
		TextView currentTabText = (TextView) currentTab.getChildAt(0);
		Drawable icon = null;
    	
    	// Only the pressed-state icon is chosen here; an id outside these cases would leave icon
    	// null and clear the clicked tab's top icon below.
    	switch (view.getId()) 
    	{
    		case R.id.tab_device_layout:
    			tabHost.setCurrentTabByTag(deviceTag);
    			icon = resource.getDrawable(R.drawable.icon_basetab_device_p);

    			break;
    			
    		case R.id.tab_timer_layout:
    			tabHost.setCurrentTabByTag(timerTag);
    			icon = resource.getDrawable(R.drawable.icon_basetab_timer_p);
    			
    			break;
    			
    		case R.id.tab_more_layout:
    			tabHost.setCurrentTabByTag(moreTag);
    			icon = resource.getDrawable(R.drawable.icon_basetab_more_p);
    			
    			break;
    	}
    	
    	// All three tabs are reset to black text, normal icon and normal background before the
    	// clicked one is highlighted, so exactly one tab looks selected; reversing the order would
    	// undo the highlight.
    	deviceTabText.setTextColor(resource.getColor(android.R.color.black));
    	deviceTabText.setCompoundDrawablesWithIntrinsicBounds(null, resource.getDrawable(R.drawable.icon_basetab_device_n), null, null);
    
    	timerTabText.setTextColor(resource.getColor(android.R.color.black));
    	timerTabText.setCompoundDrawablesWithIntrinsicBounds(null, resource.getDrawable(R.drawable.icon_basetab_timer_n), null, null);
    	
    	moreTabText.setTextColor(resource.getColor(android.R.color.black));
    	moreTabText.setCompoundDrawablesWithIntrinsicBounds(null, resource.getDrawable(R.drawable.icon_basetab_more_n), null, null);
    	
    	deviceTab.setBackgroundResource(R.drawable.icon_basetab_view_bg_n);
    	timerTab.setBackgroundResource(R.drawable.icon_basetab_view_bg_n);
    	moreTab.setBackgroundResource(R.drawable.icon_basetab_view_bg_n);
    	
    	currentTab.setBackgroundResource(R.drawable.icon_basetab_view_bg_p);
    	currentTabText.setTextColor(resource.getColor(R.color.white));
    	currentTabText.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Registers with the application singleton, the same object whose exitApp the back key
		// calls.
		WifiOutletApplication.getInstance().registerActivity(this);
		
		setContentView(R.layout.basetab_activity_layout);

		deviceTab = (LinearLayout) findViewById(R.id.tab_device_layout);
    	deviceTabText = (TextView) findViewById(R.id.tab_device_tv);
    	
    	timerTab = (LinearLayout) findViewById(R.id.tab_timer_layout);
    	timerTabText = (TextView) findViewById(R.id.tab_timer_tv);
    	
    	moreTab = (LinearLayout) findViewById(R.id.tab_more_layout);
    	moreTabText = (TextView) findViewById(R.id.tab_more_tv);
    	
    	deviceTab.setOnClickListener(this);
    	timerTab.setOnClickListener(this);
    	moreTab.setOnClickListener(this);
	    
	    /*
	     * Tab layout which contains three tabs base on three Activity.
	     */
        deviceIntent = new Intent(this, DeviceActivity.class);
        timerIntent = new Intent(this, RuleActivity.class);
        moreIntent = new Intent(this, MoreActivity.class);

        tabHost = getTabHost();

        // The device tab, added first, is the one shown at start; the bottom bar views are not
        // repainted here, so their first look comes from the layout.
        tabHost.addTab(createTabSpec(deviceTag, R.string.device, deviceIntent));
        tabHost.addTab(createTabSpec(timerTag, R.string.timer, timerIntent));
        tabHost.addTab(createTabSpec(moreTag, R.string.more, moreIntent));
	}
    
    
	
	/**
	 * The indicator pairs the string with the normal background, and the content is the activity
	 * intent; tabHost must be set first, as onCreate does.
	 */
	private TabHost.TabSpec createTabSpec(String tag, int resId, Intent resIntent) 
    {
        TabHost.TabSpec tabSpec = tabHost.newTabSpec(tag)
               .setIndicator(getString(resId), getResources().getDrawable(R.drawable.icon_basetab_view_bg_n))
               .setContent(resIntent);
        return tabSpec;
    }
}
