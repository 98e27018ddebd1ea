/*
 * Appends each EnrolledExperiment it visits to the caller's list, and passes over every other
 * node, ExperimentSpec included, with true.
 */
package com.apptimize;

import java.util.List;

class VariantCollector extends AcceptAllVisitor
{
    final List variants;
    final ConfigGroup owner;

    VariantCollector(ConfigGroup configGroup, List list)
    {
        owner = configGroup;
        variants = list;
    }


    @Override
    public boolean visit(EnrolledExperiment experiment)
    {
        variants.add(experiment);
        return true;
    }
}
