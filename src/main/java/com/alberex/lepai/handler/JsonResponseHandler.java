package com.alberex.lepai.handler;

import com.alberex.lepai.exception.BaseException;
import com.alibaba.fastjson.JSON;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads a body of the form {"error": 0, "<key>": payload} into a T, as BuildHandler does for its
 * build. A missing, null or non-zero "error" fails with code -1001, error 0 without the key fails
 * with code -1, and transport and HTTP failures keep the HTTP status code. Subclasses override
 * onSuccess(T) and onFailure(BaseException), which do nothing by default.
 */
public class JsonResponseHandler<T> extends JsonHttpResponseHandler {

    private String key;
    private Class<T> type;

    public JsonResponseHandler(String encoding) {
        super(encoding);
    }

    protected JsonResponseHandler(String key, Class<T> type) {
        this("UTF-8");
        this.key = key;
        this.type = type;
    }

    public void onSuccess(T payload) {}

    public void onFailure(BaseException exception) {}

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        try {
            if (!response.has("error") || response.isNull("error") || response.getInt("error") != 0) {
                onFailure(new BaseException(-1001, new JSONException("Unexpected response " + response)));
            } else if (!response.has(key)) {
                onFailure(new BaseException(-1, new JSONException("Unexpected response " + response)));
            } else {
                String payload = response.get(key).toString();
                onSuccess(type == String.class ? type.cast(payload) : JSON.parseObject(payload, type));
            }
        } catch (JSONException e) {
            onFailure(new BaseException(-1001, e));
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
        onFailure(new BaseException(statusCode, throwable));
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        onFailure(new BaseException(statusCode, throwable));
    }
}
