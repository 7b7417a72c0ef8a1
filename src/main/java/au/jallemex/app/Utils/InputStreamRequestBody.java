/*
 * Streams a Uri's content into an OkHttp request while the request is written, with no copy to a
 * file or to memory first. The Uri is opened each time writeTo runs, so a retried request reads it
 * again from the start. No content length is given, so the length is sent as unknown.
 */
package au.jallemex.app.Utils;

import android.content.ContentResolver;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

/**
 * A multipart file part read straight from a content or file Uri.
 */
public class InputStreamRequestBody extends RequestBody {
    private final MediaType contentType;
    private final ContentResolver contentResolver;
    private final Uri uri;

    public InputStreamRequestBody(MediaType contentType, ContentResolver contentResolver, Uri uri) {
        this.contentType = contentType;
        this.contentResolver = contentResolver;
        this.uri = uri;
    }

    @Override
    public MediaType contentType() {
        return contentType;
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        InputStream in = contentResolver.openInputStream(uri);
        // openInputStream can return null, for example when the provider gives no stream. Throwing
        // here fails the request with an IOException.
        if (in == null)
            throw new IOException("Cannot open " + uri);
        try (Source source = Okio.source(in)) {
            sink.writeAll(source);
        }
    }
}
