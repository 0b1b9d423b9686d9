/*
 * Static session state shared by DataAccess: the context used to build requests, and a thread-safe
 * map from API name to its latest reply. init has to run before any request, and calling it again
 * drops every stored reply.
 */
package com.lanmenix.scp51_jiugang_web.dao;

import android.annotation.SuppressLint;
import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 会话：保存各接口服务器最近一次的返回报文
 */
public class SessionHolder {
    @SuppressLint("StaticFieldLeak")
    public static Context context;
    public static Map<String, String> results;

    public static void init(Context context) {
        SessionHolder.context = context;
        results = new ConcurrentHashMap<>();
    }
}
