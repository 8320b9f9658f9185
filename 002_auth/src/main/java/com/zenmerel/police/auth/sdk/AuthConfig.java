/*
 * Builds the user-facing authentication configuration, then hands it to AuthSDK. The configuration
 * holds a method type, the ordered list of auth types, the send codes derived from them, and a
 * theme color. Setters change this object, and all but setThemeColor return it for chaining.
 * mSendTypes is filled only by setAuthTypes; after the constructor or setDefault it is empty while
 * mAuthTypes holds DEFAULT.
 */
package com.zenmerel.police.auth.sdk;

import android.graphics.Color;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Description: 用户配置配置信息类
 */

public class AuthConfig implements Serializable {

    private final static String CONFIG_TAG=AuthConfig.class.getCanonicalName();


    int configType;
    List<AuthType> mAuthTypes = Collections.synchronizedList(new LinkedList<AuthType>());
    List<Integer> mSendTypes = Collections.synchronizedList(new LinkedList<Integer>());

    int themeColor;


    /**
     * Starts from the default method type, a single DEFAULT auth type and the same theme color
     * that setDefault restores.
     */
    AuthConfig() {
        configType = AuthMethodType.AUTH_METHOD_DEFAULT.type;
        mAuthTypes.add(AuthType.DEFAULT);
        themeColor=Color.parseColor("#FF40A9FF");
    }

    public static AuthConfig builder() {
        return new AuthConfig();
    }

    public AuthConfig setDefault() {
        configType = AuthMethodType.AUTH_METHOD_DEFAULT.type;
        mAuthTypes.clear();
        mSendTypes.clear();
        mAuthTypes.add(AuthType.DEFAULT);
        themeColor=Color.parseColor("#FF40A9FF");
        return this;
    }

    public AuthConfig setAuthMethodType(AuthMethodType methodType) {
        this.configType = methodType.type;
        return this;
    }


    public void setThemeColor(int themeColor) {
        this.themeColor = themeColor;
    }

    /**
     * Keeps the first occurrence of each type in input order, then derives one send code per kept
     * type. For input [A, B, A], both lists end with two entries, A then B. A null list throws
     * NullPointerException after both lists have been cleared.
     */
    public AuthConfig setAuthTypes(List<AuthType> authTypes) {
        mAuthTypes.clear();
        mSendTypes.clear();
        Set<AuthType> set = new HashSet<>();
        for (AuthType authType : authTypes) {
            if (set.add(authType)) {
                mAuthTypes.add(authType);
            }
        }

        for (AuthType authType : mAuthTypes) {
            mSendTypes.add(authType.getTypeCode());
        }
        return this;
    }

    public AuthSDK installDefaultAuthSdk() {
        AuthSDK authSDK=null;
        // Checks AuthSDK.instance under the AuthSDK class lock and throws AuthSdkException if it
        // is already set, so this succeeds only while no default instance exists.
        synchronized (AuthSDK.class) {
            if (AuthSDK.instance != null)
                throw new AuthSdkException(
                        "Default instance already exists. "
                                + "It may be only set once before it's used the first time to ensure consistent behavior.");
            authSDK=build();
        }
        return authSDK;
    }


    public AuthSDK build(){
        return new AuthSDK(this);
    }


    /**
     * configType stores these int codes, 1 to 3, and getType returns the same value.
     */
    public enum AuthMethodType {
        AUTH_METHOD_DEFAULT(1),
        AUTH_METHOD_SWITCH(2),
        AUTH_METHOD_ORDER(3);
        final int type;

        AuthMethodType(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }

}
