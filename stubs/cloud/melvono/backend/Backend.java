// Stand-in for the app's server, which cannot be had: a small HTTP server on 127.0.0.1 that answers
// the signed /iot operations, serves files under /files/ and echoes any other POST, so the app's
// HTTP code can run against it. Rows and files are kept in memory.
package cloud.melvono.backend;

import cloud.melvono.api.entity.ACode;
import cloud.melvono.api.entity.AData;
import cloud.melvono.api.entity.AList;
import cloud.melvono.api.entity.AResult;
import cloud.melvono.api.util.MD5;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Backend {
    private final HttpServer server;
    private final String secret;
    private final Map<String, AList> clouds = new HashMap<>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private int nextId = 1;

    private Backend(HttpServer server, String secret) {
        this.server = server;
        this.secret = secret;
    }

    /** Port 0 takes any free port. */
    public static Backend start(int port, String secret) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        final Backend backend = new Backend(server, secret);
        server.createContext("/", ex -> { try { backend.handle(ex); } finally { ex.close(); } });
        server.start();
        return backend;
    }

    public int port() { return server.getAddress().getPort(); }

    public void stop() { server.stop(0); }

    /** Makes bytes available at GET /files/name. */
    public void putFile(String name, byte[] bytes) { files.put(name, bytes); }

    /** Args: port secret. */
    public static void main(String[] args) throws IOException {
        Backend backend = start(Integer.parseInt(args[0]), args[1]);
        System.out.println("http://127.0.0.1:" + backend.port());
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> query = Fields(ex.getRequestURI().getRawQuery());
        if (!"POST".equals(ex.getRequestMethod())) {
            // A signed download (IotProxy.Download) must carry a valid token.
            boolean refused = query.containsKey("token") && !Signed(query);
            byte[] bytes = path.startsWith("/files/") && !refused ? files.get(path.substring(7)) : null;
            if (bytes == null) { ex.sendResponseHeaders(404, -1); return; }
            ex.sendResponseHeaders(200, bytes.length);
            ex.getResponseBody().write(bytes);
            return;
        }
        Map<String, String> form = new LinkedHashMap<>(), names = new HashMap<>();
        Map<String, byte[]> blobs = new HashMap<>();
        byte[] body = ReadAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.toLowerCase().startsWith("multipart/form-data"))
            Multipart(body, type.replaceAll("(?i).*boundary=\"?([^\";]+)\"?.*", "$1"), form, names, blobs);
        else
            form.putAll(Fields(new String(body, "UTF-8")));
        AResult r = path.equals("/iot") ? Iot(query, form, names, blobs) : new AResult();
        if (!path.equals("/iot")) {
            for (Map.Entry<String, String> e : query.entrySet()) r.putData(e.getKey(), e.getValue());
            for (Map.Entry<String, String> e : form.entrySet()) r.putData(e.getKey(), e.getValue());
            for (String field : names.keySet()) {
                r.putData("file_name", names.get(field));
                r.putData("length", blobs.get(field).length);
            }
        }
        byte[] out = r.toString().getBytes("UTF-8");
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(200, out.length);
        ex.getResponseBody().write(out);
    }

    private AResult Iot(Map<String, String> q, Map<String, String> form, Map<String, String> names, Map<String, byte[]> blobs) {
        if (!Signed(q)) return new AResult(ACode.INVALID_DEVICE, "无效的设备");
        String op = String.valueOf(q.get("op"));
        AList rows = clouds.get(String.valueOf(q.get("cloud")));
        if (rows == null) clouds.put(String.valueOf(q.get("cloud")), rows = new AList());
        AResult r = new AResult();
        if (op.equals("Login")) {
            AData data = Row(form);
            data.put("device", q.get("device"));
            r.setData(data);
        } else if (op.equals("Add")) {
            AData row = Row(form).put("id", nextId++);
            rows.add(row);
            r.setData(row);
        } else if (op.equals("Modify") || op.equals("Get")) {
            AData row = Find(rows, form.containsKey("id") ? form.get("id") : q.get("id"));
            if (row == null) return new AResult(ACode.RECORD_NOT_EXIST, "记录不存在");
            if (op.equals("Modify"))
                for (Map.Entry<String, String> e : form.entrySet())
                    if (!e.getKey().equals("id")) row.put(e.getKey(), e.getValue());
            r.setData(row);
        } else if (op.equals("List")) {
            r.setRows(new AList().addAll(rows));
        } else if (op.equals("Page")) {
            int size = Integer.parseInt(q.get("rows")), from = (Integer.parseInt(q.get("page")) - 1) * size;
            AList page = new AList();
            for (int i = Math.max(from, 0); i < Math.min(from + size, rows.length()); i++) page.add(rows.get(i));
            r.setRows(page);
        } else if (op.equals("Upload")) {
            if (!blobs.containsKey("filename")) return new AResult(ACode.FIELD_REQUIRED, "缺少文件");
            String name = (nextId++) + "_" + names.get("filename");
            files.put(name, blobs.get("filename"));
            r.putData("file_name", name);
            r.putData("length", blobs.get("filename").length);
            r.putData("original_name", form.get("original_name"));
        } else {
            return new AResult(ACode.UNKNOWN_ACTION, "未知的服务");
        }
        return r;
    }

    private boolean Signed(Map<String, String> q) {
        return MD5.MD32(q.get("appid") + q.get("device") + secret + q.get("nonce") + q.get("time")).equals(q.get("token"));
    }

    private static AData Row(Map<String, String> form) {
        AData row = new AData();
        for (Map.Entry<String, String> e : form.entrySet()) row.put(e.getKey(), e.getValue());
        return row;
    }

    private static AData Find(AList rows, String id) {
        for (AData row : rows.getList())
            if (String.valueOf(row.getInteger("id")).equals(id)) return row;
        return null;
    }

    private static Map<String, String> Fields(String text) throws IOException {
        Map<String, String> map = new LinkedHashMap<>();
        if (text == null || text.isEmpty()) return map;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) map.put(URLDecoder.decode(pair, "UTF-8"), "");
            else map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return map;
    }

    /** Splits a multipart body: plain parts go to form, file parts to names (their file name) and blobs. */
    private static void Multipart(byte[] body, String boundary, Map<String, String> form,
                                  Map<String, String> names, Map<String, byte[]> blobs) throws IOException {
        byte[] delim = ("\r\n--" + boundary).getBytes("ISO-8859-1");
        int pos = IndexOf(body, Arrays.copyOfRange(delim, 2, delim.length), 0);
        while (pos >= 0) {
            int start = pos + delim.length - 2;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') return;
            int headEnd = IndexOf(body, "\r\n\r\n".getBytes("ISO-8859-1"), start);
            int next = headEnd < 0 ? -1 : IndexOf(body, delim, headEnd + 4);
            if (next < 0) return;
            String head = new String(body, start, headEnd - start, "UTF-8");
            String name = Attr(head, "name"), fileName = Attr(head, "filename");
            byte[] data = Arrays.copyOfRange(body, headEnd + 4, next);
            if (fileName == null) form.put(name, new String(data, "UTF-8"));
            else { names.put(name, fileName); blobs.put(name, data); }
            pos = next + 2;
        }
    }

    private static String Attr(String head, String key) {
        Matcher m = Pattern.compile("[;\\s]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static int IndexOf(byte[] data, byte[] part, int from) {
        outer:
        for (int i = from; i <= data.length - part.length; i++) {
            for (int j = 0; j < part.length; j++) if (data[i + j] != part[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static byte[] ReadAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) != -1; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
