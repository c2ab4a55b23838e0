// Stands in for the sticker catalogue server at http://stickers.example/v1/, which can't be had
// here: it serves a folder of sticker images, one sub-folder per category (catalogue/ beside this
// file by default), on 127.0.0.1:80. The index and each category's JSON are built from the folder's
// contents at each request; a category's icon is its first image. stickers.example reaches it
// through -Djdk.net.hosts.file=stubs/hosts.
package standin.stickers;

import static standin.Replies.quote;
import static standin.Replies.send;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StickerCatalogueStandIn {
    public static final String CATALOGUE = "stubs/standin/stickers/catalogue";

    private final HttpServer server;
    private final File root;

    private StickerCatalogueStandIn(HttpServer server, File root) {
        this.server = server;
        this.root = root;
    }

    /** Serves the given folder on 127.0.0.1:80. */
    public static StickerCatalogueStandIn start(String folder) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 80), 0);
        StickerCatalogueStandIn standIn = new StickerCatalogueStandIn(server, new File(folder));
        server.createContext("/v1/", standIn::handle);
        server.start();
        return standIn;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host");
        String base = "http://" + (host != null ? host : "stickers.example") + "/v1/";
        String[] path = exchange.getRequestURI().getPath().substring("/v1/".length()).split("/");
        if (path.length == 1 && path[0].equals("index.json")) {
            StringBuilder json = new StringBuilder("{\"base\":" + quote(base) + ",\"categories\":[");
            for (File category : categories()) {
                List<File> images = images(category);
                if (!images.isEmpty()) {
                    json.append(json.charAt(json.length() - 1) == '[' ? "" : ",")
                            .append("{\"name\":").append(quote(category.getName()))
                            .append(",\"url\":").append(quote(encode(category.getName()) + ".json"))
                            .append(",\"icon\":").append(quote(encode(category.getName()) + "/" + encode(images.get(0).getName())))
                            .append("}");
                }
            }
            sendJson(exchange, json.append("]}").toString());
            return;
        }
        if (path.length == 1 && path[0].endsWith(".json")) {
            File category = new File(root, path[0].substring(0, path[0].length() - ".json".length()));
            if (categories().contains(category)) {
                StringBuilder json = new StringBuilder("{\"base\":" + quote(base + encode(category.getName()) + "/")
                        + ",\"stickers\":[");
                for (File image : images(category)) {
                    json.append(json.charAt(json.length() - 1) == '[' ? "" : ",")
                            .append("{\"url\":").append(quote(encode(image.getName()))).append("}");
                }
                sendJson(exchange, json.append("]}").toString());
                return;
            }
        }
        if (path.length == 2) {
            File category = new File(root, path[0]);
            File image = new File(category, path[1]);
            if (categories().contains(category) && images(category).contains(image)) {
                send(exchange, 200, path[1].toLowerCase().endsWith(".png") ? "image/png" : "image/jpeg",
                        Files.readAllBytes(image.toPath()));
                return;
            }
        }
        send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
    }

    private List<File> categories() {
        File[] dirs = root.listFiles(File::isDirectory);
        List<File> list = new ArrayList<File>(Arrays.asList(dirs != null ? dirs : new File[0]));
        list.sort(null);
        return list;
    }

    private static List<File> images(File category) {
        File[] files = category.listFiles((dir, name) -> name.toLowerCase().matches(".*\\.(png|jpe?g)"));
        List<File> list = new ArrayList<File>(Arrays.asList(files != null ? files : new File[0]));
        list.sort(null);
        return list;
    }

    private static String encode(String name) {
        return URLEncoder.encode(name, StandardCharsets.UTF_8).replace("+", "%20");
    }

    private static void sendJson(HttpExchange exchange, String json) throws IOException {
        send(exchange, 200, "application/json", json.getBytes(StandardCharsets.UTF_8));
    }

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? args[0] : CATALOGUE);
        System.out.println("Sticker catalogue stand-in on http://127.0.0.1:80/v1/index.json (stickers.example)");
    }
}
