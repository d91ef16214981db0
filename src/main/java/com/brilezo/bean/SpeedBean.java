/*
 * Playback speed options, each a display label and a float rate multiplier; getSpeedMenu builds a
 * new list on every call.
 */
package com.brilezo.bean;

import java.util.ArrayList;
import java.util.List;

public class SpeedBean {
    public static final float code_10 = 1.0f;
    public static final float code_08 = 0.8f;
    public static final float code_15 = 1.5f;
    public static final float code_20 = 2.0f;

    public String name;
    public float code;

    public SpeedBean() {
    }

    public SpeedBean(String name, float code) {
        this.name = name;
        this.code = code;
    }

    /**
     * Ordered from fastest to slowest: 2.0, 1.5, 1.0 (labelled as the default), then 0.8.
     */
    public static List<SpeedBean> getSpeedMenu() {
        List<SpeedBean> list = new ArrayList<>();
        list.add(new SpeedBean("2.0倍", code_20));
        list.add(new SpeedBean("1.5倍", code_15));
        list.add(new SpeedBean("1.0倍(默认)", code_10));
        list.add(new SpeedBean("0.8倍", code_08));
        return list;
    }
}
