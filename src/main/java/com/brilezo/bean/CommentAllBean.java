/*
 * One set of comments: the CommentBean items plus the total count as text.
 */
package com.brilezo.bean;

import java.util.ArrayList;

public class CommentAllBean {
    public ArrayList<CommentBean> items;
    public String total;
}
