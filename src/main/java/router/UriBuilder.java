/*
 * Builds a Uri with the app's scheme, the path as host and each pair as an encoded query
 * parameter.
 */
package router;

import android.net.Uri;

import com.yx.basic.bean.KeyValue;

/**
 * Builds the app's own links: "/main" with tag=fund gives "fentaLor-goto://main?tag=fund".
 */
public final class UriBuilder {

    private UriBuilder() {
    }

    public static Uri build(String path, KeyValue<?, ?>... query) {
        // Strips only one leading slash, so "/main" and "main" both give host main.
        Uri.Builder builder = new Uri.Builder().scheme("fentaLor-goto").authority(path.replaceFirst("^/", ""));
        for (KeyValue<?, ?> kv : query) {
            // String.valueOf turns a null key or value into "null".
            builder.appendQueryParameter(String.valueOf(kv.getKey()), String.valueOf(kv.getValue()));
        }
        return builder.build();
    }
}
