/*
 * Stand-in for the native document-reader engine's exchange object (not served): a command of
 * the engine to the host, or the host's answer. See NativeEngine.
 */
package com.ralnevio.core;

public class RequestResponse {
    public int command;
    public byte[] buffer;
    public byte[] json;
}
