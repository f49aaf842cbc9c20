package com.pelvonor.chat.http;

import java.util.Map;

/**
 * Receives a parsed response together with the response headers (see FastJsonRequest).
 */
public interface HttpListenerWithHeaders<T> {

    void onResponse(T response, Map<String, String> headers);
}
