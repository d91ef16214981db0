/*
 * Caches the user profile as JSON in ConfigPrefs under "user_info" and tells listeners when it
 * changes. setUserInfo stores the profile, then posts the same object on the default EventBus with
 * the tag "event_refresh_user_info". getCurrentUserInfo re-parses the stored text on each call,
 * and no expiry applies, unlike SessionBean. Every field, counts and days included, is kept as a
 * string.
 */
package com.brilezo.bean;

import com.brilezo.http.net.ConfigPrefs;
import com.brilezo.utils.StringUtils;
import com.google.gson.Gson;

import org.simple.eventbus.EventBus;

public class UserBean {
    public String userId;
    public String username;
    public String shareCode;
    public String parentShareCode;
    public String phone;
    public String safePassword;
    public String freeVip;
    public String vipId;
    public String vipTime;
    public String vipSurplusDays;
    public String downloadNum;
    public String maxDownloadNum;
    public String taskNum;
    public String taskTotalNum;
    public String shareImg1;
    public String shareQrcode;
    public String userQrcode;
    public String commissionRate;
    public String commissionLink;
    public String serviceLink;
    public String friendLink;
    public String shareLink;
    public String shareDesc;
    public String shareTips;
    public String shareNum;
    public String maxPlayNum;
    public String playNum;
    public String cannotBindNotice;
    public String balance;

    public static boolean setUserInfo(UserBean userBean) {
        // A null bean or a blank/zero userId is rejected before anything is stored or posted.
        if (userBean != null && !StringUtils.isBlankOrZero(userBean.userId)) {
            ConfigPrefs.getPrefs().put("user_info", UserBean.toJson(userBean));
            EventBus.getDefault().post(userBean, "event_refresh_user_info");
            return true;
        }
        return false;
    }

    public static UserBean getCurrentUserInfo() {
        UserBean userInfo = fromJson(ConfigPrefs.getPrefs().getString("user_info"));
        if (userInfo != null && !StringUtils.isBlankOrZero(userInfo.userId)) {
            return userInfo;
        }
        return null;
    }

    public static UserBean fromJson(String userInfo) {
        // On a parse exception this empty instance is returned, and getCurrentUserInfo then
        // filters it through the userId check.
        UserBean userBean = new UserBean();
        try {
            userBean = new Gson().fromJson(userInfo, UserBean.class);
        } catch (Exception e) {
        }
        return userBean;
    }

    public static String toJson(UserBean userBean) {
        String userInfo = "";
        try {
            userInfo = new Gson().toJson(userBean);
        } catch (Exception e) {
        }
        return userInfo;
    }
}
