/*
 * Wraps an OkHttp response body and forwards its type, length, source and close to it unchanged,
 * so reading goes straight through the wrapped stream. Its converter factory lets Retrofit return
 * this wrapper for calls declared to answer with it.
 */
package download;

import androidx.annotation.Nullable;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import okio.BufferedSource;
import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * A downloaded file's body, read as it streams in (never buffered whole).
 */
public class DownloadResponseBody extends ResponseBody {

    private final ResponseBody body;

    public DownloadResponseBody(ResponseBody body) {
        this.body = body;
    }

    /**
     * Lets Retrofit hand a response over as a DownloadResponseBody.
     */
    public static Converter.Factory converterFactory() {
        return new Converter.Factory() {
            @Override
            public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
                // Only the exact type matches. For any other type it returns null, which tells
                // Retrofit to try the next factory.
                return type == DownloadResponseBody.class ? DownloadResponseBody::new : null;
            }
        };
    }

    @Nullable
    @Override
    public MediaType contentType() {
        return body.contentType();
    }

    @Override
    public long contentLength() {
        // Gives -1 when the length is not known, as OkHttp reports it.
        return body.contentLength();
    }

    @Override
    public BufferedSource source() {
        return body.source();
    }

    @Override
    public void close() {
        // Closing the wrapper releases the wrapped body.
        body.close();
    }
}
