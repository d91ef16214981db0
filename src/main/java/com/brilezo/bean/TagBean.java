/*
 * Serializable tag with an id, a name and an isHot string flag.
 */
package com.brilezo.bean;

import java.io.Serializable;

public class TagBean implements Serializable{
    public String id;
    public String name;
    public String isHot;
}
