/*
 * Request callback that shows a BaseAPPActivity's loading indicator when a request starts and
 * hides it when the request finishes, then passes each event on to ApiCallback. It also fixes the
 * ApiCallback options: encryption on, debug mode off, and a login call for every server message.
 */
package com.brilezo.http.net;

import android.app.Activity;

import com.brilezo.base.BaseAPPActivity;
import com.brilezo.http.ApiCallback;
import com.brilezo.http.ApiRequests;
import com.lzy.okgo.request.base.Request;

public abstract class ActivityCallback<T> extends ApiCallback<T> {
    private BaseAPPActivity activity;

    public ActivityCallback() {
    }

    /**
     * Any other Activity, or null, leaves the field null, so onStart and onFinish skip the loading
     * calls.
     */
    public ActivityCallback(Activity activity) {
        if (activity instanceof BaseAPPActivity) {
            this.activity = (BaseAPPActivity) activity;
        }
    }

    @Override
    public boolean verifySign(String jsonStr, String dataStr, String sign) {
        return true;
    }

    @Override
    public boolean isEncrypted() {
        return true;
    }

    @Override
    public boolean isDebugMode() {
        return false;
    }

    @Override
    public void handleServerMessage(String messageText) {
        // The message text is ignored and login always receives null.
        ApiRequests.login(null);
    }

    @Override
    public void onStart(Request<T, ? extends Request> request) {
        if (activity != null) {
            // Exceptions from showLoading are printed and swallowed so super.onStart still runs.
            try {
                activity.showLoading();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onStart(request);
    }

    @Override
    public void onFinish() {
        if (activity != null) {
            try {
                activity.hideLoading();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onFinish();
    }
}
