package com.yx.basic.bean;

/**
 * Asks the app to upload its logs now.
 */
public class UploadLogEvent {
}
