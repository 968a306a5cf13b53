/*
 * Entry screen with two device rows, both using this onClick, where only the switch row has a
 * case; it opens BaseTabActivity, so tapping the LED light row does nothing. The activity
 * registers with the application object and calls its exitApp on key presses.
 */
package com.renrirel.wifioutlet.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.renrirel.wifioutlet.R;
import com.renrirel.wifioutlet.WifiOutletApplication;

public class MainActivity extends Activity implements View.OnClickListener {

	public void onClick(View v) {
		switch (v.getId())
		{
		case R.id.layout_device_switch:
			Intent intent = new Intent(MainActivity.this, BaseTabActivity.class);
			startActivity(intent);
			break;
		}
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);        
        WifiOutletApplication.getInstance().registerActivity(this);
        setContentView(R.layout.main_activity_layout);
        
        RelativeLayout layout_device_switch ;
		RelativeLayout layout_device_led_light ;
       
        layout_device_switch = (RelativeLayout) findViewById(R.id.layout_device_switch);
        layout_device_led_light = (RelativeLayout) findViewById(R.id.layout_device_led_light);

        layout_device_switch.setOnClickListener(this);
        layout_device_led_light.setOnClickListener(this);
        
    }
    
    /**
     * exitApp runs for every key code, not only back, before the default handling supplies the
     * return value.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
    	WifiOutletApplication.getInstance().exitApp();
    	
    	return super.onKeyDown(keyCode, event);
    }
}
