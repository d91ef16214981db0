/*
 * Pairs a group label with its list of VideoDetailBean.ChildVideoBean entries.
 */
package com.brilezo.bean;

import java.util.ArrayList;

public class GroupVideoBean {
    public String groupLabel;
    public ArrayList<VideoDetailBean.ChildVideoBean> childVideos;
}
