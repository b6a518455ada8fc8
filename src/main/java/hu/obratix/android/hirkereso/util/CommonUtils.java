package hu.obratix.android.hirkereso.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import hu.obratix.android.hirkereso.R;
import hu.obratix.android.hirkereso.core.MyApplication;

public class CommonUtils {

    /**
     * True when the device has a connected network of any kind, wifi included.
     */
    public static boolean hasInternetConnection(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected();
    }

    /**
     * "wifi", "mobile", or "none" when there is no connected network.
     */
    public static String getInternetConnectionType(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        if (info == null || !info.isConnected()) {
            return "none";
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager.getActiveNetworkInfo();
    }

    /**
     * The dialog for MyApplication.DIALOG_NO_INTERNET, kept in MyApplication.mNoInternetDialog so
     * NetworkBroadcastReceiver can dismiss it. Callers show it at once, so it counts as visible
     * from here until it is dismissed.
     */
    public static AlertDialog getAlertDialog(int id, Activity activity) {
        if (id != MyApplication.DIALOG_NO_INTERNET) {
            return null;
        }
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.dialog_no_internet_title)
                .setMessage(R.string.dialog_no_internet_message)
                .setPositiveButton(R.string.dialog_ok, null)
                .create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                MyApplication.isVisibleAlertDialog = false;
            }
        });
        MyApplication.mNoInternetDialog = dialog;
        MyApplication.isVisibleAlertDialog = true;
        return dialog;
    }
}
