/*
 * Base for a single POST call. A subclass supplies the URL and result type, and callers add
 * parameters. start then serializes the parameters to JSON, puts the request on the shared Volley
 * queue, and routes the parsed reply or network failure to the RequestCallback. The instance
 * itself is both the response and the error listener of the request it builds. Parameters must be
 * put before start, because the body is built when start calls getRequest.
 */
package com.eldevik.library.sdk.http.sync;

import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.eldevik.library.sdk.app.AppHolder;
import com.eldevik.library.sdk.http.CommonResult;
import com.eldevik.library.sdk.http.HttpConst;
import com.eldevik.library.sdk.http.RequestCallback;
import com.eldevik.library.sdk.http.request.AppCookieRequest;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * <p>
 * 实际网络请求，自定义结果类型
 * </p>
 * 
 * @param <T>
 *            自定义结果类型
 */
public abstract class CustomResultSync<T extends CommonResult> implements
        AppSyncInterface<T> {

    /**
     * 接口回调
     */
    protected RequestCallback<T> mCallback;

    /**
     * http parameters
     */
    private Map<String, Object> mParamMap = new HashMap<String, Object>();

    /**
     * 开始网络请求 presenter -> volley
     *
     */
    @Override
    public void start(RequestCallback<T> callback) {
        // Throws before the callback is stored or anything is queued, so an empty URL never
        // reaches the queue.
        if (TextUtils.isEmpty(getHttpUrl())) {
            throw new IllegalArgumentException("http url empty...");
        }
        
        mCallback = callback;
        
        AppHolder.getInstance().getRequestQueue().add(getRequest());
    }

    /**
     * get T class type
     */
    public abstract Type getResultType();

    /**
     * volley -> caller
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        // The Volley error detail is dropped: callers always get VolleyError (-2) and a fixed
        // message. With no callback, the failure is ignored.
        if (mCallback != null) {
            mCallback.onErrorResponse(HttpConst.VolleyError, "连接失败，请检查网络");
        }
    }

    /**
     * Presenter -> caller
     */
    @Override
    public void onResponse(T t) {
        // json 解析错误
        if (t == null) {
            if (mCallback != null) {
                mCallback.onErrorResponse(HttpConst.JsonException, "JSON解析错误");
            }
        } else {
            // A reply that parsed but is not a success passes on its errno and the HttpConst text
            // for it. An errno with no text gives an empty message.
            if (t.isSuccess()) {
                if (mCallback != null) {
                    mCallback.onSuccessResponse(t);
                }
            } else {
                if (mCallback != null) {
                    mCallback.onErrorResponse(t.errno,
                            HttpConst.getCodeInfo(t.errno));
                }
            }
        }

    }

    /**
     * volley request, presenter -> volley
     */
    @Override
    public AppCookieRequest getRequest() {
        String postMethodBody = null;
        // With no params the body stays null. Otherwise the whole map becomes one JSON object,
        // e.g. {"id":5}.
        if (mParamMap.size() > 0) {
            Gson gson = getParamGson();
            postMethodBody = gson.toJson(mParamMap);
        }

        return new AppCookieRequest(Request.Method.POST, getHttpUrl(),
                getResultType(), postMethodBody,
                this, this);
    }

    /**
     * <p>
     * 默认序列化全部参数；isExcludeFieldsWithoutExposeAnnotation 返回 true 时
     * 只序列化带 Expose 注解的字段
     *
     */
    public Gson getParamGson() {
        return isExcludeFieldsWithoutExposeAnnotation() ? new GsonBuilder()
                .excludeFieldsWithoutExposeAnnotation().create() : new Gson();
    }

    public boolean isExcludeFieldsWithoutExposeAnnotation() {
        return false;
    }

    @Override
    public void putParam(String key, Object object) {
        if (object != null) {
            // Null values are skipped, and a repeated key overwrites the earlier value.
            mParamMap.put(key, object);
        }
    }

    @Override
    public void putAllParam(Map<String, Object> objects) {
        if (objects != null && objects.size() > 0) {
            mParamMap.putAll(objects);
        }
    }

}
