/*
 * Holds the system info the server returns and caches it as JSON in ConfigPrefs under "sys_info";
 * getSys parses the stored copy on every call.
 */
package com.brilezo.bean;

import com.brilezo.http.net.ConfigPrefs;
import com.google.gson.Gson;

public class SysInfoBean {
    public String version;
    public String description;
    public String url;
    public String canUse;
    public String colseMessage;
    public SessionBean token;
    public String shareLink;

    public String startImgVersion;//启动页图片版本号

    public String tipsTitle;
    public String tipsContent;

    /**
     * Always returns true. A failed serialization stores an empty string.
     */
    public static boolean setSys(SysInfoBean sysInfoBean) {
        ConfigPrefs.getPrefs().put("sys_info", SysInfoBean.toJson(sysInfoBean));
        return true;
    }

    public static SysInfoBean getSys() {
        SysInfoBean sysInfoBean = fromJson(ConfigPrefs.getPrefs().getString("sys_info"));
        return sysInfoBean;
    }

    /**
     * Unlike SessionBean and UserBean, this returns null on a parse error. Gson also returns null
     * for null or empty input, so callers of getSys must check for null.
     */
    public static SysInfoBean fromJson(String json) {
        SysInfoBean sysInfoBean = null;
        try {
            sysInfoBean = new Gson().fromJson(json, SysInfoBean.class);
        } catch (Exception e) {
        }
        return sysInfoBean;
    }

    public static String toJson(SysInfoBean sysInfo) {
        String json = "";
        try {
            json = new Gson().toJson(sysInfo);
        } catch (Exception e) {
        }
        return json;
    }
}
