/*
 * A modal loading dialog bound to its activity: the constructor applies the style, sets the owner
 * activity and the layout, and turns off cancelling.
 */
package cn.welvarex.utils;

import android.app.Activity;

import ocr.welvarex.ocr.R;

/**
 * The loading dialog shown while a detection runs; it cannot be cancelled by the user.
 */
public class LoadingDialog extends ModelDialog {

    public LoadingDialog(Activity activity) {
        super(activity, R.style.LoadingDialogStyle);
        setOwnerActivity(activity);
        setContentView(R.layout.view_loading);
        // With cancelling off, the back key and outside touches do not close it, so the code that
        // shows it must also dismiss it.
        setCancelable(false);
    }
}
