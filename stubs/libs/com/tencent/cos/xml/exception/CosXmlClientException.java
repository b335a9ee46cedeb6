// Stand-in for the Tencent COS Android SDK (no registry serves it here): a failure on the client's
// side (the file unreadable, the storage server unreachable).
package com.tencent.cos.xml.exception;

public class CosXmlClientException extends Exception {

    public CosXmlClientException(String message, Throwable cause) {
        super(message, cause);
    }
}
