package links;

/**
 * Marks a message text whose links HighlightLinkMovement opens (the message cells set it, kind 11);
 * HighlightLinkMovement only tests that it is set.
 */
public final class LinkClickHandler {
    public final int kind;

    public LinkClickHandler(int kind) {
        this.kind = kind;
    }
}
