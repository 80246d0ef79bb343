package com.zero.xbzx.stub.server;

/** Stand-in for the backend's file host: a handler result sent as it is (bytes + type), not in the envelope. */
public class RawResponse {
    public final String contentType;
    public final byte[] bytes;

    public RawResponse(String contentType, byte[] bytes) {
        this.contentType = contentType;
        this.bytes = bytes;
    }
}
