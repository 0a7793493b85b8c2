/*
 * Replacement for xUtils 2's com.lidroid.xutils.http.RequestParams: query
 * parameters and body parameters; a File among the body parameters makes the
 * body multipart/form-data, otherwise it is a UTF-8 form.
 */
package com.lidroid.xutils.http;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class RequestParams {
    private final List<Object[]> query = new ArrayList<>();
    private final List<Object[]> body = new ArrayList<>();

    public void addQueryStringParameter(String name, String value) {
        query.add(new Object[]{name, value});
    }

    public void addBodyParameter(String name, String value) {
        body.add(new Object[]{name, value});
    }

    public void addBodyParameter(String name, File file) {
        body.add(new Object[]{name, file});
    }

    String withQuery(String url) throws IOException {
        return query.isEmpty() ? url : url + (url.contains("?") ? "&" : "?") + form(query);
    }

    void writeBody(HttpURLConnection connection) throws IOException {
        boolean multipart = false;
        for (Object[] p : body) {
            multipart |= p[1] instanceof File;
        }
        String boundary = "----xutils" + System.nanoTime();
        connection.setRequestProperty("Content-Type", multipart
                ? "multipart/form-data; boundary=" + boundary
                : "application/x-www-form-urlencoded; charset=UTF-8");
        try (OutputStream out = connection.getOutputStream()) {
            if (!multipart) {
                out.write(form(body).getBytes(StandardCharsets.UTF_8));
                return;
            }
            for (Object[] p : body) {
                String head = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + p[0] + "\"";
                if (p[1] instanceof File) {
                    File file = (File) p[1];
                    head += "; filename=\"" + file.getName() + "\"\r\nContent-Type: application/octet-stream";
                    out.write((head + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                    Files.copy(file.toPath(), out);
                } else {
                    out.write((head + "\r\n\r\n" + p[1]).getBytes(StandardCharsets.UTF_8));
                }
                out.write("\r\n".getBytes(StandardCharsets.UTF_8));
            }
            out.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        }
    }

    private static String form(List<Object[]> pairs) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (Object[] p : pairs) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode((String) p[0], "UTF-8")).append('=')
                    .append(URLEncoder.encode(String.valueOf(p[1]), "UTF-8"));
        }
        return sb.toString();
    }
}
