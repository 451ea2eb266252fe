/*
 * Uploads one stream as a multipart form POST and returns the reply as text. uploadFile writes the
 * part header, the raw bytes and the closing boundary by hand, then readBody turns the status into
 * either the UTF-8 body or an IOException.
 */
package lv.synelor.pf.util;

import com.google.common.io.ByteStreams;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class ConnectionUtil {

    private static final String BOUNDARY = "----pfUploadBoundary";

    /**
     * POSTs the stream as the one file of a multipart form and returns the response body.
     */
    public static String uploadFile(String url, String fieldName, String fileName, InputStream data)
            throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // getOutputStream throws unless output is enabled first.
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
        OutputStream out = connection.getOutputStream();
        // The blank line after the headers ends the part header, and the file bytes follow
        // directly.
        out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + fieldName + "\"; filename=\""
                + fileName + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
        ByteStreams.copy(data, out);
        // The two hyphens after the boundary mark the end of the whole form.
        out.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
        out.close();
        return readBody(connection);
    }

    /**
     * The body of a successful response as text; IOException for any other response.
     */
    private static String readBody(HttpURLConnection connection) throws IOException {
        int code = connection.getResponseCode();
        // Any 2xx passes: 201/100 is 2, while 404/100 is 4 and throws.
        if (code / 100 != 2) {
            throw new IOException("HTTP " + code);
        }
        InputStream in = connection.getInputStream();
        byte[] body = ByteStreams.toByteArray(in);
        in.close();
        return new String(body, "UTF-8");
    }
}
