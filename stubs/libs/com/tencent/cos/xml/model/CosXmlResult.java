// Stand-in for the Tencent COS Android SDK (no registry serves it here): an upload's result.
package com.tencent.cos.xml.model;

/**
 * What an upload gave: the URL the stored object is read from.
 */
public class CosXmlResult {

    public String accessUrl;
}
