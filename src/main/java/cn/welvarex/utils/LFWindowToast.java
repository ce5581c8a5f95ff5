/*
 * Shows a short message by adding a view straight to the WindowManager and removing it after a
 * delay. showToast builds an instance through makeToast, calls show and sets the static showing
 * flag. show adds the view and posts SHOW; the handler then posts HIDE after duration
 * milliseconds, which clears showing and removes the view. While showing is set, further showToast
 * calls are ignored, so that path shows one toast at a time.
 */
package cn.welvarex.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

/**
 * 将View直接添加到窗口上展示Toast，不使用系统Toast
 */
public class LFWindowToast {
    /**
     * Guards hide, so that once a removal has succeeded, no further removeView call is made.
     */
    private boolean isHidden = false;
    private View view;
    private WindowManager mWindowManager;
    WindowManager.LayoutParams params;
    private int duration;
    /**
     * Static, so it is shared by all instances and blocks showToast until the current toast's HIDE
     * message has been handled.
     */
    private static boolean showing;

    private static final int SHOW = 0;
    private static final int HIDE = 1;
    /**
     * The no-argument Handler constructor binds to the Looper of the creating thread, so instances
     * must be built on a thread that has a Looper.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SHOW:
                    handler.sendEmptyMessageDelayed(HIDE, duration);
                    break;
                case HIDE:
                    showing = false;
                    hide();
                    break;
            }
        }
    };

    /**
     * Must be called before setGravity, setView or show, because it assigns params and
     * mWindowManager. The layout is wrap-content, centered, not focusable and translucent.
     */
    public LFWindowToast makeToast(Context context, String text, int duration) {
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        params = new WindowManager.LayoutParams();
        params.windowAnimations = android.R.style.Animation_Toast;
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.format = PixelFormat.TRANSLUCENT;
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER;

        TextView toastTextView = new TextView(context);
        this.view = toastTextView;
        toastTextView.setText(text);
        toastTextView.setTextColor(Color.WHITE);
        // The size is in scaled pixels (sp), the default unit of TextView.setTextSize.
        toastTextView.setTextSize(18);
        this.duration = duration;
        return this;
    }

    public LFWindowToast setGravity(int gravity) {
        params.gravity = gravity;
        return this;
    }

    /**
     * Replaces the text view built in makeToast, so that text is no longer shown.
     */
    public LFWindowToast setView(View view) {
        this.view = view;
        return this;
    }

    public void show() {
        if (this.view == null) {
            throw new RuntimeException("setView must have been called");
        }
        isHidden = false;
        // The params are applied at this point, so a setGravity call made after show does not move
        // this window.
        mWindowManager.addView(view, params);
        handler.sendEmptyMessage(SHOW);
    }

    public void hide() {
        if (!isHidden) {
            try {
                mWindowManager.removeView(view);
                isHidden = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void showToast(Context context, String text, int duration) {
        if (showing) {
            return;
        }
        LFWindowToast toast = new LFWindowToast();
        toast.makeToast(context, text, duration).show();
        showing = true;
    }
}
