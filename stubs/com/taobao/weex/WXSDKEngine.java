/*
 * Stand-in for the Weex host engine (not served by any registry here): only the module base class
 * that this plug-in extends. The host sets mWXSDKInstance and forwards the activity's callbacks.
 */
package com.taobao.weex;

import android.content.Intent;

public class WXSDKEngine {

    public abstract static class DestroyableModule {

        public WXSDKInstance mWXSDKInstance;

        public void onActivityResult(int requestCode, int resultCode, Intent data) {
        }

        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        }

        public void onActivityResume() {
        }

        public void onActivityPause() {
        }

        public void onActivityDestroy() {
        }

        public abstract void destroy();
    }
}
