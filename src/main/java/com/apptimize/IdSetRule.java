/*
 * Rule over enrolled experiments that yields true when the experiment's id is in the given set,
 * defaulting to false.
 */
package com.apptimize;

import java.util.Set;

public class IdSetRule extends RuleBase<EnrolledExperiment, Boolean> {
   /**
    * Held by reference, so later changes to the caller's set affect evaluations.
    */
   private final Set<Long> ids;

   public IdSetRule(Set<Long> ids) {
      super(EnrolledExperiment.class, false);
      this.ids = ids;
   }

   public boolean matches() {
      return this.getResult().booleanValue();
   }

   public boolean hasIds() {
      return !this.ids.isEmpty();
   }

   @Override
   protected Boolean evaluate(EnrolledExperiment enrolledExperiment) {
      return this.ids.contains(enrolledExperiment.getExperimentId());
   }
}
