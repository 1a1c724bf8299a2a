/*
 * Serialises text fields and files into one in-memory multipart/form-data body and passes the raw
 * network response back unparsed. Subclasses supply fields through Volley's getParams and files
 * through getByteData. getBody writes all text parts first, then all file parts, then the closing
 * delimiter. The boundary is fixed per instance, and getBodyContentType and the part writers both
 * read that one field, so the header and body always agree.
 */
package com.obvomex.ObvoMex.api.model.request.volley.multipart;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * A Volley request sent as multipart/form-data: the text fields of getParams() and the files of
 * getByteData(), each file a DataPart (name, bytes, MIME type). The answer is the raw
 * NetworkResponse, so callers read its status code.
 */
public class VolleyMultipartRequest extends Request<NetworkResponse> {

    /**
     * Multipart framing needs CRLF line ends, not a bare newline.
     */
    private static final String LINE_END = "\r\n";
    private static final String TWO_HYPHENS = "--";

    /**
     * One value per request instance, taken from the creation time in milliseconds; both the
     * Content-Type header and every part delimiter use it.
     */
    private final String boundary = "apiclient-" + System.currentTimeMillis();
    private final Response.Listener<NetworkResponse> mListener;

    public VolleyMultipartRequest(int method, String url, Response.Listener<NetworkResponse> listener,
                                  Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.mListener = listener;
    }

    @Override
    public String getBodyContentType() {
        // The server splits the body on this exact boundary, so it must match what getBody writes.
        return "multipart/form-data;boundary=" + boundary;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        // The whole body, file bytes included, is assembled in memory before Volley sends it.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            // Volley's default getParams returns null, hence the null check.
            Map<String, String> params = getParams();
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    writeText(bos, entry.getKey(), entry.getValue());
                }
            }
            Map<String, DataPart> data = getByteData();
            if (data != null) {
                for (Map.Entry<String, DataPart> entry : data.entrySet()) {
                    writeFile(bos, entry.getKey(), entry.getValue());
                }
            }
            // The final "--boundary--" line ends the body; without it the last part is left open.
            write(bos, TWO_HYPHENS + boundary + TWO_HYPHENS + LINE_END);
        } catch (IOException e) {
            // On a write error the bytes written so far are still returned.
            e.printStackTrace();
        }
        return bos.toByteArray();
    }

    /** The files to send, by form name; none by default. */
    protected Map<String, DataPart> getByteData() throws AuthFailureError {
        return null;
    }

    @Override
    protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
        // The response is passed through untouched, so this parse step cannot fail; callers
        // inspect the status code and data themselves.
        return Response.success(response, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(NetworkResponse response) {
        mListener.onResponse(response);
    }

    /**
     * A text part is a delimiter line, a disposition naming the field, a UTF-8 plain-text type, a
     * blank line, then the value; a null value is sent as an empty string.
     */
    private void writeText(ByteArrayOutputStream out, String name, String value) throws IOException {
        write(out, TWO_HYPHENS + boundary + LINE_END);
        write(out, "Content-Disposition: form-data; name=\"" + name + "\"" + LINE_END);
        write(out, "Content-Type: text/plain; charset=UTF-8" + LINE_END + LINE_END);
        write(out, (value == null ? "" : value) + LINE_END);
    }

    private void writeFile(ByteArrayOutputStream out, String name, DataPart part) throws IOException {
        write(out, TWO_HYPHENS + boundary + LINE_END);
        // A part with no file name is sent with the name "file".
        write(out, "Content-Disposition: form-data; name=\"" + name + "\"; filename=\""
                + (part.getFileName() == null ? "file" : part.getFileName()) + "\"" + LINE_END);
        // The Content-Type line is left out when the DataPart has no MIME type.
        if (part.getType() != null) {
            write(out, "Content-Type: " + part.getType() + LINE_END);
        }
        // This blank line separates the part headers from its content.
        write(out, LINE_END);
        if (part.getContent() != null) {
            // Null content gives a part with headers and no bytes.
            out.write(part.getContent());
        }
        // CRLF after the content so the next delimiter starts on its own line.
        write(out, LINE_END);
    }

    private static void write(ByteArrayOutputStream out, String text) throws IOException {
        // Header and text values are all encoded as UTF-8.
        out.write(text.getBytes(StandardCharsets.UTF_8));
    }

    /** One file of the form: its file name, bytes and MIME type. */
    public static class DataPart {
        private final String fileName;
        private final byte[] content;
        private final String type;

        public DataPart(String name, byte[] data, String mimeType) {
            fileName = name;
            content = data;
            type = mimeType;
        }

        public String getFileName() {
            return fileName;
        }

        public byte[] getContent() {
            return content;
        }

        public String getType() {
            return type;
        }
    }
}
