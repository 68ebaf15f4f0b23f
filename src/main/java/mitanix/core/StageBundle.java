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
