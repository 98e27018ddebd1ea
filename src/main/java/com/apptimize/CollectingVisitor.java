/*
 * Gathers every EnrolledExperiment and ExperimentSpec node it visits into a caller-supplied list,
 * in visit order, while every other node gets the inherited true.
 */
package com.apptimize;

import java.util.List;

class CollectingVisitor extends AcceptAllVisitor
{
    final List variants;
    final ConfigGroup owner;

    CollectingVisitor(ConfigGroup configGroup, List list)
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

    
    @Override
    public boolean visit(ExperimentSpec experimentSpec)
    {
        variants.add(experimentSpec);
        return true;
    }
}
