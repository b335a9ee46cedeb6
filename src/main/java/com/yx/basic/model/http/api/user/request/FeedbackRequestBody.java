/*
 * Collects one feedback submission through write-only setters.
 */
package com.yx.basic.model.http.api.user.request;

import java.util.List;

/**
 * The user's feedback: the text, a contact phone and the URLs of the uploaded pictures.
 */
public class FeedbackRequestBody {

    private String content;
    private String areaCode;
    private String phoneNumber;
    private List<String> filePath;

    public void setContent(String content) {
        this.content = content;
    }

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    /**
     * Stores the caller's list itself, not a copy, so later changes to that list show in this
     * body; a null argument leaves the field null.
     */
    public void setFilePath(List<String> filePath) {
        this.filePath = filePath;
    }
}
