/*
 * Wraps a page's notices as a list whose entries are NotificationBar.MarqueeItem subclasses adding
 * nothing of their own.
 */
package com.yx.basic.model.http.api.user.response;

import com.fentalor.stock.views.NotificationBar;

import java.util.List;

/**
 * The notices of a page.
 */
public class MessageResponse {

    /**
     * messageList is null when absent.
     */
    private List<ResponseMessage> messageList;

    public List<ResponseMessage> getMessageList() {
        return messageList;
    }

    /**
     * One notice, as the notice bar shows it.
     */
    public static class ResponseMessage extends NotificationBar.MarqueeItem {
    }
}
