package org.quavirix.moneytree.http;

import okhttp3.RequestBody;

import org.quavirix.moneytree.entity.Result;
import org.quavirix.moneytree.entity.UserEntity;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

/**
 * <p>
 * 用户服务
 * <p>
 * 1. 用户登录
 *
 */

public interface UserService {

    /**
     * 通过微信的code 获取用户登录
     *
     * @return
     */
    @Headers("Content-type:application/json; charset=utf-8")
    @POST("v1/user/")
    Observable<Result<UserEntity>> authWithWechat(@Body RequestBody credentials);

    /**
     * 获取用户的详细
     *
     * @param id           用户的ID
     * @param sessionToken 登录获取的token
     * @return
     */
    @GET("v1/user/{userId}")
    Observable<Result<UserEntity>> userInfo(@Path("userId") int id,
                                            @Query("token") String sessionToken);
}
