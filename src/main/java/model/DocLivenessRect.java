package model;

/** An area the liveness check looks at, in fractions of the document. */
public final class DocLivenessRect {
    public float x, y, width, height;
}
