/*
 * Fire-and-forget API calls built on RequestHelper.postWithToken. Each is handled by an anonymous
 * ActivityCallback whose type argument tells ApiCallback how to decode the reply. Login chains
 * into fetchUserInfo, and results are either stored in SessionBean and UserBean or announced on
 * the EventBus. Every failure handler is empty, so errors never reach callers.
 */
package com.brilezo.http;

import com.brilezo.bean.SessionBean;
import com.brilezo.bean.UserBean;
import com.brilezo.http.net.ActivityCallback;
import com.brilezo.http.net.RequestHelper;
import com.brilezo.utils.DeviceUtils;
import com.brilezo.utils.Logger;
import com.brilezo.utils.event.RefreshMineHistoryEvent;

import java.util.HashMap;

import org.simple.eventbus.EventBus;

public class ApiRequests {
    /**
     * Sends only the device id. The optional callback fires once the session is saved and the
     * user-info request is sent, not once that request completes.
     */
    public static void login(LoginCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("deviceId", DeviceUtils.getDeviceId());

        RequestHelper.postWithToken("user/login", params).execute(new ActivityCallback<ResponseDataBean<SessionBean>>() {

            @Override
            public void handleSuccess(ResponseDataBean<SessionBean> bean) {
                // The session is saved first so it is already stored when the follow-up request is
                // built.
                SessionBean.setCurrentUser(bean.data);
                fetchUserInfo();
                if (callback != null) {
                    callback.onLogin();
                }
            }

            @Override
            public void handleFailure(int code, String desc) {
            }
        });
    }

    /**
     * On success, UserBean.setUserInfo stores the profile and posts the refresh event; a reply
     * without a usable userId is dropped there.
     */
    public static void fetchUserInfo() {
        HashMap<String, String> params = new HashMap<>();
        RequestHelper.postWithToken("user/info", params).execute(new ActivityCallback<ResponseDataBean<UserBean>>() {
            @Override
            public void handleSuccess(ResponseDataBean<UserBean> bean) {
                UserBean.setUserInfo(bean.data);
            }

            @Override
            public void handleFailure(int code, String desc) {

            }
        });
    }

    /**
     * Records an ad event by id and device id; the reply is ignored.
     */
    public static void logAd(String id) {
        HashMap<String, String> params = new HashMap<>();
        params.put("id", id);
        params.put("deviceId", DeviceUtils.getDeviceId());
        RequestHelper.postWithToken("app/adlog", params).execute(new ActivityCallback<ResponseDataBean<String>>() {
            @Override
            public void handleSuccess(ResponseDataBean<String> bean) {
            }

            @Override
            public void handleFailure(int code, String desc) {
            }
        });
    }

    /**
     * Sends the play position and item details as one history entry, with every argument placed
     * as-is into the form params.
     */
    public static void saveHistory(String videoId, String playTime, String childId,
                                   String videoName, String videoImg, String childName, String manCatId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("videoId", videoId);
        params.put("playTime", playTime);
        params.put("childId", childId);
        params.put("name", videoName);
        params.put("img", videoImg);
        params.put("childName", childName);
        params.put("manCatId", manCatId);

        RequestHelper.postWithToken("video/dohistory", params).execute(new ActivityCallback<ResponseDataBean<String>>() {
            @Override
            public void handleSuccess(ResponseDataBean<String> bean) {
                // Only a successful save triggers the mine-history refresh event.
                EventBus.getDefault().post(new RefreshMineHistoryEvent(), "event_refresh_mine_history");
                Logger.log("video歷史記錄添加成功");
            }

            @Override
            public void handleFailure(int code, String desc) {
            }
        });

    }


    /**
     * 完成任务
     */
    public static void doTask(String code) {
        // Reports a task by its code; both the result and any errors are ignored.
        HashMap<String, String> params = new HashMap<>();
        params.put("code", code);
        RequestHelper.postWithToken("app/dotask", params).execute(new ActivityCallback<ResponseDataBean<String>>() {
            @Override
            public void handleSuccess(ResponseDataBean<String> bean) {

            }

            @Override
            public void handleFailure(int code, String desc) {

            }
        });
    }

    /**
     * Called once by login after a successful reply.
     */
    public interface LoginCallback {
        void onLogin();
    }
}
