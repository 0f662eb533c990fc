/*
 * Builds a Retrofit client that points at the base_url read from server.properties on the
 * classpath. Its service methods return RxJava observables, and bodies are converted with
 * fastjson. Each create call reads the file again and builds a new client.
 */
package org.quavirix.moneytree.http;

import com.alibaba.fastjson.support.retrofit.Retrofit2ConverterFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;

/**
 * Retrofit for the backend whose address is base_url in server.properties.
 */
public class RetrofitService {

    public static Retrofit create() {
        return new Retrofit.Builder()
                .baseUrl(baseUrl())
                .addConverterFactory(new Retrofit2ConverterFactory())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
    }

    private static String baseUrl() {
        Properties properties = new Properties();
        try (InputStream in = RetrofitService.class.getResourceAsStream("/server.properties")) {
            properties.load(in);
        } catch (IOException e) {
            // A read failure becomes an unchecked exception, so create() declares no checked
            // exception.
            throw new IllegalStateException(e);
        }
        return properties.getProperty("base_url");
    }
}
