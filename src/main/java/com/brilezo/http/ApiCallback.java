/*
 * Turns OkGo responses into ResponseDataBean results and routes errors to the subclass hooks.
 * convertResponse reads the JSON envelope, checks its sign, decrypts the data and deserializes it
 * with the full generic type the subclass declares. OkGo then calls onSuccess or onError, which
 * hand off to handleSuccess, handleFailure or handleServerMessage. isDebugMode decides whether
 * exceptions from those hooks propagate or are caught, and whether system error text reaches the
 * user.
 */
package com.brilezo.http;

import android.text.TextUtils;

import com.brilezo.R;
import com.brilezo.http.net.CryptoUtils;
import com.brilezo.utils.Logger;
import com.brilezo.utils.StringUtils;
import com.lzy.okgo.callback.AbsCallback;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class ApiCallback<T> extends AbsCallback<T> {

    @Override
    public T convertResponse(Response response) throws AuthorizationErrorException, JSONException, IOException {
        // Reads the type argument the concrete subclass gave its superclass. For example, new
        // ActivityCallback<ResponseDataBean<SessionBean>>(){} yields source
        // ResponseDataBean<SessionBean>, rawType ResponseDataBean and type SessionBean. A target
        // with no type argument of its own fails the check below.
        Type genType = getClass().getGenericSuperclass();
        Type type = ((ParameterizedType) genType).getActualTypeArguments()[0];
        if (!(type instanceof ParameterizedType)) {
            throw new IllegalStateException(StringUtils.getStringRes(R.string.error_no_type));
        }
        String bodyJson = null;
        Type source = type;
        ///获取最终类型的class
        Type rawType = ((ParameterizedType) type).getRawType();
        //获取实际类型的class
        type = ((ParameterizedType) type).getActualTypeArguments()[0];

        // A response body can be read only once, so this one string serves both parsing and sign
        // checking.
        bodyJson = response.body().string();
        Logger.log("jsonsn--response->", bodyJson);
        JSONObject jsonObject = new JSONObject(bodyJson);
        String statusCode = jsonObject.getString("status");

        switch (statusCode) {
            case "y": {
                String dataJson = jsonObject.getString("data");
                // The sign argument is null; the subclass checks the raw body and the data string
                // as received, before decryption.
                boolean isVerifySign = verifySign(bodyJson, dataJson, null);
                if (!isVerifySign) {
                    response.close();
                    throw new AuthorizationErrorException(AuthorizationErrorException.CODE_SIGN_ERROR, AuthorizationErrorException.SIGN_ERROR_MSG);
                }
                // Void targets and empty data skip decoding and go to the no-data branch.
                if (type != Void.class && !TextUtils.isEmpty(dataJson)) {
                    // When data must be decoded, only ResponseDataBean is accepted as the outer
                    // type.
                    if (rawType != ResponseDataBean.class) {
                        response.close();
                        throw new IllegalStateException(AuthorizationErrorException.TYPE_ERROR_MSG);//返回类型统一为ResponseDataBean
                    }
                    dataJson = decryptData(dataJson);
                    Logger.log("decryptData-->", dataJson);
                    ResponseDataBean result;
                    // For a String target, the decrypted text goes back into the envelope as a
                    // plain JSON string value.
                    if (type == String.class) { //实际类型为String，直接返回String
                        jsonObject.put("data", dataJson);//解密后
                        result = JsonHelper.fromJson(jsonObject.toString(), source);
                    } else {
                        // Otherwise the decrypted text replaces data as a parsed object, or
                        // failing that as an array, so Gson can map it to the declared type.
                        boolean notJsonObject = false;
                        try {
                            JSONObject json = new JSONObject(dataJson);
                            jsonObject.put("data", json);
                        } catch (JSONException e) {
                            notJsonObject = true;
                        }
                        if (notJsonObject) {
                            try {
                                JSONArray array = new JSONArray(dataJson);
                                jsonObject.put("data", array);
                            } catch (JSONException e) {
                            }
                        }
                        // Deserializing with source rather than a Class keeps the generic
                        // argument, so result.data comes out typed.
                        result = JsonHelper.fromJson(jsonObject.toString(), source);
                    }
                    response.close();
                    return (T) result;
                } else {
                    // Only status is read here; the ResponseDataBean returned has null data, sign
                    // and date.
                    ResponseNoDataBean noDataResult = JsonHelper.fromJson(jsonObject.toString(), ResponseNoDataBean.class);
                    response.close();
                    return (T) noDataResult.toResponseDataBean();
                }
            }
            // A server failure: errorCode and error become an AuthorizationErrorException, which
            // reaches onError through response.getException.
            case "n":
                int errorCode = jsonObject.getInt("errorCode");
                String errcMsg = jsonObject.getString("error");
                response.close();
                throw  new AuthorizationErrorException(errorCode,errcMsg);
            // Any status other than "y" or "n" is rejected.
            default:
                response.close();
                throw new IllegalStateException(AuthorizationErrorException.STATUS_ERROR_MSG);
        }
    }

    public ApiCallback() {
    }

    /**
     * Maps each failure to one hook. A null response gives CODE_RESPONSE_NULL, and code 2000 goes
     * to handleServerMessage. Codes above 2000 pass the server text to handleFailure. Codes below
     * 2000, which include the negative local codes such as CODE_SIGN_ERROR (-4), show the real
     * text only in debug mode and the common message otherwise. Any other exception, or one thrown
     * while mapping, becomes CODE_UNKNOWN.
     */
    @Override
    public void onError(com.lzy.okgo.model.Response<T> response) {
        super.onError(response);
        if (response == null) {
            dispatchError(AuthorizationErrorException.CODE_RESPONSE_NULL, AuthorizationErrorException.COMMON_ERROR_MSG);
        } else {
            Throwable exception = response.getException();
            try {
                if (exception instanceof AuthorizationErrorException) {
                    int errorCode = ((AuthorizationErrorException) exception).getErrorCode();
                    String errorMessge = ((AuthorizationErrorException) exception).getErrorMessge();
                    if (errorCode < 2000) {  //sysError
                        if (isDebugMode()) {
                            dispatchError(errorCode, errorMessge);
                        } else {
                            dispatchError(errorCode, AuthorizationErrorException.COMMON_ERROR_MSG);
                        }
                    } else if (errorCode > 2000) {
                        dispatchError(errorCode, errorMessge);
                    } else if (errorCode == 2000) {
                        handleServerMessage(errorMessge);
                    }
                } else {
                    dispatchError(AuthorizationErrorException.CODE_UNKNOWN, AuthorizationErrorException.COMMON_ERROR_MSG);
                }
            } catch (Exception e) {
                dispatchError(AuthorizationErrorException.CODE_UNKNOWN, AuthorizationErrorException.COMMON_ERROR_MSG);
            }
        }
    }

    /**
     * In debug mode an exception from handleSuccess propagates; otherwise it is caught and
     * reported through dispatchError with CODE_USER_UNKNOWN.
     */
    @Override
    public void onSuccess(com.lzy.okgo.model.Response<T> response) {
        T body = response.body();
        if (isDebugMode()) {
            handleSuccess(body);
        } else {
            try {
                handleSuccess(body);
            } catch (Exception e) {
                dispatchError(AuthorizationErrorException.CODE_USER_UNKNOWN, AuthorizationErrorException.COMMON_ERROR_MSG);
            }

        }

    }

    /**
     * Same debug split for handleFailure: outside debug mode its exceptions are printed and
     * swallowed.
     */
    public void dispatchError(int code, String errorMsg) {
        if (isDebugMode()) {
            handleFailure(code, errorMsg);
        } else {
            try {
                handleFailure(code, errorMsg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Guards super.onFinish the same way.
     */
    @Override
    public void onFinish() {
        if (isDebugMode()) {
            super.onFinish();
        } else {
            try {
                super.onFinish();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Controls both whether error text is shown in onError and whether exceptions from the hooks
     * are caught.
     */
    public abstract boolean isDebugMode();

    public abstract boolean isEncrypted();

    /**
     * Called from convertResponse with the raw body, the data field before decryption and a null
     * sign; returning false aborts with CODE_SIGN_ERROR.
     */
    public abstract boolean verifySign(String jsonStr, String dataStr, String sign);

    /**
     * Receives the message of errors whose code is exactly 2000.
     */
    public abstract void handleServerMessage(String message);

    public abstract void handleFailure(int code, String errorMsg);

    public abstract void handleSuccess(T body);

    /**
     * When isEncrypted is true, hex-decodes and decrypts with CryptoUtils' shared key and iv;
     * otherwise returns the text unchanged.
     */
    private String decryptData(String data) {
        if (isEncrypted()) {
            return CryptoUtils.decryptFromHex(data, CryptoUtils.key, CryptoUtils.iv);
        } else {
            return data;
        }
    }
}
