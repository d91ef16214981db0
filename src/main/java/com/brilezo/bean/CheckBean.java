/*
 * Holds three server string fields: totalPoint, hasBuy and tips.
 */
package com.brilezo.bean;

public class CheckBean {
    public String totalPoint;
    public String hasBuy;
    public String tips;
}
