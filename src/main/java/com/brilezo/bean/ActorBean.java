/*
 * Serializable actor record: server fields as strings, plus a client-side selection flag and a
 * pinyin initial.
 */
package com.brilezo.bean;

import java.io.Serializable;

public class ActorBean implements Serializable {
    public String id;
    public String name;
    public String img;
    public String actorId;
    public String favorite;

    public boolean isSelected;
    public String initial;//拼音首字母
}
