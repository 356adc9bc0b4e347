/*
 * Stand-in for the app's HTTP API, a server that can't be had here. It answers the calls of
 * ModelService and HyundaiApiService from the catalogue data file stubs/catalogue/catalogue.json
 * and serves the catalogue's photos and PDF files. It listens on this machine, on the port of the
 * app's api_base_url setting. Run alone with: java -cp <classpath> tn.com.hyundai.standin.ApiStandIn
 */
package tn.com.hyundai.standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

public class ApiStandIn {

    public static final int PORT = 8089;
    /** The Authorization value the request calls must carry: the app's api_authorization setting. */
    public static final String AUTHORIZATION = "Token hyundai-app-key";
    private static final String[] SECTIONS = {"presentation", "inside", "outside", "motorization", "specifications", "gallery"};
    private static final String[] REQUEST_FIELDS = {"car_id", "name", "email", "phone"};

    private static final String SERVER_PROPERTY = ApiStandIn.class.getName();

    private static ApiStandIn running;

    private final File directory;
    private final JsonObject catalogue;
    private final HttpServer server;
    private final List<JsonObject> quotations = new ArrayList<>();
    private final List<JsonObject> testDrives = new ArrayList<>();

    private ApiStandIn(File directory) throws IOException {
        this.directory = directory;
        try (Reader reader = new FileReader(new File(directory, "catalogue.json"), StandardCharsets.UTF_8)) {
            catalogue = JsonParser.parseReader(reader).getAsJsonObject();
        }
        server = HttpServer.create(new InetSocketAddress("localhost", PORT), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/api/", this::answer);
        server.createContext("/files/", this::serveFile);
        server.start();
    }

    /** Starts the server once, from the catalogue in stubs/catalogue of the project directory. */
    public static synchronized ApiStandIn start() throws IOException {
        // Robolectric loads this class once per sandbox, so the server that holds the port is
        // found through the JVM's properties, which all sandboxes share.
        if (running == null || System.getProperties().get(SERVER_PROPERTY) != running.server) {
            stop();
            running = new ApiStandIn(new File("stubs/catalogue"));
            System.getProperties().put(SERVER_PROPERTY, running.server);
        }
        return running;
    }

    /** Stops the server, as when it can't be reached. */
    public static synchronized void stop() {
        Object server = System.getProperties().remove(SERVER_PROPERTY);
        if (server instanceof HttpServer) {
            ((HttpServer) server).stop(0);
        }
        running = null;
    }

    public static void main(String[] args) throws IOException {
        start();
        System.out.println("API stand-in on http://localhost:" + PORT + "/api/");
    }

    /** The quotation requests accepted so far, as posted. */
    public synchronized List<JsonObject> getQuotations() {
        return new ArrayList<>(quotations);
    }

    /** The test-drive requests accepted so far, as posted. */
    public synchronized List<JsonObject> getTestDrives() {
        return new ArrayList<>(testDrives);
    }

    private void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/api/".length());
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/files/";
        String method = exchange.getRequestMethod();
        if (method.equals("GET") && path.equals("models/get")) {
            JsonArray models = new JsonArray();
            for (JsonElement model : catalogue.getAsJsonArray("models")) {
                models.add(model(model.getAsJsonObject(), base, false));
            }
            JsonObject body = new JsonObject();
            body.add("models", models);
            send(exchange, 200, body);
        } else if (method.equals("GET") && path.startsWith("model_detail/get/")) {
            JsonObject model = findModel(path.substring("model_detail/get/".length()));
            if (model == null) {
                send(exchange, 404, error("unknown model"));
            } else {
                JsonObject body = new JsonObject();
                body.add("0", model(model, base, true));
                send(exchange, 200, body);
            }
        } else if (!AUTHORIZATION.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
            send(exchange, 401, error("unauthorized"));
        } else if (method.equals("GET") && path.equals("cars/for_quotation")) {
            send(exchange, 200, cars(false));
        } else if (method.equals("GET") && path.equals("cars/for_test_drive")) {
            send(exchange, 200, cars(true));
        } else if (method.equals("POST") && (path.equals("devis") || path.equals("test_drives"))) {
            receiveRequest(exchange, path.equals("devis") ? quotations : testDrives);
        } else {
            send(exchange, 404, error("unknown call"));
        }
    }

    private void receiveRequest(HttpExchange exchange, List<JsonObject> accepted) throws IOException {
        JsonObject request;
        try (Reader reader = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
            request = JsonParser.parseReader(reader).getAsJsonObject();
        } catch (RuntimeException e) {
            send(exchange, 400, error("body is not a JSON object"));
            return;
        }
        for (String field : REQUEST_FIELDS) {
            if (!request.has(field) || !request.get(field).isJsonPrimitive()
                    || request.get(field).getAsString().trim().isEmpty()) {
                send(exchange, 400, error("missing " + field));
                return;
            }
        }
        if (findModel(request.get("car_id").getAsString()) == null) {
            send(exchange, 400, error("unknown car"));
            return;
        }
        JsonObject body = new JsonObject();
        synchronized (this) {
            accepted.add(request);
            body.addProperty("id", accepted.size());
        }
        body.addProperty("status", "received");
        send(exchange, 201, body);
    }

    /**
     * Every model can be quoted; a test drive needs a version that is available.
     */
    private JsonArray cars(boolean availableOnly) {
        JsonArray cars = new JsonArray();
        for (JsonElement element : catalogue.getAsJsonArray("models")) {
            JsonObject model = element.getAsJsonObject();
            boolean available = false;
            for (JsonElement version : model.getAsJsonArray("versions")) {
                available |= version.getAsJsonObject().get("available").getAsBoolean();
            }
            if (available || !availableOnly) {
                JsonObject car = new JsonObject();
                car.add("id", model.get("id"));
                car.add("name", model.get("title"));
                cars.add(car);
            }
        }
        return cars;
    }

    /**
     * A catalogue model as the app reads it: its gamme in full, file names made into URLs, and
     * with details its six sections.
     */
    private JsonObject model(JsonObject entry, String base, boolean details) {
        JsonObject model = new JsonObject();
        for (String key : new String[]{"id", "title", "citation", "starting_price", "versions"}) {
            model.add(key, entry.get(key));
        }
        for (JsonElement gamme : catalogue.getAsJsonArray("gammes")) {
            if (gamme.getAsJsonObject().get("id").equals(entry.get("gamme"))) {
                model.add("gamme", gamme);
            }
        }
        model.addProperty("thumb_photo", base + entry.get("photo").getAsString());
        model.addProperty("preview_photo", base + entry.get("photo").getAsString());
        for (String pdf : new String[]{"e-brochure", "e-flyer"}) {
            if (entry.has(pdf)) {
                model.addProperty(pdf, base + entry.get(pdf).getAsString());
            }
        }
        if (details) {
            JsonObject sections = entry.getAsJsonObject("sections");
            for (String name : SECTIONS) {
                JsonObject section = sections.getAsJsonObject(name).deepCopy();
                JsonArray photos = new JsonArray();
                for (JsonElement photo : section.getAsJsonArray("photos")) {
                    photos.add(base + photo.getAsString());
                }
                section.add("photos", photos);
                model.add(name, section);
            }
        }
        return model;
    }

    private JsonObject findModel(String id) {
        for (JsonElement model : catalogue.getAsJsonArray("models")) {
            if (model.getAsJsonObject().get("id").getAsString().equals(id)) {
                return model.getAsJsonObject();
            }
        }
        return null;
    }

    private void serveFile(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/files/".length());
        File file = new File(directory, name);
        if (name.contains("..") || !file.isFile()) {
            send(exchange, 404, error("no such file"));
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", name.endsWith(".pdf") ? "application/pdf" : "image/png");
        byte[] bytes = Files.readAllBytes(file.toPath());
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static JsonObject error(String message) {
        JsonObject error = new JsonObject();
        error.addProperty("error", message);
        return error;
    }

    private static void send(HttpExchange exchange, int status, JsonElement body) throws IOException {
        byte[] bytes = new Gson().toJson(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
