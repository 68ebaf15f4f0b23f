// Left out of the build (README, "Left out"): a library internal merged by R8 into this package, its
// first-commit text unchanged. Its types (acceptor.*, binding.Bindings, encoding.*, registry.RegistryHolder,
// stage.StageHolder) are in no file and nothing in the project calls it or runs its static setup.
package mitanix.core;

import acceptor.AcceptContext;
import acceptor.BiAcceptor;
import binding.Bindings;

/**
 * Class loading creates instance first, then runs the single binding below.
 */
public final class ChainStage5 implements BiAcceptor {
    public static final ChainStage5 instance = new ChainStage5();

    static {
        // Binds TagKey with the value 1; the result is discarded.
        Bindings.complete(Bindings.bind(TagKey.class, new TagValue(1)));
    }

    // Always throws: a null value fails with a NullPointerException, any other with a ClassCastException.
    @Override
    public final void accept(Object value, Object target) {
        if (value == null) {
            // A target that is not an AcceptContext gives ClassCastException before the throw.
            AcceptContext context = (AcceptContext) target;
            throw null;
        }
        throw new ClassCastException();
    }
}
