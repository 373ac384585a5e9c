/*
 * Retrofit interface of the login server.
 */
package com.draveno.www.http;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Url;

public interface UserLogin {
    /** Starts the WeChat external login; a success carries the login code in data. */
    @GET
    Call<BaseResult> wechatLogin(@Url String url);
}
