package faceservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * STAND-IN for the remote face service the SDK calls over HTTP (match, detect, person database,
 * liveness, video upload), run in-process on 127.0.0.1 with all state in memory. There is no face
 * model: a face is the box of pixels that stand out from the image border, similarity is the
 * correlation of two face boxes' pixels, and detection reports no attributes ("attributes" is
 * always empty).
 */
public final class FaceService implements AutoCloseable {

    /**
     * A video received: path, decoded query (transaction id and tag for a liveness package), type, bytes.
     */
    public static final class Upload {
        public final String path;
        public final Map<String, String> query;
        public final String contentType;
        public final byte[] data;

        private Upload(String path, Map<String, String> query, String contentType, byte[] data) {
            this.path = path;
            this.query = Map.copyOf(query);
            this.contentType = contentType;
            this.data = data;
        }
    }

    // An error answer: the HTTP status and the JSON body
    private static final class Fail extends RuntimeException {
        final int status;
        final JSONObject body;

        Fail(int status, Map<String, Object> body) {
            this.status = status;
            this.body = new JSONObject(body);
        }
    }

    // A person's stored image; signature is null when it shows no face
    private record Stored(String person, JSONObject record, byte[] data, double[] signature) {
    }

    private final HttpServer server;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final List<Upload> uploads = new ArrayList<>();
    private final Map<String, JSONObject> persons = new LinkedHashMap<>();
    private final Map<String, JSONObject> groups = new LinkedHashMap<>();
    private final Map<String, Stored> images = new LinkedHashMap<>();
    // liveness transaction id -> tag
    private final Map<String, String> sessions = new LinkedHashMap<>();

    private FaceService() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(pool);
        server.createContext("/", this::handle);
        server.start();
    }

    /**
     * Starts a service on 127.0.0.1 at a free port.
     */
    public static FaceService start() throws IOException {
        return new FaceService();
    }

    /**
     * The base URL, "http://127.0.0.1:&lt;port&gt;".
     */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /**
     * The videos received so far, oldest first.
     */
    public synchronized List<Upload> uploads() {
        return new ArrayList<>(uploads);
    }

    /**
     * Stops the server.
     */
    @Override
    public void close() {
        server.stop(0);
        pool.shutdownNow();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath(), type = "application/json", text;
        int status = 200;
        try {
            byte[] body = exchange.getRequestBody().readAllBytes();
            synchronized (this) {
                Object out = route(exchange, path, body);
                // Only a stored image is answered as plain text
                type = out instanceof String ? "text/plain" : type;
                text = out.toString();
            }
        } catch (Fail | JSONException | IllegalArgumentException e) {
            Fail fail = e instanceof Fail ? (Fail) e : path.matches("/api/(persons|groups|search)(/.*)?")
                    ? dbFail(400, "Bad request: " + e.getMessage()) : fail(400, 4, "Bad request: " + e.getMessage());
            status = fail.status;
            text = fail.body.toString();
        }
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream stream = exchange.getResponseBody()) {
            stream.write(bytes);
        }
    }

    private Object route(HttpExchange exchange, String path, byte[] body) throws JSONException, IOException {
        // Ids in person and group paths become "*": recordId is the person or group id, imageId the image id
        String[] parts = path.split("/");
        String recordId = parts.length > 3 ? parts[3] : null, imageId = parts.length > 5 ? parts[5] : null;
        String key = path.replaceAll("^/api/(persons|groups)/[^/]+", "/api/$1/*").replaceAll("/images/[^/]+$", "/images/*");
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        Map<String, JSONObject> table = path.startsWith("/api/groups") ? groups : persons;
        // The person or group a path names must exist
        JSONObject record = key.contains("*") ? find(table, recordId) : null;
        switch (exchange.getRequestMethod() + " " + key) {
            case "POST /api/match":
                return match(json(body));
            case "POST /api/detect":
                return detect(json(body));
            case "GET /api/persons":
            case "GET /api/groups":
                return page(new ArrayList<>(table.values()), query);
            case "POST /api/persons":
            case "POST /api/groups":
                return save(table, null, json(body));
            case "GET /api/persons/*":
            case "GET /api/groups/*":
                return record;
            case "PUT /api/persons/*":
            case "PUT /api/groups/*":
                return save(table, record, json(body));
            case "DELETE /api/persons/*":
            case "DELETE /api/groups/*":
                // Drops a person's images and memberships, or a group's memberships (ids are unique)
                table.remove(recordId);
                images.values().removeIf(image -> image.person().equals(recordId));
                for (JSONObject person : persons.values()) {
                    remove(person.getJSONArray("groups"), recordId);
                }
                return new JSONObject();
            case "GET /api/persons/*/images":
                return page(images.values().stream().filter(image -> image.person().equals(recordId)).map(Stored::record).toList(),
                        query);
            case "POST /api/persons/*/images":
                return addImage(recordId, json(body));
            case "GET /api/persons/*/images/*":
                return Base64.getEncoder().encodeToString(image(recordId, imageId).data());
            case "DELETE /api/persons/*/images/*":
                images.remove(image(recordId, imageId).record().getString("id"));
                return new JSONObject();
            case "GET /api/persons/*/groups":
                JSONArray memberOf = record.getJSONArray("groups");
                return page(groups.values().stream().filter(group -> contains(memberOf, group.optString("id"))).toList(),
                        query);
            case "GET /api/groups/*/persons":
                return page(persons.values().stream().filter(person -> contains(person.optJSONArray("groups"), recordId)).toList(),
                        query);
            case "PUT /api/groups/*/persons":
                return editMembers(recordId, json(body));
            case "POST /api/search":
                return search(json(body));
            case "POST /api/v2/liveness/start": {
                JSONObject in = json(body);
                String id = UUID.randomUUID().toString();
                sessions.put(id, in.isNull("tag") ? UUID.randomUUID().toString() : in.getString("tag"));
                return new JSONObject().put("transactionId", id).put("tag", sessions.get(id));
            }
            case "POST /api/v2/liveness/process":
                return liveness(json(body));
            case "POST /api/v2/liveness/video":
            case "POST /api/liveness":
                uploads.add(new Upload(path, query, exchange.getRequestHeaders().getFirst("Content-Type"), body));
                return new JSONObject().put("size", body.length);
            default:
                throw fail(404, 4, "Unknown path: " + exchange.getRequestMethod() + " " + path);
        }
    }

    private JSONObject match(JSONObject in) throws JSONException, IOException {
        JSONArray list = in.optJSONArray("images");
        if (list == null || list.length() == 0) {
            throw fail(400, 4, "No images to match");
        }
        int[] index = new int[list.length()];
        double[][] signatures = new double[index.length][];
        JSONArray detections = new JSONArray(), results = new JSONArray();
        for (int i = 0; i < index.length; i++) {
            index[i] = list.getJSONObject(i).optInt("index", i);
            BufferedImage image = decode(text(list.getJSONObject(i), "data"));
            int[] box = image == null ? null : face(image);
            if (box == null) {
                throw image == null ? fail(400, 2, "Image " + index[i] + " could not be decoded")
                        : fail(400, 3, "No face was found in image " + index[i]);
            }
            signatures[i] = signature(image, box);
            JSONObject face = describe(image, box).put("faceIndex", 0).put("rotationAngle", 0.0);
            detections.put(new JSONObject().put("imageIndex", index[i]).put("faces", new JSONArray().put(face)));
        }
        for (int i = 0; i < index.length; i++) {
            for (int j = i + 1; j < index.length; j++) {
                // For a correlation r, identical boxes give similarity 1 and score 1. Opposite
                // boxes give similarity 0. A box that does not vary gives r = 0, so similarity is
                // 0.5.
                double r = correlation(signatures[i], signatures[j]);
                results.put(new JSONObject().put("firstIndex", index[i]).put("firstFaceIndex", 0).put("secondIndex", index[j])
                        .put("secondFaceIndex", 0).put("similarity", (r + 1) / 2).put("score", r));
            }
        }
        return new JSONObject().put("code", 0).put("tag", in.opt("tag")).put("results", results).put("detections", detections);
    }

    private JSONObject detect(JSONObject in) throws JSONException, IOException {
        BufferedImage image = decode(text(in, "image"));
        if (image == null) {
            throw fail(400, 2, "Image could not be decoded");
        }
        JSONArray results = new JSONArray(), quality = new JSONArray();
        int[] box = face(image);
        if (box != null) {
            double[] stats = stats(image, box);
            Map<String, Double> measured = Map.of("Brightness", stats[0] / 255, "Contrast", stats[1] / 128,
                    "FaceWidth", (double) box[2]);
            // An empty list asks for nothing custom, as an absent one does
            JSONArray wanted = in.optJSONArray("customQuality");
            if (wanted == null || wanted.length() == 0) {
                wanted = new JSONArray("[{\"name\":\"Brightness\",\"min\":0.25,\"max\":0.85},"
                        + "{\"name\":\"Contrast\",\"min\":0.05},{\"name\":\"FaceWidth\",\"min\":64}]");
            }
            boolean compliant = true;
            for (int i = 0; i < wanted.length(); i++) {
                JSONObject item = wanted.getJSONObject(i);
                Double value = measured.get(item.getString("name"));
                Double min = item.isNull("min") ? null : item.getDouble("min");
                Double max = item.isNull("max") ? null : item.getDouble("max");
                if (value != null) {
                    boolean inside = (min == null || value >= min) && (max == null || value <= max);
                    compliant &= inside;
                    quality.put(new JSONObject().put("name", item.getString("name")).put("status", inside ? 1 : 0)
                            .put("value", value).put("min", min).put("max", max));
                }
            }
            // The attributes array is always empty here, whatever the request asks for, where a
            // real service would describe the face.
            results.put(describe(image, box).put("attributes", new JSONArray()).put("quality", quality)
                    .put("qualityCompliant", compliant));
        }
        return new JSONObject().put("code", 0).put("scenario", in.opt("scenario")).put("results", results);
    }

    private JSONObject search(JSONObject in) throws JSONException {
        BufferedImage image = decode(text(in.getJSONObject("image"), "content"));
        int[] box = image == null ? null : face(image);
        if (box == null) {
            throw dbFail(400, image == null ? "Image could not be decoded" : "No face was found in the image");
        }
        double[] signature = signature(image, box);
        JSONArray groupIds = in.optJSONArray("groupIds");
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject person : persons.values()) {
            boolean member = groupIds == null || groupIds.length() == 0;
            for (int i = 0; !member && i < groupIds.length(); i++) {
                member = contains(person.getJSONArray("groups"), groupIds.getString(i));
            }
            List<JSONObject> matches = new ArrayList<>();
            for (Stored stored : images.values()) {
                // Stored images without a face have nothing to compare
                if (member && stored.person().equals(person.getString("id")) && stored.signature() != null) {
                    double similarity = (correlation(signature, stored.signature()) + 1) / 2;
                    matches.add(new JSONObject(stored.record().toString()).put("similarity", similarity)
                            .put("distance", 1 - similarity));
                }
            }
            if (!matches.isEmpty()) {
                matches.sort(Comparator.comparingDouble(match -> -match.optDouble("similarity")));
                found.add(new JSONObject(person.toString()).put("images", new JSONArray(matches)));
            }
        }
        found.sort(Comparator.comparingDouble(p -> -p.optJSONArray("images").optJSONObject(0).optDouble("similarity")));
        return new JSONObject().put("persons", new JSONArray(found));
    }

    private JSONObject liveness(JSONObject in) throws JSONException {
        String id = text(in, "transactionId"), tag = id == null ? null : sessions.get(id);
        if (tag == null) {
            throw fail(404, 4, "Transaction " + id + " not found");
        }
        tag = in.isNull("tag") ? tag : in.getString("tag");
        byte[] raw = base64(text(in, "package"));
        JSONObject pack;
        try {
            pack = new JSONObject(new String(raw == null ? new byte[0] : raw, StandardCharsets.UTF_8));
        } catch (JSONException e) {
            pack = new JSONObject(); // an unreadable package is an incomplete one
        }
        boolean complete = pack.optBoolean("complete") && pack.optInt("sectorsDone") >= pack.optInt("sectorsRequired");
        BufferedImage image = decode(text(in, "image"));
        double[] stats = image == null ? null : stats(image, new int[]{0, 0, image.getWidth(), image.getHeight()});
        JSONArray hints = new JSONArray();
        // Liveness here is not judged from a live subject. It passes only when the package says
        // complete with all required sectors done, the image decodes, its mean luma is 40 to 220,
        // and its luma standard deviation is at least 20. Anything else answers UNKNOWN with
        // hints.
        if (stats != null && (stats[0] < 40 || stats[0] > 220)) {
            hints.put("environment");
        }
        if (!complete || stats == null || stats[1] < 20) {
            hints.put("subject");
        }
        JSONObject data = pack.optJSONObject("data");
        byte[] video = data == null ? null : base64(text(data, "video"));
        if (video != null) {
            uploads.add(new Upload("/api/v2/liveness/process", Map.of("transactionId", id, "tag", tag), "video/mp4", video));
        }
        boolean passed = hints.length() == 0;
        return new JSONObject().put("transactionId", id).put("tag", tag).put("liveness", passed ? "PASSED" : "UNKNOWN")
                .put("final", passed).put("hints", hints);
    }

    private JSONObject find(Map<String, JSONObject> table, String id) {
        JSONObject record = table.get(id);
        if (record == null) {
            throw dbFail(404, (table == persons ? "Person " : "Group ") + id + " not found");
        }
        return record;
    }

    private Stored image(String personId, String imageId) {
        Stored image = images.get(imageId);
        if (image == null || !image.person().equals(personId)) {
            throw dbFail(404, "Image " + imageId + " not found");
        }
        return image;
    }

    // Creates (record null) or edits a person or group from the body's name, metadata and (persons) groups
    private JSONObject save(Map<String, JSONObject> table, JSONObject record, JSONObject in) throws JSONException {
        boolean person = table == persons;
        JSONArray groupIds = person && in.has("groups") ? in.optJSONArray("groups") : null;
        for (int i = 0; groupIds != null && i < groupIds.length(); i++) {
            find(groups, groupIds.getString(i));
        }
        if (record == null) {
            record = new JSONObject().put("id", UUID.randomUUID().toString()).put("name", in.getString("name"))
                    .put("createdAt", Instant.now().toString()).put("groups", person ? new JSONArray() : null);
            table.put(record.getString("id"), record);
        }
        if (in.has("name")) {
            record.put("name", in.getString("name"));
        }
        if (in.has("metadata")) {
            record.put("metadata", in.optJSONObject("metadata"));
        }
        if (person && in.has("groups")) {
            record.put("groups", groupIds == null ? new JSONArray() : groupIds);
        }
        return record;
    }

    private JSONObject addImage(String personId, JSONObject in) throws JSONException {
        byte[] data = base64(text(in.getJSONObject("image"), "content"));
        BufferedImage image = decode(data);
        if (image == null) {
            throw dbFail(400, "Image could not be decoded");
        }
        String id = UUID.randomUUID().toString(), path = "/api/persons/" + personId + "/images/" + id;
        JSONObject record = new JSONObject().put("id", id)
                .put("contentType", data[0] == (byte) 0x89 ? "image/png" : "image/jpeg").put("path", path)
                .put("url", url() + path).put("createdAt", Instant.now().toString());
        int[] box = face(image);
        images.put(id, new Stored(personId, record, data, box == null ? null : signature(image, box)));
        return record;
    }

    private JSONObject editMembers(String groupId, JSONObject in) throws JSONException {
        JSONArray add = in.optJSONArray("add"), remove = in.optJSONArray("remove");
        for (JSONArray list : new JSONArray[]{add, remove}) {
            for (int i = 0; list != null && i < list.length(); i++) {
                find(persons, list.getString(i));
            }
        }
        for (int i = 0; add != null && i < add.length(); i++) {
            remove(persons.get(add.getString(i)).getJSONArray("groups"), groupId).put(groupId);
        }
        for (int i = 0; remove != null && i < remove.length(); i++) {
            remove(persons.get(remove.getString(i)).getJSONArray("groups"), groupId);
        }
        return new JSONObject();
    }

    // One page of the items when the query has page (1-based) and size, else all as page 1
    private static JSONObject page(List<JSONObject> items, Map<String, String> query) throws JSONException {
        int page = 1, size = Math.max(1, items.size());
        if (query.containsKey("page") && query.containsKey("size")) {
            page = Math.max(1, Integer.parseInt(query.get("page")));
            size = Math.max(1, Integer.parseInt(query.get("size")));
        }
        int from = (int) Math.min(items.size(), (long) (page - 1) * size);
        int to = (int) Math.min(items.size(), (long) from + size);
        return new JSONObject().put("items", new JSONArray(items.subList(from, to))).put("page", page)
                .put("totalPages", Math.max(1, (items.size() - 1) / size + 1));
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> query = new LinkedHashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            if (!pair.isEmpty()) {
                query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length < 2 ? "" : URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    private static JSONObject json(byte[] body) throws JSONException {
        return new JSONObject(new String(body, StandardCharsets.UTF_8));
    }

    private static String text(JSONObject json, String name) {
        return json.isNull(name) ? null : json.optString(name);
    }

    // The bytes of base64 text, or null when the text is null or not base64
    private static byte[] base64(String text) {
        try {
            return text == null ? null : Base64.getMimeDecoder().decode(text);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static BufferedImage decode(String base64) {
        return decode(base64(base64));
    }

    // The JPEG or PNG image, or null when there is none or it cannot be decoded
    private static BufferedImage decode(byte[] data) {
        try {
            return data == null ? null : ImageIO.read(new ByteArrayInputStream(data));
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    private static double luma(BufferedImage image, int x, int y) {
        int rgb = image.getRGB(x, y);
        return 0.299 * (rgb >> 16 & 255) + 0.587 * (rgb >> 8 & 255) + 0.114 * (rgb & 255);
    }

    // The face box {left, top, width, height} of the pixels whose luma differs from the border mean by
    // more than 25, or null when there are none
    private static int[] face(BufferedImage image) {
        int w = image.getWidth(), h = image.getHeight(), count = 0, left = w, top = h, right = -1, bottom = -1;
        double sum = 0;
        for (int i = 0; i < w * h; i++) {
            if (i % w == 0 || i / w == 0 || i % w == w - 1 || i / w == h - 1) {
                sum += luma(image, i % w, i / w);
                count++;
            }
        }
        for (int i = 0; i < w * h; i++) {
            int x = i % w, y = i / w;
            if (Math.abs(luma(image, x, y) - sum / count) > 25) {
                left = Math.min(left, x);
                top = Math.min(top, y);
                right = Math.max(right, x);
                bottom = Math.max(bottom, y);
            }
        }
        return right < 0 ? null : new int[]{left, top, right - left + 1, bottom - top + 1};
    }

    // Mean and standard deviation of the luma in a box
    private static double[] stats(BufferedImage image, int[] box) {
        double sum = 0, squares = 0, n = box[2] * box[3];
        for (int y = box[1]; y < box[1] + box[3]; y++) {
            for (int x = box[0]; x < box[0] + box[2]; x++) {
                double v = luma(image, x, y);
                sum += v;
                squares += v * v;
            }
        }
        return new double[]{sum / n, Math.sqrt(Math.max(0, squares / n - sum / n * sum / n))};
    }

    // The box scaled to 32x32 luma values, each the mean of its part of the box
    private static double[] signature(BufferedImage image, int[] box) {
        double[] values = new double[32 * 32];
        for (int i = 0; i < values.length; i++) {
            int x = box[0] + i % 32 * box[2] / 32, y = box[1] + i / 32 * box[3] / 32;
            values[i] = stats(image, new int[]{x, y, Math.max(1, box[0] + (i % 32 + 1) * box[2] / 32 - x),
                    Math.max(1, box[1] + (i / 32 + 1) * box[3] / 32 - y)})[0];
        }
        return values;
    }

    // Pearson correlation of two signatures; 0 when either does not vary
    private static double correlation(double[] a, double[] b) {
        double meanA = 0, meanB = 0, cov = 0, varA = 0, varB = 0;
        for (int i = 0; i < a.length; i++) {
            meanA += a[i] / a.length;
            meanB += b[i] / b.length;
        }
        for (int i = 0; i < a.length; i++) {
            cov += (a[i] - meanA) * (b[i] - meanB);
            varA += (a[i] - meanA) * (a[i] - meanA);
            varB += (b[i] - meanB) * (b[i] - meanB);
        }
        return varA < 1e-9 || varB < 1e-9 ? 0 : Math.max(-1, Math.min(1, cov / Math.sqrt(varA * varB)));
    }

    // The face as the service describes it: rect [l, t, r, b], landmarks (eyes, nose, mouth corners), PNG crop
    private static JSONObject describe(BufferedImage image, int[] box) throws JSONException, IOException {
        int l = box[0], t = box[1], w = box[2], h = box[3];
        JSONArray landmarks = new JSONArray();
        // The landmarks are fixed fractions of the box, not found features. For a box at (10, 20)
        // that is 100x200, the left eye is at (40, 100) and the nose at (60, 140).
        for (double[] mark : new double[][]{{0.3, 0.4}, {0.7, 0.4}, {0.5, 0.6}, {0.35, 0.8}, {0.65, 0.8}}) {
            landmarks.put(new JSONArray().put(l + mark[0] * w).put(t + mark[1] * h));
        }
        BufferedImage crop = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        crop.setRGB(0, 0, w, h, image.getRGB(l, t, w, h, null, 0, w), 0, w);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(crop, "png", png);
        return new JSONObject().put("rect", new JSONArray().put(l).put(t).put(l + w).put(t + h))
                .put("landmarks", landmarks).put("crop", Base64.getEncoder().encodeToString(png.toByteArray()));
    }

    private static boolean contains(JSONArray ids, String id) {
        for (int i = 0; i < ids.length(); i++) {
            if (id.equals(ids.optString(i))) {
                return true;
            }
        }
        return false;
    }

    private static JSONArray remove(JSONArray ids, String id) {
        for (int i = ids.length() - 1; i >= 0; i--) {
            if (id.equals(ids.optString(i))) {
                ids.remove(i);
            }
        }
        return ids;
    }

    private static Fail fail(int status, int code, String message) {
        return new Fail(status, Map.of("code", code, "message", message));
    }

    private static Fail dbFail(int status, String message) {
        return new Fail(status, Map.of("status_code", status, "msg", message));
    }
}
