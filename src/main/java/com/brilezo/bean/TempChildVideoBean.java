/*
 * Bundles the grouped child videos with the current child video and its position.
 */
package com.brilezo.bean;

import java.util.ArrayList;

public class TempChildVideoBean {
    public ArrayList<GroupVideoBean> groups;
    public VideoDetailBean.ChildVideoBean curChildVideo;
    public int position;
}
