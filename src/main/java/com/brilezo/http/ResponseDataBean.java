/*
 * Reply envelope holding status, sign, date and the decoded payload typed as T.
 */
package com.brilezo.http;

import java.io.Serializable;

public class ResponseDataBean<T> implements Serializable {


    /**
     * status            y/n
     * data
     * sign
     * date
     */
    public String status;
    public T data;
    public String sign;
    public String date;
}
