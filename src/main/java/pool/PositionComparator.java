package pool;

import java.util.Comparator;

import model.TextField;

/**
 * Orders result items; kind 2 (ResultParser's text results): text fields by field type.
 */
public final class PositionComparator implements Comparator<Object> {
    public final int kind;

    public PositionComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public int compare(Object a, Object b) {
        return Integer.compare(((TextField) a).fieldType, ((TextField) b).fieldType);
    }
}
