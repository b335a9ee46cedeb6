package com.yx.basic.model.http.api.user.request;

/**
 * Asks for a visitor id.
 */
public class GuestRequestBody {
}
