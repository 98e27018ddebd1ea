/*
 * Rule over experiment specs that returns its input unchanged, with null as the default result.
 */
package com.apptimize;

class IdentityRule extends RuleBase<ExperimentSpec, ExperimentSpec> {
   public IdentityRule() {
      super(ExperimentSpec.class, (ExperimentSpec)null);
   }

   @Override
   protected ExperimentSpec evaluate(ExperimentSpec spec) {
      return spec;
   }
}
