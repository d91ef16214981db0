// Stand-in for React Native's ReactActivity (React Native is the JavaScript host, not runnable on
// the JVM): on create it starts the application's ReactNativeHost with itself as the current
// activity. It renders nothing of the JavaScript app.
package com.facebook.react;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.facebook.react.bridge.ReactApplicationContext;

public abstract class ReactActivity extends AppCompatActivity {

    private ReactApplicationContext mReactContext;

    protected String getMainComponentName() {
        return null;
    }

    protected ReactNativeHost getReactNativeHost() {
        return ((ReactApplication) getApplication()).getReactNativeHost();
    }

    public ReactApplicationContext getReactContext() {
        return mReactContext;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity becomes current as soon as it is created; React Native makes it current
        // only when the host resumes.
        mReactContext = getReactNativeHost().attach(this);
    }

    @Override
    protected void onDestroy() {
        if (mReactContext.getCurrentActivity() == this) {
            mReactContext.setCurrentActivity(null);
        }
        super.onDestroy();
    }
}
