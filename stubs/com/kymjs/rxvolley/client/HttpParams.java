// Stand-in for the RxVolley HTTP library (not served by any registry): request fields, written as
// a UTF-8 form body, or as multipart/form-data once a File is among them.
package com.kymjs.rxvolley.client;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class HttpParams {
    private final Map<String, Object> fields = new LinkedHashMap<>();
    private final String boundary = UUID.randomUUID().toString();

    public void put(String key, String value) {
        fields.put(key, value);
    }

    public void put(String key, File file) {
        fields.put(key, file);
    }

    private boolean hasFile() {
        for (Object value : fields.values())
            if (value instanceof File) return true;
        return false;
    }

    public String getContentType() {
        return hasFile() ? "multipart/form-data; boundary=" + boundary
                : "application/x-www-form-urlencoded; charset=UTF-8";
    }

    public void writeTo(OutputStream out) throws IOException {
        StringBuilder sb = new StringBuilder();
        if (!hasFile()) {
            for (Map.Entry<String, Object> e : fields.entrySet()) {
                if (sb.length() > 0) sb.append('&');
                sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode((String) e.getValue(), "UTF-8"));
            }
            out.write(sb.toString().getBytes("UTF-8"));
            return;
        }
        for (Map.Entry<String, Object> e : fields.entrySet()) {
            String head = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey() + "\"";
            if (e.getValue() instanceof File) {
                File file = (File) e.getValue();
                out.write((head + "; filename=\"" + file.getName()
                        + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
                InputStream in = new FileInputStream(file);
                try {
                    byte[] buf = new byte[8192];
                    for (int n; (n = in.read(buf)) != -1; ) out.write(buf, 0, n);
                } finally {
                    in.close();
                }
            } else {
                out.write((head + "\r\n\r\n" + e.getValue()).getBytes("UTF-8"));
            }
            out.write("\r\n".getBytes("UTF-8"));
        }
        out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
    }
}
