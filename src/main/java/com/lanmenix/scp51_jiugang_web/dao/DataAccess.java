/*
 * Posts an XML message built from keys and values to a named API through HttpRequest and stores
 * the UTF-8 reply in SessionHolder.results under that API name, where getRequestResult reads it
 * later. SessionHolder.init has to run first, because both methods use its context and map.
 */
package com.lanmenix.scp51_jiugang_web.dao;

import app.net.HttpRequest;
import app.util.StringHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class DataAccess {

    /**
     * 接口最近一次的返回报文，没有时为null
     */
    public static String getRequestResult(String api) {
        return SessionHolder.results.get(api);
    }

    /**
     * 请求接口并保存返回报文
     *
     * @return 是否成功
     */
    public static boolean request(String api, String[] keys, String... values) {
        HttpRequest request = new HttpRequest(SessionHolder.context, api);
        // With no connection nothing is sent, and any reply stored earlier for this api stays in
        // place.
        if (request.conn == null) {
            return false;
        }
        try {
            request.writeBody(StringHelper.getMessageContent(keys, values));
            InputStream inputStream = request.conn.getInputStream();
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            // The whole body is collected before it is decoded, so a multi-byte UTF-8 character
            // split across two 4096-byte reads still decodes correctly.
            while ((read = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, read);
            }
            inputStream.close();
            SessionHolder.results.put(api, outputStream.toString("UTF-8"));
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            request.conn.disconnect();
            return false;
        }
    }
}
