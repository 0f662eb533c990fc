/*
 * Declares one Retrofit GET call to v1/advice that sends the session token as a query parameter
 * and returns a wrapped string.
 */
package org.quavirix.moneytree.http;

import org.quavirix.moneytree.entity.Result;

import retrofit2.http.GET;
import retrofit2.http.Query;

import rx.Observable;

/**
 * 系统信息，查询系统的一些配置
 */

public interface SystemService {

    @GET("v1/advice")
    Observable<Result<String>> advice(@Query("token") String sessionToken);
}
