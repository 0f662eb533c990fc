/*
 * Persists the logged-in user as a JSON string in private SharedPreferences, using
 * Const.LOGIN_USER as both the file name and the key.
 */
package org.quavirix.moneytree.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;

import org.quavirix.moneytree.entity.UserEntity;

public class LoginUserUtil {

    public static void setLoginUser(Context context, UserEntity user) {
        SharedPreferences share = context.getSharedPreferences(Const.LOGIN_USER, Context.MODE_PRIVATE);
        // commit writes synchronously, so the user is stored before this returns.
        share.edit().putString(Const.LOGIN_USER, JSON.toJSONString(user)).commit();
    }

    public static UserEntity getLoginUser(Context context) {
        SharedPreferences share = context.getSharedPreferences(Const.LOGIN_USER, Context.MODE_PRIVATE);
        String json = share.getString(Const.LOGIN_USER, "");
        return JSON.parseObject(json, UserEntity.class);
    }


    /**
     * Returns the same literal for any context; nothing is read from storage.
     */
    public static String getToken(Context context) {
       return "12345";
    }
}
