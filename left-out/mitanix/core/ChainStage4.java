// Left out of the build (README, "Left out"): a library internal merged by R8 into this package, its
// first-commit text unchanged. Its types (acceptor.*, binding.Bindings, encoding.*, registry.RegistryHolder,
// stage.StageHolder) are in no file and nothing in the project calls it or runs its static setup.
package mitanix.core;

import acceptor.AcceptContext;
import acceptor.BiAcceptor;
import binding.Bindings;

/**
 * Class loading creates instance first, then runs the binding block below, in textual order.
 */
public final class ChainStage4 implements BiAcceptor {
    public static final ChainStage4 instance = new ChainStage4();

    static {
        // Nested bindings of TagKey with the values 1 to 4; the result is discarded.
        Class<TagKey> firstType = TagKey.class;
        Class<TagKey> secondType = TagKey.class;
        Class<TagKey> thirdType = TagKey.class;
        Bindings.complete(Bindings.bind(TagKey.class,
                Bindings.nest(Bindings.bind(thirdType, Bindings.nest(Bindings.bind(secondType, Bindings.nest(Bindings.bind(firstType, new TagValue(1)), 2)), 3)), 4)));
    }

    // Always throws: a null value fails with a NullPointerException, any other with a ClassCastException.
    @Override
    public final void accept(Object value, Object target) {
        if (value == null) {
            // This cast runs before the throw. A target that is not an AcceptContext gives
            // ClassCastException rather than NullPointerException.
            AcceptContext context = (AcceptContext) target;
            throw null;
        }
        throw new ClassCastException();
    }
}
