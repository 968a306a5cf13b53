/*
 * Empties the two edit fields new_et1 and new_et2 inside the activity's pwdView each time the
 * popup is dismissed, so earlier input is gone when it opens again. The fields are looked up on
 * each dismissal rather than cached.
 */
package com.renrirel.wifioutlet.activity;

import android.widget.EditText;
import android.widget.PopupWindow;

import com.renrirel.wifioutlet.R;

final class ModifyDismissListener implements PopupWindow.OnDismissListener {

    final ModifyDeviceActivity activity;

    ModifyDismissListener(ModifyDeviceActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDismiss() {
        EditText edit = (EditText) activity.pwdView.findViewById(R.id.new_et1);
        EditText edit2 = (EditText) activity.pwdView.findViewById(R.id.new_et2);
        edit.setText("");
        edit2.setText("");
    }
}
