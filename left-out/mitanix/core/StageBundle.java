// Left out of the build (README, "Left out"): a library internal merged by R8 into this package, its
// first-commit text unchanged. Its types (acceptor.*, binding.Bindings, encoding.*, registry.RegistryHolder,
// stage.StageHolder) are in no file and nothing in the project calls it or runs its static setup.
package mitanix.core;

import stage.StageHolder;

public final class StageBundle {
   public final PrimaryStage primary;
   public final SecondaryStage secondary;
   public final TertiaryStage tertiary;

   /**
    * Each holder slot must hold its matching stage type or null, else ClassCastException.
    */
   public StageBundle(StageHolder holder) {
      this.primary = (PrimaryStage)holder.first;
      this.secondary = (SecondaryStage)holder.second;
      this.tertiary = (TertiaryStage)holder.third;
   }
}
