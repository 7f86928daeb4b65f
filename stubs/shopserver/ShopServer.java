package shopserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the shop's API server, which is not here: TV login, the dealer's screensaver and
 * the goods list, answered from the users in a JSON data file, and the image and music files that
 * data names, served from stubs/files. Paths in the data that start with /files/ are answered as
 * URLs on this server.
 * Run: mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=shopserver.ShopServer -Dexec.args="8080 stubs/shop-data.json"
 */
public class ShopServer {
    public static class Goods {
        String factory_goods_id, shop_id, shop_name, image, detail, introduce;
        List<String> img_list;
    }

    public static class User {
        String tel, password;
        List<String> music_url, screen_saver;
        public List<Goods> goods = new ArrayList<>();
    }

    public static class Data {
        public List<User> users;
    }

    private final Gson gson = new Gson();
    private final Data data;
    private final Map<String, User> tokens = new HashMap<>();
    private final HttpServer server;

    public ShopServer(Data data, int port) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/shopManagerTv/", this::api);
        server.createContext("/files/", this::file);
        server.start();
    }

    public static Data load(File file) throws IOException {
        try (Reader reader = new InputStreamReader(Files.newInputStream(file.toPath()), StandardCharsets.UTF_8)) {
            return new Gson().fromJson(reader, Data.class);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void api(HttpExchange ex) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) {
                form.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
            }
        }
        Map<String, Object> answer = new HashMap<>();
        String path = ex.getRequestURI().getPath();
        User user = tokens.get(form.get("user_token"));
        if (path.endsWith("/tv_login")) {
            answer.put("err", "100");
            for (User u : data.users) {
                if (u.tel.equals(form.get("tel")) && u.password.equals(form.get("password"))) {
                    String token = UUID.randomUUID().toString();
                    tokens.put(token, u);
                    answer.put("err", "0");
                    answer.put("user_token", token);
                }
            }
        } else if (user == null) {
            answer.put("err", "233");
        } else if (path.endsWith("/tv_dealer_info")) {
            Map<String, Object> dealer = new HashMap<>();
            dealer.put("music_url", user.music_url);
            dealer.put("screen_saver", user.screen_saver);
            answer.put("err", "0");
            answer.put("data", dealer);
        } else if (path.endsWith("/tv_goods_list")) {
            String shopId = form.getOrDefault("shop_id", "");
            String lastId = form.getOrDefault("last_factory_goods_id", "");
            int pageNum = Integer.parseInt(form.get("page_num"));
            List<Goods> page = new ArrayList<>();
            boolean after = lastId.isEmpty();
            for (Goods g : user.goods) {
                if (after && page.size() < pageNum && (shopId.isEmpty() || shopId.equals(g.shop_id))) {
                    page.add(g);
                }
                after |= g.factory_goods_id.equals(lastId);
            }
            answer.put("err", "0");
            answer.put("data", page);
        } else {
            ex.sendResponseHeaders(404, -1);
            return;
        }
        String host = "\"http://" + ex.getRequestHeaders().getFirst("Host") + "/files/";
        send(ex, "application/json; charset=utf-8",
                gson.toJson(answer).replace("\"/files/", host).getBytes(StandardCharsets.UTF_8));
    }

    private void file(HttpExchange ex) throws IOException {
        String name = new File(ex.getRequestURI().getPath()).getName();
        File file = new File("stubs/files", name);
        if (!file.isFile()) {
            ex.sendResponseHeaders(404, -1);
            return;
        }
        send(ex, name.endsWith(".png") ? "image/png" : "audio/wav", Files.readAllBytes(file.toPath()));
    }

    private static void send(HttpExchange ex, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        File file = new File(args.length > 1 ? args[1] : "stubs/shop-data.json");
        System.out.println("shop server on http://127.0.0.1:" + new ShopServer(load(file), port).port());
    }
}
