/*
 * A VideoListBean with an extra list of TagBean tags.
 */
package com.brilezo.bean;

import java.util.ArrayList;

public class GuessVideoBean extends VideoListBean{
    public ArrayList<TagBean> tags;
}
