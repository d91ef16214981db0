/*
 * Serializable video summary that VideoDetailBean and GuessVideoBean extend; every field,
 * including the click count and the favorite flag, is a string.
 */
package com.brilezo.bean;

import java.io.Serializable;

public class VideoListBean implements Serializable {
    public String id;
    public String name;
    public String img;
    public String tips;
    public String actor;
    public String director;
    public String year;
    public String click;
    public String duration;
    public String link;
    public String type;
    public String favorite;//是否收藏
}
