package com.solberix.sixztc.http;

import com.google.gson.JsonObject;
import com.solberix.sixztc.entity.AccountBasicInfo;
import com.solberix.sixztc.entity.GamePairEntity;
import com.solberix.sixztc.entity.HomeDataEntity;
import com.solberix.sixztc.entity.RankInfo;
import com.solberix.sixztc.entity.UserInfo;
import com.solberix.sixztc.entity.UserRank;
import com.solberix.sixztc.entity.UserTokenInfo;
import com.solberix.sixztc.entity.ZTCHttpResponseInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

/**
 * API服务接口 Token 是重要的权限字段，请注意保护用户token
 */
public interface ApiService {
    /**
     * 登出
     * @param token string
     * @return
     */
    @GET("Account/Logout")
    Call<ZTCHttpResponseInfo<Map<String, String>>> loginOut(@Query("token") String token);

    /**
     * 根据微信code获取token接口（用户微信登录时用）
     * @param wxcode wxcode
     * @return
     */
    @GET("Account/GetToken")
    Call<ZTCHttpResponseInfo<UserTokenInfo>> getToken(@Query("wxcode") String wxcode);

    /**
     * 根据智岛用户信息用户获取token
     * @param uuid uuid
     * @param username username
     * @param headurl headurl
     * @return
     */
    @GET("Account/GetTokenZD")
    Call<ZTCHttpResponseInfo<UserTokenInfo>> getTokenFromZD(@Query("uuid") String uuid, @Query("username") String username,@Query("headurl") String headurl);

    /**
     * 用户登录
     * @param json josn
     * @return
     */
    @POST("Account/Login")
    Call<ZTCHttpResponseInfo<Map<String, String>>> login(@Query("token") String token,@Body RequestBody json);

    /**
     * 获取用户详细信息 （获取自己的，包括关键信；获取他人的，会屏蔽关键信息）
     * @param token string
     * @return
     */
    @GET("User/GetDetail")
    Call<ZTCHttpResponseInfo<UserInfo>> getUserInfo(@Query("token") String token);

    /**
     * 更新用户基本信息
     * @param token string
     * @param json json
     * @return
     */
    @POST("User/UpdateDetail")
    Call<ZTCHttpResponseInfo<JsonObject>> updateUserInfo(@Query("token") String token, @Body RequestBody json);

    /**
     * 客户端版本检测
     * @param oscode
     * @return
     */
    @GET("Version/GetVersionInfo")
    Call<ZTCHttpResponseInfo<JsonObject>> checkUpdate(@Query("oscode") String oscode);

    /**
     * 协议条款
     * @param token token
     * @return
     */
    @GET("Account/Agreement")
    Call<ZTCHttpResponseInfo<JsonObject>> agreement(@Query("token") String token);

    /**
     * 根据游戏code获取游戏级别
     * @param token token
     * @param gamecode gamecode
     * @return
     */
    @GET("Game/GetGameInfo")
    Call<ZTCHttpResponseInfo<JsonObject>> getGameInfo(@Query("token") String token, @Query("gamecode") String gamecode);

    /**
     * 获取配对结果
     * @param localToken localtoken
     * @return
     */
    @GET("Game/GetPairResult")
    Call<ZTCHttpResponseInfo<GamePairEntity>> getGamePairResult(@Query("token") String localToken);

    /**
     * 参加游戏
     * @param token token
     * @param gamecode 游戏代码
     * @param level 游戏等级
     * @return
     */
    @GET("Game/Join")
    Call<ZTCHttpResponseInfo<JsonObject>> joinGame(@Query("token") String token, @Query("gamecode") String gamecode, @Query("level") String level);

    /**
     * 获取用户菜单
     * @param token
     * @return
     */
    @GET("Game/GetUserMenus")
    Call<ZTCHttpResponseInfo<HomeDataEntity>> getUserMenus(@Query("token") String token, @Query("version") String version);

    /**
     * 提交推送渠道Id
     * @param token
     * @param channelid
     * @return
     */
    @GET("Game/SubmitChannelId")
    Call<ZTCHttpResponseInfo<JsonObject>> sumbitChannelId(@Query("token") String token, @Query("channelid") String channelid);

    /**
     * 取消正在进行的配对游戏（例如，点击其它游戏则先取消正在进行的游戏，然后再参与别的游戏）
     * @param token 用户令牌
     * @return
     */
    @GET("Game/Cancel")
    Call<ZTCHttpResponseInfo<HashMap<String, String>>> cancelJoinGame(@Query("token") String token);

    /**
     * 完成配对后或者游戏结束后，通知后台状态
     * @param token
     * @param reason
     * @return
     */
    @GET("Game/Quit")
    Call<ZTCHttpResponseInfo<JsonObject>> quitGame(@Query("token") String token, @Query("reason") String reason);

    @FormUrlEncoded
    @POST
    Call<String> post(@Url String url, @FieldMap Map<String, String> params, @HeaderMap Map<String, String> header);

    @POST
    Call<HashMap<String, Object>> post(@Url String url, @Body RequestBody json);

    @GET
    Call<String> get(@Url String url, @QueryMap Map<String, String> params, @HeaderMap Map<String, String> header);


    @GET
    Call<HashMap<String, Object>> get(@Url String url);

    /**
     * 获取心理测试初始信息
     * @param token string
     * @return
     */
    @GET("CommTest/GetInitInfo")
    Call<ZTCHttpResponseInfo<HashMap<String, Object>>> getCommTestInitInfo(@Query("token") String token);

    /**
     * 得到心理测试游戏信息（例如状态）
     * @param token string
     * @return
     */
    @GET("CommTest/StateInfo")
    Call<ZTCHttpResponseInfo<HashMap<String, Object>>> commTestStateInfo(@Query("token") String token);

    /**
     * 心理测试完成阅读
     * @param token string
     * @return
     */
    @GET("CommTest/FinishRead")
    Call<ZTCHttpResponseInfo<HashMap<String, Object>>> commTestFinishRead(@Query("token") String token);

    /**
     * 心理测试游戏超时
     * @param token string
     * @return
     */
    @GET("CommTest/Timeout")
    Call<ZTCHttpResponseInfo<HashMap<String, Object>>> commTestTimeOut(@Query("token") String token);

    /**
     * 评判心理测试游戏的阅读状态
     * @param token string
     * @param selection
     * @return
     */
    @GET("CommTest/JudgeRead")
    Call<ZTCHttpResponseInfo<HashMap<String, Object>>> commTestJudgeRead(@Query("token") String token, @Query("selection") String selection);

    /**
     * 获取排行榜
     * @param start start
     * @param count count
     * @return
     */
    @GET("user/getranks")
    Call<ZTCHttpResponseInfo<List<RankInfo>>> getRankList(@Query("start") int start, @Query("count") int count);

    @GET("User/GetUserRank")
    Call<ZTCHttpResponseInfo<UserRank>> getUserRank(@Query("token") String token);

    /**
     * 获取账户基本信息（例如阅读状态）
     * @param token string
     * @return
     */
    @GET("Account/GetInfo")
    Call<ZTCHttpResponseInfo<AccountBasicInfo>> getAccountBaseInfo(@Query("token") String token);

}
