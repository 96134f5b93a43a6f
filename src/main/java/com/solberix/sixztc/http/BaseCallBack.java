/*
 * Turns Retrofit callbacks for ZTCHttpResponseInfo bodies into two hooks: onSuccess with the
 * body's code and payload, and onFailed with a code and message. Subclasses must implement
 * onSuccess, while onFailed does nothing unless overridden.
 */
package com.solberix.sixztc.http;

import com.solberix.sixztc.entity.ZTCHttpResponseInfo;

import java.net.ConnectException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

public abstract class BaseCallBack<T> implements Callback<ZTCHttpResponseInfo<T>>{

    @Override
    public void onResponse(Call<ZTCHttpResponseInfo<T>> call, Response<ZTCHttpResponseInfo<T>> response) {
        ZTCHttpResponseInfo<T> info = response.body();
        if (response.isSuccessful() && info != null) {
            // A 2xx reply whose body code is 404 still counts as a failure and is reported with
            // the HTTP reason phrase.
            if (info.getCode() != 404) {
                onSuccess(info.getCode(), info.getInfo());
            } else {
                onFailed(info.getCode(), response.message());
            }
        } else {
            // A non-2xx status or an empty body passes on the HTTP status code.
            onFailed(response.code(), response.message());
        }
    }

    @Override
    public void onFailure(Call<ZTCHttpResponseInfo<T>> call, Throwable e) {
        // Transport errors map to codes: a connection failure gives 403, an HttpException keeps
        // its own code, anything else gives 405.
        if (e instanceof ConnectException) {
            onFailed(403, e.getMessage());
        } else if (e instanceof HttpException){
            HttpException httpException = (HttpException) e;
            onFailed(httpException.code(), httpException.message());
        }else {
            onFailed(405, e.getMessage());
        }
    }

    protected abstract void onSuccess(int code, T result);

    protected void onFailed(int code, String msg) {

    }
}
