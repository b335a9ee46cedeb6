package com.yx.quote.conduct.http.api.response;

import com.yx.basic.model.http.engine.base.BaseResponse;

/**
 * The quote host's answer: the broker's envelope {code, msg, data}.
 */
public class QuoteHttpResponse<T> extends BaseResponse<T> {
}
