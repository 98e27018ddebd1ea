/*
 * Declares one boolean-returning visit overload per parameter type, so an implementation handles
 * each kind of node through its own method.
 */
package com.apptimize;

public interface Visitor {
    boolean visit(ConfigGroup configGroup);

    boolean visit(ExperimentSpec experimentSpec);

    boolean visit(VariableNode variableNode);

    boolean visit(SdkParametersEntry entry);

    boolean visit(EnrolledExperiment enrolledExperiment);

    boolean visit(ExperimentRule experimentRule);

    boolean visit(ResultNode resultNode);

    boolean visit(RuleNode ruleNode);

    boolean visit(StyleNode styleNode);
}
