/*
 * Reads only status from a reply; toResponseDataBean wraps it in a ResponseDataBean with data,
 * sign and date left null.
 */
package com.brilezo.http;

import java.io.Serializable;

public class ResponseNoDataBean implements Serializable {

    public String status;

    public ResponseDataBean toResponseDataBean() {
        ResponseDataBean responseDataBean = new ResponseDataBean();
        responseDataBean.status = this.status;
        return responseDataBean;
    }
}
