package handlers;

/**
 * Held by the reader but not read yet: a place for its UiState state.
 */
public final class UiState {
}
