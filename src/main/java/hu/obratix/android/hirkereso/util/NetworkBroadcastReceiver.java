/*
 * Dismisses the no-internet dialog held in a static field of MyApplication when a broadcast
 * arrives while a connection is available.
 */
package hu.obratix.android.hirkereso.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import hu.obratix.android.hirkereso.core.MyApplication;

public class NetworkBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Acts only when CommonUtils.hasInternetConnection reports true. Nothing here shows the
        // dialog again.
        if (CommonUtils.hasInternetConnection(context)) {
            if(MyApplication.mNoInternetDialog != null) {
                // An exception from dismiss is logged and swallowed. The field keeps its
                // reference, so later broadcasts call dismiss on the same dialog again.
                try {
                    MyApplication.mNoInternetDialog.dismiss();
                } catch (Exception e) {
                    Log.e("HIRKERESO", "Error while dismiss dialog", e);
                }
            }
        }
    }
}
