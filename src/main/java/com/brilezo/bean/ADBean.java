/*
 * Ad record with id, name, type, image, link and time, all stored as strings.
 */
package com.brilezo.bean;

import java.io.Serializable;

public class ADBean implements Serializable {
    public String id;
    public String name;
    public String type;
    public String img;
    public String link;
    public String time;
}
