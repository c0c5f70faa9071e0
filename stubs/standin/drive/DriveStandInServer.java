// Stand-in for the Google Drive v3 REST service (www.googleapis.com/drive/v3), on the JDK's
// com.sun.net.httpserver, for the calls the app's Drive client makes: list files by name and by parent
// (the "q" forms name = '...' and '...' in parents, joined by "and"), create a folder or file, upload
// (uploadType=multipart or media) and update (PATCH, also as POST with X-HTTP-Method-Override). Each
// file is kept in the server's folder on disk: its content as <id>, its metadata as <id>.json. Requests
// without a bearer token are refused with 401.
//
// Run: java -cp <runtime class path> standin.drive.DriveStandInServer [folder] [port]
// (port 0 or none: an ephemeral one); it prints the root URL to put in the app's "drive_root_url" setting.
package standin.drive;

import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

public class DriveStandInServer implements Closeable {

    private static final JsonFactory JSON = GsonFactory.getDefaultInstance();
    private static final String QUOTED = "'((?:[^'\\\\]|\\\\.)*)'";
    private static final Pattern NAME_CLAUSE = Pattern.compile("^name\\s*=\\s*" + QUOTED + "$");
    private static final Pattern PARENT_CLAUSE = Pattern.compile("^" + QUOTED + "\\s+in\\s+parents$");

    private final HttpServer server;
    private final java.io.File folder;
    private final Map<String, File> files = new LinkedHashMap<>();

    public DriveStandInServer(java.io.File folder, int port) throws IOException {
        this.folder = folder;
        folder.mkdirs();
        java.io.File[] stored = folder.listFiles((dir, name) -> name.endsWith(".json"));
        if (stored != null) {
            for (java.io.File f : stored) {
                File file = JSON.fromString(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8), File.class);
                files.put(file.getId(), file);
            }
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("localhost"), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The root URL the Drive client is built with, ending in '/'. */
    public String getRootUrl() {
        return "http://localhost:" + server.getAddress().getPort() + "/";
    }

    @Override
    public void close() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        java.io.File folder = args.length > 0 ? new java.io.File(args[0]) : Files.createTempDirectory("drive").toFile();
        DriveStandInServer server = new DriveStandInServer(folder, args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println("Drive stand-in serving " + folder.getAbsolutePath() + " at " + server.getRootUrl());
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            // Any non-empty bearer token passes because the token itself is never checked, whereas
            // Drive answers an invalid one with 401.
            if (auth == null || !auth.startsWith("Bearer ") || auth.length() == "Bearer ".length()) {
                error(exchange, 401, "Login Required.");
                return;
            }
            String method = exchange.getRequestMethod();
            String override = exchange.getRequestHeaders().getFirst("X-HTTP-Method-Override");
            if (override != null) {
                method = override;
            }
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            byte[] body = exchange.getRequestBody().readAllBytes();
            if ("gzip".equals(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
                body = new GZIPInputStream(new ByteArrayInputStream(body)).readAllBytes();
            }
            boolean upload = path.startsWith("/upload/drive/v3/files");
            String rest = path.substring(upload ? "/upload/drive/v3/files".length() : Math.min(path.length(), "/drive/v3/files".length()));
            if (!upload && !path.startsWith("/drive/v3/files")) {
                error(exchange, 404, "Not Found");
                return;
            }
            String id = rest.startsWith("/") ? rest.substring(1) : "";
            synchronized (this) {
                if (id.isEmpty() && method.equals("GET") && !upload) {
                    list(exchange, query.get("q"));
                } else if (id.isEmpty() && method.equals("POST")) {
                    // A new file gets only this id and what the request body sets, with no
                    // createdTime, modifiedTime or size, which Drive fills in.
                    File file = new File().setId(UUID.randomUUID().toString().replace("-", ""));
                    byte[] content = readUpload(exchange, upload ? query.get("uploadType") : null, body, file);
                    if (file.getName() == null) {
                        file.setName("Untitled");
                    }
                    store(file, content != null ? content : new byte[0]);
                    json(exchange, 200, JSON.toString(file));
                } else if (!files.containsKey(id)) {
                    error(exchange, 404, "File not found: " + id + ".");
                } else if (method.equals("PATCH")) {
                    File file = files.get(id);
                    byte[] content = readUpload(exchange, upload ? query.get("uploadType") : null, body, file);
                    store(file, content != null ? content : Files.readAllBytes(new java.io.File(folder, id).toPath()));
                    json(exchange, 200, JSON.toString(file));
                } else {
                    // A GET, download or DELETE of one file ends here with 400, while Drive serves
                    // files.get, alt=media downloads and files.delete.
                    error(exchange, 400, "Unsupported request: " + method + " " + path);
                }
            }
        } catch (IllegalArgumentException e) {
            error(exchange, 400, "Invalid Value: " + e.getMessage());
        } catch (RuntimeException | IOException e) {
            e.printStackTrace();
            error(exchange, 500, e.toString());
        } finally {
            exchange.close();
        }
    }

    private void list(HttpExchange exchange, String q) throws IOException {
        Predicate<File> filter = file -> true;
        if (q != null && !q.trim().isEmpty()) {
            for (String clause : splitClauses(q.trim())) {
                Matcher name = NAME_CLAUSE.matcher(clause);
                Matcher parent = PARENT_CLAUSE.matcher(clause);
                if (name.matches()) {
                    String wanted = unescape(name.group(1));
                    filter = filter.and(file -> wanted.equals(file.getName()));
                } else if (parent.matches()) {
                    String wanted = unescape(parent.group(1));
                    filter = filter.and(file -> file.getParents() != null && file.getParents().contains(wanted));
                } else {
                    throw new IllegalArgumentException("Invalid query clause: " + clause);
                }
            }
        }
        // All matches come back in one list with no nextPageToken, and pageSize and fields are
        // ignored, so each file carries all its stored metadata.
        List<File> found = new ArrayList<>();
        for (File file : files.values()) {
            if (filter.test(file)) {
                found.add(file);
            }
        }
        json(exchange, 200, JSON.toString(new FileList().setFiles(found)));
    }

    /** Splits a query on the "and" that stand outside quoted values. */
    private static List<String> splitClauses(String q) {
        List<String> clauses = new ArrayList<>();
        StringBuilder current = new StringBuilder();
        boolean quoted = false;
        for (int i = 0; i < q.length(); i++) {
            char c = q.charAt(i);
            if (quoted && c == '\\' && i + 1 < q.length()) {
                current.append(c).append(q.charAt(++i));
                continue;
            }
            if (c == '\'') {
                quoted = !quoted;
            }
            if (!quoted && q.startsWith(" and ", i)) {
                clauses.add(current.toString().trim());
                current.setLength(0);
                i += " and ".length() - 1;
                continue;
            }
            current.append(c);
        }
        if (quoted) {
            throw new IllegalArgumentException("Unterminated string in query: " + q);
        }
        clauses.add(current.toString().trim());
        return clauses;
    }

    private static String unescape(String value) {
        return value.replaceAll("\\\\(.)", "$1");
    }

    /**
     * Reads the request body into the file's metadata and returns the content it carries: none for
     * a plain metadata request, the whole body for uploadType=media, the second part for multipart.
     */
    private static byte[] readUpload(HttpExchange exchange, String uploadType, byte[] body, File file) throws IOException {
        if (uploadType == null) {
            if (body.length > 0) {
                merge(file, JSON.fromString(new String(body, StandardCharsets.UTF_8), File.class));
            }
            return null;
        }
        if (uploadType.equals("media")) {
            return body;
        }
        if (!uploadType.equals("multipart")) {
            // uploadType=resumable, which Drive supports, is refused here as an invalid value.
            throw new IllegalArgumentException("uploadType " + uploadType);
        }
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType == null ? "" : contentType);
        if (!boundary.find()) {
            throw new IllegalArgumentException("multipart body without boundary");
        }
        // ISO-8859-1 maps each byte to one char, so the parts can be cut as text and turned back into bytes.
        String text = new String(body, StandardCharsets.ISO_8859_1);
        List<byte[]> parts = new ArrayList<>();
        for (String part : text.split("--" + Pattern.quote(boundary.group(1)))) {
            int headersEnd = part.indexOf("\r\n\r\n");
            if (headersEnd < 0) {
                continue;
            }
            String content = part.substring(headersEnd + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            parts.add(content.getBytes(StandardCharsets.ISO_8859_1));
        }
        if (parts.size() != 2) {
            throw new IllegalArgumentException("multipart body needs metadata and media parts");
        }
        merge(file, JSON.fromString(new String(parts.get(0), StandardCharsets.UTF_8), File.class));
        return parts.get(1);
    }

    private static void merge(File file, File metadata) {
        // Only name, mimeType and parents are taken from the body; any other metadata field in it
        // is dropped.
        if (metadata.getName() != null) {
            file.setName(metadata.getName());
        }
        if (metadata.getMimeType() != null) {
            file.setMimeType(metadata.getMimeType());
        }
        // Parents are replaced outright, while Drive v3 does not let an update write parents and
        // takes addParents and removeParents instead.
        if (metadata.getParents() != null) {
            file.setParents(metadata.getParents());
        }
    }

    private void store(File file, byte[] content) throws IOException {
        Files.write(new java.io.File(folder, file.getId()).toPath(), content);
        Files.write(new java.io.File(folder, file.getId() + ".json").toPath(), JSON.toString(file).getBytes(StandardCharsets.UTF_8));
        files.put(file.getId(), file);
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                query.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return Collections.unmodifiableMap(query);
    }

    private static void error(HttpExchange exchange, int code, String message) throws IOException {
        // The error body holds only code and message, without the errors array and status that
        // Drive's error responses carry.
        Map<String, Object> error = new LinkedHashMap<>();
        error.put("code", code);
        error.put("message", message);
        json(exchange, code, JSON.toString(Collections.singletonMap("error", error)));
    }

    private static void json(HttpExchange exchange, int code, String json) throws IOException {
        send(exchange, code, "application/json; charset=UTF-8", json.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
