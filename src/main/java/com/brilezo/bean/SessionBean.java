/*
 * Stores the login session as JSON in ConfigPrefs under "current_user" and reads it back with an
 * expiry check. Both setters stamp loginAt with the current time before saving. getCurrentUser,
 * isUserLogin and getToken re-parse the stored text on each call, so no session is held in memory.
 * getToken skips the userId and expiry checks, so it can return a token that getCurrentUser
 * already treats as expired.
 */
package com.brilezo.bean;

import com.brilezo.http.net.ConfigPrefs;
import com.brilezo.utils.StringUtils;
import com.google.gson.Gson;

public class SessionBean {

    /**
     * userId
     * username
     * accessToken
     * expiresIn	超时时间(s)
     */

    public String accessToken;
    /**
     * Lifetime in seconds, measured from loginAt.
     */
    public int expiresIn;
    public String userId;
    public String username;
    /**
     * Epoch milliseconds, written by both setCurrentUser overloads just before saving.
     */
    public Long loginAt;

    public static boolean isUserLogin() {
        return getCurrentUser() != null;
    }

    /**
     * Saved only when the text parses and its userId is neither blank nor zero; the expiry clock
     * starts now.
     */
    public static boolean setCurrentUser(String object) {
        SessionBean user = SessionBean.fromJson(object);
        if (user != null && !StringUtils.isBlankOrZero(user.userId)) {
            user.loginAt = System.currentTimeMillis();
            ConfigPrefs.getPrefs().put("current_user", SessionBean.toJson(user));
            return true;
        }
        return false;
    }

    /**
     * Unlike the string overload, this saves without checking userId, and it writes loginAt into
     * the caller's own object.
     */
    public static boolean setCurrentUser(SessionBean user) {
        if (user != null) {
            user.loginAt = System.currentTimeMillis();
            ConfigPrefs.getPrefs().put("current_user", SessionBean.toJson(user));
            return true;
        }
        return false;
    }

    public static SessionBean getCurrentUser() {
        SessionBean user = fromJson(ConfigPrefs.getPrefs().getString("current_user"));
        if (user != null && !StringUtils.isBlankOrZero(user.userId)) {
            // Integer division drops the leftover milliseconds. With expiresIn 7200, a login
            // 7,200,999 ms ago gives 7200 and still passes; 7,201,000 ms gives 7201 and returns
            // null.
            if ((System.currentTimeMillis() - user.loginAt) / 1000 <= user.expiresIn) {
                return user;
            }
        }
        return null;
    }

    public static String getToken() {
        SessionBean user = fromJson(ConfigPrefs.getPrefs().getString("current_user"));
        if (user != null) {
            return user.accessToken;
        }
        return "";
    }

    public static void loginOut() {
        ConfigPrefs.getPrefs().remove("current_user");
    }

    /**
     * If Gson throws, the assignment never happens and an empty SessionBean comes back instead of
     * null.
     */
    public static SessionBean fromJson(String currentUser) {
        SessionBean user = new SessionBean();
        try {
            user = new Gson().fromJson(currentUser, SessionBean.class);
        } catch (Exception e) {
        }
        return user;
    }

    public static String toJson(SessionBean sessionBean) {
        String currentUser = "";
        try {
            currentUser = new Gson().toJson(sessionBean);
        } catch (Exception e) {
        }
        return currentUser;
    }
}
