/*
 * Two PopupWindow helpers: one dismisses a popup only when it is showing and its content view
 * belongs to an Activity that is not finishing; the other applies an optional background,
 * outside-touch dismissal and an animation style.
 */
package com.renrirel.wifioutlet.protocol;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.PopupWindow;

import com.renrirel.wifioutlet.R;

public final class PopupHelper {
    /**
     * 关闭对话框
     * @param dialog
     */
    public static void dismissSafely(PopupWindow dialog) {
        if(dialog != null && dialog.isShowing()) {
            View contentView = dialog.getContentView();
            Context context = contentView.getContext();
            // If the content view's context is not an Activity, the popup is left showing.
            if(context instanceof Activity) {
                Activity activity = (Activity)context;
                if(!activity.isFinishing()) {
                    // Dismiss
                    dialog.dismiss();
                }
            }
        }
    }
    /**
     * 设置对话框信息
     */
    public static void setupPopup(PopupWindow dialog, Drawable drawable) {
        // A null drawable leaves the popup's current background as it is.
        if(drawable != null) {
            dialog.setBackgroundDrawable(drawable);
        }
        
        dialog.setOutsideTouchable(true);
        
        dialog.setAnimationStyle(R.style.popup_anim);
        
    }
}
