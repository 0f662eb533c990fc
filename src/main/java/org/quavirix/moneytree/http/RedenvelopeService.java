package org.quavirix.moneytree.http;

import okhttp3.RequestBody;

import org.quavirix.moneytree.entity.ListResult;
import org.quavirix.moneytree.entity.Redenvelope;
import org.quavirix.moneytree.entity.RedenvelopeDetail;
import org.quavirix.moneytree.entity.Result;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

/**
 * <p>
 *    红包服务：
 *       1.获取列表
 *       2.创建
 *       3.拆
 *       4. 查看详情
 *
 */

public interface RedenvelopeService {


    /**
     *
     * 获取红包列表
     *
     * @param cityCode 城市编号
     * @param token 用户的SESSION
     * @param lat   纬度
     * @param lng   经度
     * @param provinceCode 省份编号
     * @param userId 用户编号
     */
    @GET("v1/redenvelope/{cityCode}/list")
    Observable<ListResult<Redenvelope>> GetList(@Path("cityCode")String cityCode,
                                                @Query("token")String token,
                                                @Query("lat")double lat,
                                                @Query("lng")double lng,
                                                @Query("provinceCode")long provinceCode,
                                                @Query("userId")int userId);

    /**
     * 创建红包
     * <p>
     * {
     * 'userId':创建人ID,
     * 'message':留言，
     * 'location':[],
     * 'longitude': 经度
     * 'latitude':纬度
     * ’isRealAddress‘:是否真实地址，true 是，false 否
     * ’address‘:详细地址，可以为null
     * 'provCode'：省份编号
     * 'cityCode':城市编号
     * 'amount':金额，注意是以分为单位
     * 'count':数量,
     * 'token':当前用户登录的SESSION
     * }
     *
     * @param requestBody
     * @return
     */
    @Headers("Content-type:application/json; charset=utf-8")
    @POST("v1/redenvelope")
    Observable<Result> createRedPackage(@Body RequestBody requestBody);


    /**
     * 拆红包
     *
     * @param id 红包ID
     * @param requestBody
     * @return
     */
    @PUT("v1/redenvelope/{id}")
    Observable<Result> unpackRedPackage(@Path("id") int id,@Body RequestBody requestBody);

    /**
     * 获取红包详细
     *
     * @param id 红包ID
     * @param sessionToken session信息
     * @param scene 类型
     * @param userId 用户iD
     * @return
     */
    @GET("v1/redenvelope/{id}/detail")
    Observable<Result<RedenvelopeDetail>> redPackageDetail(@Path("id") int id,
                                                           @Query("token") String sessionToken,
                                                           @Query("type")int scene,
                                                           @Query("userId") int userId);

}
