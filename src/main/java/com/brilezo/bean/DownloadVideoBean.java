/*
 * Serializable download entry that ties a record id to a video and its link, with display fields
 * and a client-only selection flag.
 */
package com.brilezo.bean;

import java.io.Serializable;

public class DownloadVideoBean implements Serializable {
    public String id;
    public String videoId;
    public String videoLink;

    public String img;
    public String duration;

    public String name;

    public boolean isSelected;
}
