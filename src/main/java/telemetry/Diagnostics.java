package telemetry;

/**
 * Held by the reader but not read yet: a place for its Diagnostics state.
 */
public final class Diagnostics {
}
