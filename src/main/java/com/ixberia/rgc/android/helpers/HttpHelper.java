package com.ixberia.rgc.android.helpers;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Requests to the web service. Its credentials are answered by the default Authenticator the
 * startup registers.
 */
public class HttpHelper {

    /** The web service endpoint beside the given one, e.g. ".../rgc/ws" to ".../rgc/register". */
    public static URL sibling(URL url, String name) throws MalformedURLException {
        // Resolved as a relative reference, so only the last path segment is replaced.
        return new URL(url, name);
    }

    /**
     * Posts the fields as a form and returns the answer; an HTTP error throws.
     *
     * @param fields names and values, alternating; a null value is sent empty
     */
    public static InputStream post(URL url, String... fields) throws IOException {
        StringBuilder form = new StringBuilder();
        // Fields come in pairs; an odd count runs past the end of the array.
        for (int i = 0; i < fields.length; i += 2) {
            if (i > 0)
                form.append('&');
            // Only values are encoded: "a b&c" is sent as a+b%26c.
            form.append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1] == null ? "" : fields[i + 1], "UTF-8"));
        }
        HttpURLConnection con = (HttpURLConnection) url.openConnection();
        con.setDoOutput(true);
        con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        OutputStream out = con.getOutputStream();
        out.write(form.toString().getBytes("UTF-8"));
        out.close();
        // An HTTP error status throws here; the caller must close the stream.
        return con.getInputStream();
    }
}
