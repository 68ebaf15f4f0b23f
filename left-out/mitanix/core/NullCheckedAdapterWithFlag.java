// Left out of the build (README, "Left out"): a library internal merged by R8 into this package, its
// first-commit text unchanged. Its types (acceptor.*, binding.Bindings, encoding.*, registry.RegistryHolder,
// stage.StageHolder) are in no file and nothing in the project calls it or runs its static setup.
package mitanix.core;

import encoding.BiAcceptor;
import encoding.Payload;
import registry.RegistryHolder;

public final class NullCheckedAdapterWithFlag implements BiAcceptor {

  public static final NullCheckedAdapterWithFlag INSTANCE =
      new NullCheckedAdapterWithFlag();

  static {
    // Runs once, when this class is initialized. It registers a BaseReaderActivity entry that
    // wraps a second one passed through withFlag with 2.
    RegistryHolder.register(RegistryHolder
     .createEntry(BaseReaderActivity.class, 
      RegistryHolder.withFlag(RegistryHolder.createEntry(BaseReaderActivity.class, new ChainFunction(1)), 2)));
  }

  @Override
  public final void accept(Object key, Object value) {
    if (key == null) {
        Payload payload = (Payload) value;
        throw null;
    }
    throw new ClassCastException();
  }
}
