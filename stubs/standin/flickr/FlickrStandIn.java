// Stands in for Flickr, which can't be had here: the REST search (method flickr.photos.search) at
// api.flickr.com and the photo files at farm<N>.staticflickr.com, over HTTPS on 127.0.0.1:443 with
// its own self-signed certificate (standin.p12 beside this file, password "standin"; it also holds
// that certificate as a trusted entry, so clients can use it as their trust store). The host names
// reach it through -Djdk.net.hosts.file=stubs/hosts. It holds a few placeholder photos and draws
// each one as a solid-colour JPEG when asked for it.
package standin.flickr;

import static standin.Replies.quote;
import static standin.Replies.send;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class FlickrStandIn {
    public static final String KEYSTORE = "stubs/standin/flickr/standin.p12";
    public static final char[] PASSWORD = "standin".toCharArray();

    /** A placeholder photo: the fields Flickr gives for it and the colour it is drawn in. */
    static class Photo {
        final String id, owner, secret, server, title;
        final int farm;
        final Color colour;

        Photo(String id, String owner, String secret, String server, int farm, String title, int rgb) {
            this.id = id;
            this.owner = owner;
            this.secret = secret;
            this.server = server;
            this.farm = farm;
            this.title = title;
            this.colour = new Color(rgb);
        }
    }

    static final List<Photo> PHOTOS = Arrays.asList(
            new Photo("5200000001", "10000001@N01", "3f1c2b7a9d", "7001", 1, "Waterfall in the forest", 0x2E7D32),
            new Photo("5200000002", "10000002@N02", "8e4d0a6c51", "7002", 2, "Mountain waterfall at dawn", 0x1565C0),
            new Photo("5200000003", "10000001@N01", "b27f93e0c4", "7001", 1, "Old stone bridge", 0x8D6E63),
            new Photo("5200000004", "10000003@N03", "61a5d8f2e7", "7002", 2, "Sunset over the sea", 0xEF6C00));

    // /<server>/<id>_<secret>_<size>.jpg
    private static final Pattern PHOTO_PATH = Pattern.compile("/([^/]+)/([^_/]+)_([^_/]+)_([a-z])\\.jpg");

    private final HttpsServer server;

    private FlickrStandIn(HttpsServer server) {
        this.server = server;
    }

    /** Listens on 127.0.0.1:443 with the certificate in the given keystore. */
    public static FlickrStandIn start(String keystore) throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            keys.load(in, PASSWORD);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        // sets up the JDK's TLS classes now: a host that later puts its own provider first
        // (Robolectric's Conscrypt) would break their set-up at the first connection
        ssl.createSSLEngine();

        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/services/rest/", FlickrStandIn::rest);
        server.createContext("/", FlickrStandIn::photo);
        server.start();
        return new FlickrStandIn(server);
    }

    public void stop() {
        server.stop(0);
    }

    private static void rest(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<String, String>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        String method = query.getOrDefault("method", "");
        List<String> words = words(query.getOrDefault("text", ""));
        String json;
        if (!method.equals("flickr.photos.search")) {
            json = "{\"stat\":\"fail\",\"code\":112,\"message\":" + quote("Method \"" + method + "\" not found") + "}";
        } else if (words.isEmpty()) {
            json = "{\"stat\":\"fail\",\"code\":3,\"message\":\"Parameterless searches have been disabled.\"}";
        } else {
            // A photo matches when each word of the text is a word of its title.
            StringBuilder list = new StringBuilder();
            int total = 0;
            for (Photo p : PHOTOS) {
                if (words(p.title).containsAll(words)) {
                    list.append(total++ == 0 ? "" : ",")
                            .append("{\"id\":").append(quote(p.id))
                            .append(",\"owner\":").append(quote(p.owner))
                            .append(",\"secret\":").append(quote(p.secret))
                            .append(",\"server\":").append(quote(p.server))
                            .append(",\"farm\":").append(p.farm)
                            .append(",\"title\":").append(quote(p.title)).append("}");
                }
            }
            json = "{\"photos\":{\"page\":1,\"pages\":1,\"perpage\":100,\"total\":" + total
                    + ",\"photo\":[" + list + "]},\"stat\":\"ok\"}";
        }
        if (!"1".equals(query.get("nojsoncallback"))) {
            json = "jsonFlickrApi(" + json + ")";
        }
        send(exchange, 200, "application/json", json.getBytes(StandardCharsets.UTF_8));
    }

    private static void photo(HttpExchange exchange) throws IOException {
        Matcher m = PHOTO_PATH.matcher(exchange.getRequestURI().getPath());
        String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).split(":")[0];
        if (m.matches()) {
            for (Photo p : PHOTOS) {
                if (p.server.equals(m.group(1)) && p.id.equals(m.group(2)) && p.secret.equals(m.group(3))
                        && host.equals("farm" + p.farm + ".staticflickr.com")) {
                    // _q is the 150 px square, _c 800 px on the longest side
                    int[] size = m.group(4).equals("q") ? new int[] {150, 150}
                            : m.group(4).equals("c") ? new int[] {800, 600} : null;
                    if (size != null) {
                        BufferedImage image = new BufferedImage(size[0], size[1], BufferedImage.TYPE_INT_RGB);
                        Graphics2D g = image.createGraphics();
                        g.setColor(p.colour);
                        g.fillRect(0, 0, size[0], size[1]);
                        g.dispose();
                        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
                        ImageIO.write(image, "jpg", jpeg);
                        send(exchange, 200, "image/jpeg", jpeg.toByteArray());
                        return;
                    }
                }
            }
        }
        send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
    }

    private static List<String> words(String text) {
        List<String> words = new ArrayList<String>();
        for (String w : text.toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}]+")) {
            if (!w.isEmpty()) {
                words.add(w);
            }
        }
        return words;
    }

    public static void main(String[] args) throws Exception {
        start(args.length > 0 ? args[0] : KEYSTORE);
        System.out.println("Flickr stand-in on https://127.0.0.1:443 (api.flickr.com, farm1/farm2.staticflickr.com)");
    }
}
