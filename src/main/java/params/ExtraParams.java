package params;

/**
 * Held by the reader but not read yet: a place for its ExtraParams state.
 */
public final class ExtraParams {
}
