/*
 * Base visitor that answers true for each of the nine node types Visitor declares, so a subclass
 * overrides only the visit methods for the nodes it acts on and inherits true for the rest.
 */
package com.apptimize;

public class AcceptAllVisitor
        implements Visitor
{
    /**
     * None of these overrides has a side effect, so returning true is the only behavior a subclass
     * inherits.
     */
    @Override
    public boolean visit(ConfigGroup configGroup)
    {
        return true;
    }


    @Override
    public boolean visit(ExperimentSpec experimentSpec)
    {
        return true;
    }


    @Override
    public boolean visit(VariableNode variableNode)
    {
        return true;
    }


    @Override
    public boolean visit(SdkParametersEntry entry)
    {
        return true;
    }


    @Override
    public boolean visit(EnrolledExperiment enrolledExperiment)
    {
        return true;
    }


    @Override
    public boolean visit(ExperimentRule experimentRule)
    {
        return true;
    }


    @Override
    public boolean visit(RuleNode ruleNode)
    {
        return true;
    }


    @Override
    public boolean visit(ResultNode resultNode)
    {
        return true;
    }


    @Override
    public boolean visit(StyleNode styleNode)
    {
        return true;
    }
}
