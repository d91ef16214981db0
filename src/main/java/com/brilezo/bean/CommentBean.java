/*
 * A single comment with author name, avatar, text and time, all strings.
 */
package com.brilezo.bean;

public class CommentBean {
    public String id;
    public String username;
    public String content;
    public String time;
    public String headico;
}
