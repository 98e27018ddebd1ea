package com.apptimize;

// A visitor that tests the variants of the config tree; other nodes pass.
abstract class VariantFilter extends AcceptAllVisitor {
    public abstract boolean matches(EnrolledExperiment enrolledExperiment);

    @Override
    public boolean visit(EnrolledExperiment enrolledExperiment) {
        return matches(enrolledExperiment);
    }
}
