// Stand-in for the Tencent COS Android SDK (no registry serves it here): a refusal by the storage
// server, its HTTP status in the message.
package com.tencent.cos.xml.exception;

public class CosXmlServiceException extends Exception {

    public CosXmlServiceException(int statusCode, String message) {
        super(statusCode + " " + message);
    }
}
