package com.lanmenix.scp51_jiugang_web.dao;

public class DataAccess {

    /**
     * 接口最近一次的返回报文，没有时为null
     */
    public static String getRequestResult(String api) {
        return SessionHolder.results.get(api);
    }
}
