package com.apptimize;

public interface Visitor {
    boolean visit(ActionDecoder actionDecoder);

    boolean visit(ExperimentSpec experimentSpec);

    boolean visit(PropertyNode propertyNode);

    boolean visit(ExperimentNode experimentNode);

    boolean visit(EnrolledExperiment enrolledExperiment);

    boolean visit(MessageFormatter messageFormatter);

    boolean visit(ResultNode resultNode);

    boolean visit(RuleNode ruleNode);
}
