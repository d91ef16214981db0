/*
 * Full video detail: the VideoListBean fields plus area, scores, favorite state, comments, share
 * data, ads and the child item list. ChildVideoBean is one playable child item.
 */
package com.brilezo.bean;

import java.util.ArrayList;

public class VideoDetailBean extends VideoListBean {
    public String area;
    public String mainCatId;
    public String notice;
    public String canPlayTips;
    public ADBean buttomSmallAd;
    public String comment;
    public String hasScore;
    public String isFavorite;
    public String playTime;
    public String score;
    public ArrayList<CommentBean> comments;
    public String shareLink;
    public String shareDesc;

    public ADBean ads;
    public String description;
    public String childId;
    public ArrayList<ChildVideoBean> childItems;
    public ArrayList<String> groupItems;

    public String shortDes;
    public ADBean topSmallAd;


    /**
     * One child entry with its own link, point cost and hasBuy string; groupLabel names its group,
     * the same kind of label GroupVideoBean carries.
     */
    public static class ChildVideoBean {
        public String id;
        public String name;
        public String link;
        public String point;
        public String hasBuy;
        public String groupLabel;//分组类型
    }
}
