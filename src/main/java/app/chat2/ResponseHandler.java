/*
 * Single-method callback that receives a response as an untyped object.
 */
package app.chat2;

public interface ResponseHandler {
    void onResponse(Object response);
}
