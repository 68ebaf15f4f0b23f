// Stand-in for an unidentified library's forwarding listener: wraps the listener it forwards to.
package callbacks;

public final class ForwardingListener {
    public final Object delegate;

    public ForwardingListener(Object delegate) {
        this.delegate = delegate;
    }
}
