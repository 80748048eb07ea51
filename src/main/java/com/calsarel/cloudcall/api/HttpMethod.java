/*
 * Names the request kinds a caller can choose; no constant holds any behaviour.
 */
package com.calsarel.cloudcall.api;

public enum HttpMethod  {
    GET,
    POST,
    POSTBoby,
    postHead,
    POST_RAW,
    PUT,
    PUT_RAW,
    DELETE,
    UPLOAD
    ;
}
