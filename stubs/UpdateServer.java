package stubs;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HexFormat;

import javax.net.ssl.SSLContext;

/**
 * 更新服务器替身（stand-in），HTTPS监听443端口，按catalogue.txt（appkey|code|版本名|日志|APK）回答，并给出APK文件。
 */
public class UpdateServer {

    public static void main(String[] args) throws Exception {
        System.setProperty("javax.net.ssl.keyStore", "stubs/server.p12");
        HttpsServer server = HttpsServer.create(new InetSocketAddress(443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
        server.createContext("/", exchange -> {
            try {
                String path = exchange.getRequestURI().getPath();
                byte[] body = path.equals("/api/update") ? update(exchange) : Files.readAllBytes(new File("stubs", path).toPath());
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
            } catch (Exception e) {
                exchange.sendResponseHeaders(404, -1);
            }
            exchange.close();
        });
        server.start();
    }

    private static byte[] update(HttpExchange exchange) throws Exception {
        //参数依次为appkey、code、channel、token
        String[] query = exchange.getRequestURI().getQuery().replaceAll("(^|&)\\w+=", "$1").split("&");
        String appkey = decode(query[0]);
        String code = decode(query[1]);
        byte[] md5 = MessageDigest.getInstance("MD5").digest((appkey + code + decode(query[2])).getBytes(UTF_8));
        if (!HexFormat.of().formatHex(md5).equals(query[3])) {
            throw new SecurityException("token");
        }
        for (String line : Files.readAllLines(new File("stubs/catalogue.txt").toPath())) {
            String[] app = line.split("\\|");
            if (app[0].equals(appkey)) {
                String json = String.format("{'appkey':'%s','code':%s,'update':'%s','new_version':'%s','apk_url':'https://%s/%s',"
                                + "'size':'%dB','update_log':'%s','update_mdl':'','is_mkt_upt':'','dbsc_downurl':'','detail_url':''}",
                        appkey, app[1], Integer.parseInt(app[1]) > Integer.parseInt(code) ? "Yes" : "No", app[2],
                        exchange.getRequestHeaders().getFirst("Host"), app[4], new File("stubs", app[4]).length(), app[3]);
                return Base64.getEncoder().encode(json.replace('\'', '"').getBytes(UTF_8));
            }
        }
        throw new IllegalArgumentException(appkey);
    }

    private static String decode(String text) {
        return new String(Base64.getDecoder().decode(text), UTF_8);
    }
}
