// Stand-in for an unidentified library's session listener (held by DispatchAdapter kind 15).
package playback;

public interface SessionListener {
}
