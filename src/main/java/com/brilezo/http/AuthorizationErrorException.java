/*
 * Carries an int code and a message from a failed API reply. The negative constants mark
 * client-side failures, and ApiCallback.onError sorts all other codes around 2000.
 */
package com.brilezo.http;

import com.brilezo.R;
import com.brilezo.utils.StringUtils;

public class AuthorizationErrorException extends Exception {
    public static final int CODE_USER_UNKNOWN = -1;
    public static final int CODE_UNKNOWN = -2;
    public static final int CODE_RESPONSE_NULL = -3;
    public static final int CODE_SIGN_ERROR = -4;

    /**
     * Resolved from string resources once, when the class is first loaded.
     */
    public static final String SIGN_ERROR_MSG = StringUtils.getStringRes(R.string.error_sign);
    public static final String COMMON_ERROR_MSG = StringUtils.getStringRes(R.string.error_generate);
    public static final String STATUS_ERROR_MSG = StringUtils.getStringRes(R.string.error_status);
    public static final String TYPE_ERROR_MSG = StringUtils.getStringRes(R.string.error_type);

    private int errorCode;
    private String errorMessge;

    public AuthorizationErrorException(int errorCode, String errorMessge) {
        // No message is passed to Exception, so getMessage returns null; read getErrorMessge
        // instead.
        super();
        this.errorCode = errorCode;
        this.errorMessge = errorMessge;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessge() {
        return errorMessge;
    }
}
