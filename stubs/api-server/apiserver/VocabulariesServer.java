/*
 * Stand-in for the vocabulary API server, which can't be had here. It serves what the app's
 * VocabulariesEndpoint asks for from the material files in materials/ beside it:
 *   GET /api/v1/materials       the stored materials, without their units and alpha entries
 *   GET /api/v1/material/{id}   the material of materials/{id}.json, 404 when there is none
 *   GET /files/{name}           the covers, images and sounds that the materials name
 * A material file names its files as "/files/..."; they are served as absolute URLs of this server.
 * Start: mvn -q test-compile exec:java -Dexec.mainClass=apiserver.VocabulariesServer
 *        -Dexec.classpathScope=test [-Dapi.port=8080], then point the app at the printed address.
 */
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class VocabulariesServer {

    private final Path mMaterials;
    private final Path mFiles;
    private HttpServer mServer;

    /** @param root the folder that holds materials/ and files/ */
    public VocabulariesServer(Path root) {
        mMaterials = root.resolve("materials").toAbsolutePath().normalize();
        mFiles = root.resolve("files").toAbsolutePath().normalize();
    }

    /** Starts on the loopback address at the port (0: any free one) and returns the server's address. */
    public String start(int port) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.createContext("/api/v1/materials", exchange -> send(exchange, 200, "application/json", materials()));
        mServer.createContext("/api/v1/material/", exchange -> serve(exchange, mMaterials,
                name(exchange, "/api/v1/material/") + ".json", true));
        mServer.createContext("/files/", exchange -> serve(exchange, mFiles, name(exchange, "/files/"), false));
        mServer.start();
        return url();
    }

    public String url() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
    }

    private byte[] materials() throws IOException {
        JsonArray list = new JsonArray();
        try (Stream<Path> files = Files.list(mMaterials)) {
            for (Path file : files.filter(f -> f.toString().endsWith(".json")).sorted().collect(Collectors.toList())) {
                JsonObject material = new JsonParser().parse(Files.readString(file)).getAsJsonObject();
                material.remove("units");
                material.remove("alphaEntries");
                list.add(material);
            }
        }
        return withUrls(list.toString());
    }

    private static String name(HttpExchange exchange, String prefix) {
        return exchange.getRequestURI().getPath().substring(prefix.length());
    }

    private void serve(HttpExchange exchange, Path folder, String name, boolean json) throws IOException {
        Path file = folder.resolve(name).normalize();
        if (!file.getParent().equals(folder) || !Files.isRegularFile(file)) {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        } else if (json) {
            send(exchange, 200, "application/json", withUrls(Files.readString(file)));
        } else {
            send(exchange, 200, Files.probeContentType(file), Files.readAllBytes(file));
        }
    }

    private byte[] withUrls(String json) {
        return json.replace("\"/files/", "\"" + url() + "/files/").getBytes(StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        VocabulariesServer server = new VocabulariesServer(Paths.get("stubs/api-server"));
        System.out.println("Vocabulary API stand-in at " + server.start(Integer.getInteger("api.port", 8080)));
    }
}
