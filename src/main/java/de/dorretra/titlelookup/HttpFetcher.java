package de.dorretra.titlelookup;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class HttpFetcher {

    /**
     * Returns the body decoded as UTF-8 for status 200, and an empty page for any other status, so
     * the callers' matchers find nothing. A new client is created for every call.
     */
    public static String fetch(String url) {
        String content = "";

        InputStream is = null;
        HttpGet httpGet = new HttpGet(url);
        DefaultHttpClient httpClient = new DefaultHttpClient();
        HttpResponse response;
        try {
            response = httpClient.execute(httpGet);
        } catch (IOException ex) {
            // a failed request is passed on as an unchecked exception
            throw new IllegalStateException(ex);
        }

        int statusCode = response.getStatusLine().getStatusCode();
        if (statusCode == HttpStatus.SC_OK) {
            HttpEntity entity = response.getEntity();
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();

            try {
                is = entity.getContent();

                byte[] bytes = new byte[1024];
                int len;
                while ((len = is.read(bytes)) > 0) {
                    buffer.write(bytes, 0, len);
                }
            } catch (IOException ex) {
                // keep whatever was read so far
            } finally {
                // A failed close is ignored because the bytes are already buffered.
                try {
                    if (is != null) {
                        is.close();
                    }
                } catch (IOException ex) {
                }
            }
            try {
                content = new String(buffer.toByteArray(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                // Every Java platform must support UTF-8, so this is not expected to be reached.
                throw new IllegalStateException(e);
            }
        }
        return content;
    }

}
