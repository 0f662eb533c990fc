package org.quavirix.moneytree.http;

import java.util.HashMap;

import okhttp3.RequestBody;

import org.quavirix.moneytree.entity.Result;

import retrofit2.http.Body;
import retrofit2.http.POST;

import rx.Observable;

/**
 * 订单服务
 *  1. 充值生成订单
 * 
 *
 */

public interface OrderService {

    /**
     * 创建订单
     */
    @POST("v1/order/create")
    Observable<Result<HashMap>> create(@Body RequestBody requestBody);

}
