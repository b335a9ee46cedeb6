// Stand-in for the Tencent COS Android SDK (no registry serves it here): the storage service's
// client. It puts a file by HTTP PUT at endpoint/bucket/key, signed with the temporary secret id,
// on whatever server the endpoint names (in tests and runs, the stand-in of the broker's servers).
package com.tencent.cos.xml;

import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.exception.CosXmlServiceException;
import com.tencent.cos.xml.model.CosXmlResult;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class CosXmlSimpleService {

    private final OkHttpClient client = new OkHttpClient();
    private final String endpoint;
    private final String secretId;

    public CosXmlSimpleService(String endpoint, String secretId) {
        this.endpoint = endpoint;
        this.secretId = secretId;
    }

    /**
     * Uploads the file at srcPath as key (starting with "/") in the bucket; blocks until the
     * server answers.
     */
    public CosXmlResult putObject(String bucket, String key, String srcPath)
            throws CosXmlClientException, CosXmlServiceException {
        String url = endpoint + "/" + bucket + key;
        // The Authorization header carries only the secret id and no signature, unlike the real
        // COS SDK, which signs each request with HMAC-SHA1 using a key derived from the temporary
        // secret key.
        Request request = new Request.Builder().url(url).header("Authorization", "q-sign-ak=" + secretId)
                .put(RequestBody.create(new File(srcPath), MediaType.get("application/octet-stream"))).build();
        try (Response response = client.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new CosXmlServiceException(response.code(), response.message());
            }
        } catch (IOException e) {
            throw new CosXmlClientException(e.getMessage(), e);
        }
        CosXmlResult result = new CosXmlResult();
        result.accessUrl = url;
        return result;
    }
}
