/*
 * Turns JSON replies into either a parsed Build or a BaseException, delivered through two hooks
 * that subclasses override. A successful HTTP reply is checked inside a runnable, which a new
 * thread passes to postRunnable from JsonResponseHandler. An "error" field equal to 0 plus a
 * "build" object yields onSuccess(Build); anything else yields onFailure. Both HTTP failure
 * callbacks wrap the status code and throwable unchanged.
 */
package com.alberex.lepai.handler;

import com.alibaba.fastjson.JSON;
import com.alberex.lepai.entity.Build;
import com.alberex.lepai.exception.BaseException;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class BuildHandler extends JsonResponseHandler {

    public BuildHandler() {
        this("UTF-8");
    }

    public BuildHandler(String encoding) {
        super(encoding);
    }

    /**
     * Empty by default; subclasses override this and onFailure(BaseException) to receive results.
     */
    public void onSuccess(Build build) {}

    public void onFailure(BaseException exception) {}

    @Override
    public void onSuccess(int statusCode, Header[] headers, final JSONObject response) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Example: {"error":0,"build":{...}} parses "build" with fastjson into
                            // a Build, while {"error":0} with no "build" gives code -1.
                            // {"error":2}, a null or absent "error", or a non-integer "error"
                            // (thrown by getInt and caught below) all give -1001.
                            if (response.has("error") &&
                                    !response.isNull("error")) {
                                int error = response.getInt("error");
                                if (error == 0) {
                                    if (response.has("build"))
                                        onSuccess(JSON.parseObject(response.getJSONObject("build").toString(), Build.class));
                                    else {
                                        onFailure(new BaseException(-1,
                                                new JSONException("Unexpected response " + response)));
                                    }
                                } else {
                                    onFailure(new BaseException(-1001,
                                            new JSONException("Unexpected response " + response)));
                                }
                            } else {
                                onFailure(new BaseException(-1001,
                                        new JSONException("Unexpected response " + response)));
                            }
                        } catch (JSONException e) {
                            onFailure(new BaseException(-1001, e));
                            e.printStackTrace();
                        }
                    }
                });
            }
        }).start();
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
        // statusCode becomes the BaseException code, so HTTP failures carry the HTTP status while
        // reply-checking failures use the negative codes above.
        onFailure(new BaseException(statusCode, throwable));
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        onFailure(new BaseException(statusCode, throwable));
    }
}
