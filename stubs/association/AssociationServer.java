/*
 * Stand-in for the association's web server (members-association.example and
 * association.example), which can't be had here. It keeps the members in memory,
 * loaded at start from the JSON file it is given, serves the photos of the folder
 * face/ beside that file, and answers whatever host is asked: the app is pointed at
 * it by the JVM settings http.proxyHost=127.0.0.1 and http.proxyPort=<its port>.
 *
 * Run: java -cp <gson jar> stubs/association/AssociationServer.java stubs/members.json 8080
 */
package association;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;

public class AssociationServer {

    /** The members, as the app reads them. */
    public final JsonArray members;

    private final File faces;

    private final HttpServer server;

    public AssociationServer(File data, int port) throws IOException {
        members = JsonParser.parseString(Files.readString(data.toPath())).getAsJsonArray();
        faces = new File(data.getAbsoluteFile().getParentFile(), "face");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> form = readForm(exchange);
        int status = 200;
        byte[] body = new byte[0];
        if (path.equals("/list-des-membres-imgsync.php")) {
            body = members.toString().getBytes(StandardCharsets.UTF_8);
        } else if (path.equals("/list-des-membres-for-update.php")) {
            JsonArray found = new JsonArray();
            JsonObject m = find(form.get("id"));
            if (m != null) {
                found.add(m);
            }
            body = found.toString().getBytes(StandardCharsets.UTF_8);
        } else if (path.equals("/update-member-from-mobile.php")) {
            status = update(form);
        } else {
            File face = new File(faces, new File(path).getName());
            if (path.startsWith("/face/") && face.isFile()) {
                body = Files.readAllBytes(face.toPath());
            } else {
                status = 404;
            }
        }
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(body);
        }
    }

    /** Updates the member of the form's id, or adds a new one for id 0. */
    private int update(Map<String, String> form) {
        JsonObject m;
        if ("0".equals(form.get("id"))) {
            long next = 1;
            for (JsonElement e : members) {
                next = Math.max(next, e.getAsJsonObject().get("id").getAsLong() + 1);
            }
            m = new JsonObject();
            m.addProperty("id", next);
            m.addProperty("date", LocalDate.now().toString());
            m.addProperty("syncstatus", 0);
            m.addProperty("eligible", 0);
            members.add(m);
        } else if ((m = find(form.get("id"))) == null) {
            return 404;
        }
        String[][] fields = {{"fname", "fname"}, {"lname", "lname"}, {"email", "email"}, {"phone", "tel"},
                {"mobile", "mobile"}, {"pwd", "pwd"}, {"adr", "address"}, {"zip", "zip"}, {"city", "city"},
                {"pays", "country"}};
        for (String[] f : fields) {
            m.addProperty(f[1], form.getOrDefault(f[0], ""));
        }
        return 200;
    }

    private JsonObject find(String id) {
        for (JsonElement e : members) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static Map<String, String> readForm(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) {
                form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    public static void main(String[] args) throws IOException {
        AssociationServer server = new AssociationServer(new File(args[0]), Integer.parseInt(args[1]));
        System.out.println("Association server stand-in on 127.0.0.1:" + server.port());
    }
}
