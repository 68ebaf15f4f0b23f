// Stand-in for an unidentified library's listener owner (DispatchAdapter's forwarding constructor
// registers a listener on it).
package lifecycle;

public interface ListenerOwner {
    void addListener(Object listener);
}
