/*
 * Holds one lazily created instance whose Retrofit builder targets a base URL chosen from the dev
 * flag in local storage at construction time. createService turns that builder into an
 * implementation of an interface such as ApiService. resetAPIService drops the instance, so the
 * next getInstance call reads the dev flag again and builds a fresh client. Only dev mode logs
 * request and response bodies.
 */
package com.solberix.sixztc.http;

import com.solberix.sixztc.base.SixZTCApplication;
import com.solberix.sixztc.common.AppConfig;
import com.solberix.sixztc.common.LocalDataHelper;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Api服务基类
 */
public class ServiceGenerator {

    /**
     * Initial value only; the constructor overwrites this static field before any builder reads
     * it.
     */
    private static String API_BASE_URL =AppConfig.serverUrl("http://203.0.113.10:8001/api/");

    private OkHttpClient client = null;
    private Retrofit.Builder builder = null;
    private static ServiceGenerator single = null;
    private ServiceGenerator(){
        // 开发模式使用测试服务器，否则使用正式服务器
        boolean isDev=LocalDataHelper.getDevStatus(SixZTCApplication.getInstance());
        // Since the field is static, each new instance rewrites the shared URL.
        if(!isDev){
            API_BASE_URL=AppConfig.serverUrl("http://api.prod-server.example/api/");
        }else{
            API_BASE_URL=AppConfig.serverUrl("http://203.0.113.10:8001/api/");
        }
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        // 请求中带有用户token，仅在开发模式下输出日志
        loggingInterceptor.setLevel(isDev ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE);
        // Connect, read and write timeouts are each 60 seconds.
        client = new OkHttpClient.Builder()
                .addInterceptor(loggingInterceptor)
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .build();

        builder = new Retrofit.Builder()
                .baseUrl(API_BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .client(client);
    }

    /**
     * 创建API接口实例对象
     * @param clazz
     * @param <S>
     * @return
     */
    public <S> S createService(Class<S> clazz){
        // Builds a new Retrofit object on every call, all sharing the same client and base URL.
        Retrofit retrofit = builder.build();
        return retrofit.create(clazz);
    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized ServiceGenerator getInstance() {
        if (single == null) {
            single = new ServiceGenerator();
        }
        return single;
    }

    /**
     * Unlike getInstance, this is not synchronized, and services created earlier keep the old base
     * URL.
     */
    public static void resetAPIService() {
        if (single != null) {
            single = null;
        }
    }
}
