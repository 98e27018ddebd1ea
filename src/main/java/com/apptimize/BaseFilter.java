/*
 * Base of the visitors that filter the config tree. Each node visit asks matches, with two
 * exceptions: the group always passes, and experiment specs go through accepts. acceptsState and
 * acceptsEvent pass everything unless a subclass overrides them.
 */
package com.apptimize;

// A visitor that answers every node of the config tree by matches(Node).
public abstract class BaseFilter implements Visitor {
    public abstract boolean matches(Node node);

    public boolean acceptsState(VariantResolver resolver) {
        return true;
    }

    /**
     * Subclasses may override this to judge specs apart from other nodes; by default a spec is
     * judged like any other node.
     */
    public boolean accepts(ExperimentSpec spec) {
        return matches(spec);
    }

    public boolean acceptsEvent(RuleEvent event) {
        return true;
    }

    // The group is the root of the walk, not a node of it.
    @Override
    public boolean visit(ConfigGroup configGroup) {
        return true;
    }

    @Override
    public boolean visit(ExperimentSpec experimentSpec) {
        return accepts(experimentSpec);
    }

    @Override
    public boolean visit(VariableNode variableNode) {
        return matches(variableNode);
    }

    @Override
    public boolean visit(SdkParametersEntry entry) {
        return matches(entry);
    }

    @Override
    public boolean visit(EnrolledExperiment enrolledExperiment) {
        return matches(enrolledExperiment);
    }

    @Override
    public boolean visit(ExperimentRule experimentRule) {
        return matches(experimentRule);
    }

    @Override
    public boolean visit(ResultNode resultNode) {
        return matches(resultNode);
    }

    @Override
    public boolean visit(RuleNode ruleNode) {
        return matches(ruleNode);
    }

    @Override
    public boolean visit(StyleNode styleNode) {
        return matches(styleNode);
    }
}
