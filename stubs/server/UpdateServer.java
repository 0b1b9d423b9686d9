/*
 * Stand-in for the app's update server (HttpRequest's server.example:5555, which can't be had here).
 * Start: java stubs/server/UpdateServer.java PORT FILE VERSION FORCEVERSION
 * It listens on 127.0.0.1 only. The app reaches it through the JVM's settings
 * http.proxyHost=127.0.0.1 and http.proxyPort=PORT, so each request carries the whole URL.
 *   POST .../GetVersionInfo  the reply that AppHelper.queryValue reads: Code, Msg, Version and
 *                            ForceVersion as given, FileID = the file's name, FileSize = its length
 *   POST .../DownloadFile    the file, when the FileID of the request body names it; 404 else
 * The tests start it in-process through start().
 */
package server;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.NodeList;

public class UpdateServer {

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), new File(args[1]), args[2], args[3]);
        System.out.println("update server on 127.0.0.1:" + server.getAddress().getPort());
    }

    public static HttpServer start(int port, File file, String version, String forceVersion) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            byte[] body = exchange.getRequestBody().readAllBytes();
            if (path.endsWith("/GetVersionInfo")) {
                String reply = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Message><Code>0</Code><Msg>OK</Msg>"
                        + "<Version>" + version + "</Version><ForceVersion>" + forceVersion + "</ForceVersion>"
                        + "<FileID>" + file.getName() + "</FileID><FileSize>" + file.length() + "</FileSize></Message>";
                byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, bytes.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(bytes);
                }
            } else if (path.endsWith("/DownloadFile") && file.getName().equals(fileId(body))) {
                exchange.sendResponseHeaders(200, file.length());
                try (OutputStream out = exchange.getResponseBody()) {
                    Files.copy(file.toPath(), out);
                }
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
            exchange.close();
        });
        server.start();
        return server;
    }

    /** The FileID element of a request body, or null. */
    static String fileId(byte[] body) {
        try {
            NodeList ids = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(body)).getElementsByTagName("FileID");
            return ids.getLength() == 0 ? null : ids.item(0).getTextContent();
        } catch (Exception e) {
            return null;
        }
    }
}
