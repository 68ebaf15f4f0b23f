package callbacks;

import java.lang.reflect.Field;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * Takes one JSON entry at a time; kind 7 sets a data group's flag from its "DGn" key (keys the
 * group doesn't have are skipped).
 */
public final class JsonEntryHandler implements Function2<String, Object, Unit> {
    public final Object target;
    public final int kind;

    public JsonEntryHandler(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public Unit invoke(String key, Object value) {
        try {
            Field field = target.getClass().getField(key.toLowerCase());
            if (value instanceof Boolean) {
                field.setBoolean(target, (Boolean) value);
            }
        } catch (NoSuchFieldException | IllegalAccessException e) {
            // not a data group of this target
        }
        return Unit.INSTANCE;
    }
}
