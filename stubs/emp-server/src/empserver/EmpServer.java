// A small working replacement of the EMP API server, for tests and local runs. Not the real server.
// This file holds the HTTP transport, form and multipart decoding, lenient JSON parsing, sessions
// and seed loading. The actions themselves are in Actions.java.
package empserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class EmpServer {
    public static final String SEED_FILE = "stubs/emp-server/data.json";
    public static final String COOKIE = "EMPSESSION";

    /** "@day+N" is local midnight N days from today; "@day+N HH:mm" is that wall time as UTC. */
    private static final Pattern DAY = Pattern.compile("@day([+-]\\d+)(?: (\\d{1,2}):(\\d{2}))?");

    private final HttpServer server;
    private final ExecutorService executor;
    private final Map<String, Integer> sessions = new HashMap<>();
    private Actions actions;

    private EmpServer(int port) throws IOException {
        reset();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.createContext("/emp/get", this::handle);
        server.start();
    }

    public static EmpServer start(int port) {
        try {
            return new EmpServer(port);
        } catch (IOException e) {
            throw new RuntimeException("cannot start the EMP server", e);
        }
    }

    public static void main(String[] args) {
        EmpServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(s.getUrl());
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/emp/get/";
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** Reloads the seed file and forgets every session. */
    public synchronized void reset() {
        try {
            JSONObject seed = new JSONObject(Files.readString(Paths.get(SEED_FILE)));
            resolveDays(seed);
            actions = new Actions(seed);
            sessions.clear();
        } catch (IOException | JSONException e) {
            throw new RuntimeException("cannot load " + SEED_FILE, e);
        }
    }

    /** The live state (tables as JSON arrays), for tests to inspect or adjust. */
    public synchronized JSONObject state() {
        return actions.state;
    }

    // ---- HTTP ----------------------------------------------------------------------------------

    private void handle(HttpExchange ex) throws IOException {
        JSONObject result;
        String setCookie = null;
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            Map<String, String> form = new HashMap<>();
            Actions.Upload upload = null;
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.toLowerCase().startsWith("multipart/form-data"))
                upload = parseMultipart(body, boundary(type), form);
            else
                parseUrlEncoded(new String(body, StandardCharsets.ISO_8859_1), form);

            String action = form.getOrDefault("action", "");
            String session = cookie(ex.getRequestHeaders().getFirst("Cookie"));
            synchronized (this) {
                if (action.equals("logout")) {
                    sessions.remove(session);
                    setCookie = COOKIE + "=; Path=/; Max-Age=0";
                    result = new JSONObject();
                } else {
                    JSONObject data = parseData(form.get("data"));
                    if (data == null)
                        result = error("invalid_data");
                    else if (action.equals("login")) {
                        result = actions.login(data);
                        if (result.getString("error").isEmpty()) {
                            session = UUID.randomUUID().toString().replace("-", "");
                            sessions.put(session, result.getJSONObject("result").getInt("id"));
                            setCookie = COOKIE + "=" + session + "; Path=/";
                        }
                    } else if (session == null || !sessions.containsKey(session))
                        result = error("not_logged_in");
                    else
                        result = actions.handle(action, data, sessions.get(session), upload);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = error("server_error");
        }
        try {
            if (!result.has("error"))
                result.put("error", "");
            byte[] out = new JSONObject().put("result", result).toString().getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            if (setCookie != null)
                ex.getResponseHeaders().add("Set-Cookie", setCookie);
            ex.sendResponseHeaders(200, out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        } catch (JSONException e) {
            throw new IOException(e);
        } finally {
            ex.close();
        }
    }

    static JSONObject error(String code) {
        try {
            return new JSONObject().put("error", code);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String cookie(String header) {
        if (header == null)
            return null;
        for (String part : header.split("[;,]")) {
            String p = part.trim();
            if (p.startsWith(COOKIE + "="))
                return p.substring(COOKIE.length() + 1);
        }
        return null;
    }

    private static void parseUrlEncoded(String text, Map<String, String> form) {
        for (String pair : text.split("&")) {
            if (pair.isEmpty())
                continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static String boundary(String contentType) {
        Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType);
        return m.find() ? m.group(1).trim() : "*****";
    }

    /** Lenient multipart reader: text parts go into the form, the "file" part is returned. */
    private static Actions.Upload parseMultipart(byte[] body, String boundary, Map<String, String> form) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        Actions.Upload upload = null;
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-')
                break;
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headersEnd < 0)
                break;
            int next = indexOf(body, delimiter, headersEnd + 4);
            int end = next < 0 ? body.length : next;
            if (end >= 2 && body[end - 2] == '\r' && body[end - 1] == '\n')
                end -= 2;
            String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
            String name = attribute(headers, "name");
            String filename = attribute(headers, "filename");
            byte[] content = Arrays.copyOfRange(body, headersEnd + 4, Math.max(end, headersEnd + 4));
            if (filename != null)
                upload = new Actions.Upload(filename, content);
            else if (name != null)
                form.put(name, new String(content, StandardCharsets.UTF_8));
            pos = next;
        }
        return upload;
    }

    private static String attribute(String headers, String key) {
        Matcher m = Pattern.compile("(?i)[;\\s]" + key + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++)
                if (data[i + j] != pattern[j])
                    continue outer;
            return i;
        }
        return -1;
    }

    // ---- JSON ----------------------------------------------------------------------------------

    /**
     * Parses the data field: absent means {}, duplicate keys keep the last value, and "%26" in
     * strings turns back into "&". Answers null when the text is not a JSON object.
     */
    static JSONObject parseData(String text) {
        if (text == null || text.trim().isEmpty())
            return new JSONObject();
        // A raw multipart value is JSON as it stands; a pre-encoded one is URL-decoded first.
        for (int attempt = 0; attempt < 2; attempt++) {
            try {
                String candidate = attempt == 0 ? text : URLDecoder.decode(text.replace("+", "%2B"), StandardCharsets.UTF_8);
                Object value = readValue(new JSONTokener(candidate));
                if (value instanceof JSONObject)
                    return (JSONObject) value;
            } catch (JSONException | IllegalArgumentException e) {
                // try the next reading
            }
        }
        return null;
    }

    private static Object readValue(JSONTokener t) throws JSONException {
        char c = t.nextClean();
        if (c == '{') {
            JSONObject object = new JSONObject();
            if (t.nextClean() == '}')
                return object;
            t.back();
            while (true) {
                if (t.nextClean() != '"')
                    throw t.syntaxError("key expected");
                String key = t.nextString('"');
                if (t.nextClean() != ':')
                    throw t.syntaxError("':' expected");
                object.put(key, readValue(t));
                char d = t.nextClean();
                if (d == '}')
                    return object;
                if (d != ',')
                    throw t.syntaxError("',' or '}' expected");
            }
        }
        if (c == '[') {
            JSONArray array = new JSONArray();
            if (t.nextClean() == ']')
                return array;
            t.back();
            while (true) {
                array.put(readValue(t));
                char d = t.nextClean();
                if (d == ']')
                    return array;
                if (d != ',')
                    throw t.syntaxError("',' or ']' expected");
            }
        }
        if (c == '"')
            return t.nextString('"').replace("%26", "&");
        t.back();
        Object value = t.nextValue();
        if (value instanceof JSONObject || value instanceof JSONArray || value instanceof String)
            throw t.syntaxError("unexpected value");
        return value;
    }

    /** Replaces "@day..." strings anywhere in the seed with epoch seconds. */
    private static Object resolveDays(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            JSONObject o = (JSONObject) value;
            List<String> keys = new ArrayList<>();
            for (Iterator<String> it = o.keys(); it.hasNext(); )
                keys.add(it.next());
            for (String k : keys)
                o.put(k, resolveDays(o.get(k)));
        } else if (value instanceof JSONArray) {
            JSONArray a = (JSONArray) value;
            for (int i = 0; i < a.length(); i++)
                a.put(i, resolveDays(a.get(i)));
        } else if (value instanceof String) {
            Matcher m = DAY.matcher((String) value);
            if (m.matches()) {
                LocalDate day = LocalDate.now().plusDays(Integer.parseInt(m.group(1).replace("+", "")));
                if (m.group(2) == null)
                    return day.atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
                return day.atTime(Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3))).toEpochSecond(ZoneOffset.UTC);
            }
        }
        return value;
    }

    static String sha1(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8)))
                sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
