/*
 * Dialog that ignores the search key on key-up and skips show while its owner activity is
 * finishing. checkActivityRunning returns true when no owner activity is set, so show goes ahead
 * in that case. Any Throwable from the system show is printed instead of thrown.
 */
package cn.welvarex.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;

public class ModelDialog extends Dialog {

    public ModelDialog(Context context) {
        super(context);
    }

    public ModelDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Returning true consumes the key, so the dialog's default search handling never runs.
        if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            return true;
        } else {
            return super.onKeyUp(keyCode, event);
        }
    }

    public boolean checkActivityRunning() {
        Activity activity = getOwnerActivity();
        if (activity != null && activity.isFinishing()) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void show() {
        if(!checkActivityRunning()) {
            return;
        }
        try {
            super.show();
        } catch(Throwable e) {
            e.printStackTrace();
        }
    }
}
