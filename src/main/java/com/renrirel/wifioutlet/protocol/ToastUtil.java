/*
 * Shows short messages using a custom-styled TextView. One static Toast is kept and reused, and
 * each call swaps in a new view.
 */
package com.renrirel.wifioutlet.protocol;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;
import android.widget.Toast;

import com.renrirel.wifioutlet.R;

public final class ToastUtil {
    private static Toast toast;
    /**
     * Dark grey 18-sp text on the toast_bg drawable. The transparent colour set first is replaced
     * by that drawable.
     */
    private static TextView createToastView(Context context) {
        TextView tv = new TextView(context);
        tv.setTextColor(0xff373636);
        tv.setBackgroundColor(Color.TRANSPARENT);
        tv.setBackgroundResource(R.drawable.toast_bg);
        tv.setTextSize(18.f);
        return tv;
    }
    
    public static void showToast(Context context, int msgId) {
        String msg = context.getResources().getString(msgId);
        TextView tv = createToastView(context);
        tv.setText(msg);
        showView(context, tv, Toast.LENGTH_SHORT);
    }
    public static void showToastWithDuration(Context context, int msgId, int duration) {
        String msg = context.getResources().getString(msgId);
        TextView tv = createToastView(context);
        tv.setText(msg);
        showView(context, tv, duration);
    }
    
    private static void showView(Context context, TextView tv, int duration) {
        // The Toast is built with the first Context passed in and kept for every later call.
        if(toast == null) {
            toast = new Toast(context);
        }
        toast.setView(tv);
        // Any duration other than LENGTH_SHORT becomes LENGTH_LONG, so a value such as 3000 is
        // shown as a long toast.
        if(duration == Toast.LENGTH_SHORT)
            toast.setDuration(Toast.LENGTH_SHORT);
        else
            toast.setDuration(Toast.LENGTH_LONG);
        toast.show();
    }
}
