// Left out of the build (README, "Left out"): a library internal merged by R8 into this package, its
// first-commit text unchanged. Its types (acceptor.*, binding.Bindings, encoding.*, registry.RegistryHolder,
// stage.StageHolder) are in no file and nothing in the project calls it or runs its static setup.
package mitanix.core;

import encoding.BiAcceptor;
import encoding.Payload;
import registry.RegistryHolder;

public final class NullCheckedAdapter implements BiAcceptor {

  public static final NullCheckedAdapter INSTANCE = new NullCheckedAdapter();

  static {
    RegistryHolder.register(RegistryHolder
     .createEntry(BaseReaderActivity.class, new ChainFunction(1)));
  }

  @Override
  public final void accept(Object key, Object value) {
    // Every call ends in an exception: a null key gives NullPointerException after the value cast;
    // any other key gives ClassCastException.
    if (key == null) {
        Payload payload = (Payload) value;
        throw null;
    }
    throw new ClassCastException();
  }
}
