package holder;

/**
 * Three values held together.
 */
public final class ObjectTriple {
    public Object first;
    public Object second;
    public Object third;
}
