/*
 * Abstract activity base that tracks network connectivity and reports changes to an optional
 * listener. onCreate records the starting state. A connectivity broadcast receiver is registered
 * in onResume and unregistered in onPause, and it compares each broadcast with the recorded state
 * so the listener hears only transitions.
 */
package com.brilezo.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;

import com.brilezo.utils.NetworkUtils;

public abstract class BaseActivity extends AppCompatActivity {

    protected boolean isNetworkConnected = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before any setContentView, so subclasses should set their content only after
        // this onCreate returns.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        if (NetworkUtils.isConnected(getApplication())) {
            this.isNetworkConnected = true;
        } else {
            this.isNetworkConnected = false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Paired with unregisterReceiver in onPause, so connectivity changes are observed only
        // while the activity is resumed.
        registerReceiver(networkReceiver, filter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(networkReceiver);
    }

    BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // With no listener set, the broadcast is ignored and isNetworkConnected is not
            // updated.
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action) && networkListener != null) {

                if (NetworkUtils.isConnected(getApplication())) {
                    // A callback fires only on a change from the recorded state; for example,
                    // repeated connected broadcasts while already connected call nothing.
                    if (isNetworkConnected == false) {
                        isNetworkConnected = true;
                        networkListener.onNetworkConnected();
                    }
                } else {
                    if (isNetworkConnected) {
                        isNetworkConnected = false;
                        networkListener.onNetworkDisconnected();
                    }
                }
            }
        }
    };

    public interface NetworkChangeListener {

        void onNetworkDisconnected();

        void onNetworkConnected();
    }

    private NetworkChangeListener networkListener;

    protected void setOnNetworkChangeListener(
            NetworkChangeListener listener) {

        this.networkListener = listener;
    }
}
