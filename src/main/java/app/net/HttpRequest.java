/*
 * Opens a POST connection to a fixed server path plus the given endpoint name as soon as it is
 * built, and on any failure conn is null, which callers must check. writeBody then sends the
 * request body, after which the caller reads the reply from conn.
 */
package app.net;

import android.content.Context;

import app.callback.DownloadTarget;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpRequest {
    public final Context context;
    public HttpURLConnection conn;
    public DownloadTarget listener;
    public final String path;

    /**
     * 连接服务器，获取conn对象
     *
     * @param context 调用的Activity对象
     */
    public HttpRequest(Context context, String path) {
        try {
            URL url = new URL("http://server.example:5555/ykt_8080/easytong_app//" + path);
            conn = (HttpURLConnection) url.openConnection();
            // 设置连接超时时间
            conn.setConnectTimeout(5000);
            // 设置请求方式
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);// 准备写出
            conn.setDoInput(true);// 准备读入
            conn.setUseCaches(false);// 不使用缓存
            conn.connect();
        } catch (Exception e) {
            e.printStackTrace();
            conn = null;
        }
        this.context = context;
        this.path = path;
    }

    /**
     * Encodes the body with the platform default charset and closes the output stream; it does
     * nothing when conn is null and rethrows failures to the caller.
     */
    public final void writeBody(String body) throws IOException {
        if (conn != null) {
            try (OutputStream os = conn.getOutputStream()) {
                os.write(body.getBytes());
                os.flush();
            } catch (Exception e) {
                e.printStackTrace();
                throw e;
            }
        }
    }
}
