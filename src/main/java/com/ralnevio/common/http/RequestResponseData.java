package com.ralnevio.common.http;

/**
 * A request of the native core to the host, or the host's reply: a command with binary and JSON
 * parts. Fields are copied by name to and from the core's own object.
 */
public class RequestResponseData {
    public int command;
    public byte[] buffer;
    public byte[] json;
}
