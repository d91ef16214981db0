/*
 * Id-and-name pair made of two string fields.
 */
package com.brilezo.bean;

public class FeedbackBean {
    public String id;
    public String name;
}
