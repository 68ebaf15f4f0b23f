// Stand-in for an unidentified library's stream source: opens the stream at an index.
package stream;

public interface StreamOpener {
    Object openInputStream(int index);
}
