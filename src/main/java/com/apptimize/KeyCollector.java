/*
 * Visitor that collects the names of enrolled experiments into a set, which removes duplicates,
 * and always returns true so the walk continues. With sampler ids present, an experiment that does
 * not match is skipped; a matching one is added, and when BaseRecord.state is zero nothing further
 * is checked. In every other case the name is added when coverage is disabled.
 */
package com.apptimize;

import java.util.HashSet;
import java.util.Set;

class KeyCollector extends AcceptAllVisitor {

    private final Set<String> keys = new HashSet<>();
    private IdSetRule sampler;
    private RuleEvaluator coverage;

    public KeyCollector(IdSetRule sampler, RuleEvaluator coverage) {
        super();
        this.sampler = sampler;
        this.coverage = coverage;
    }

    @Override
    public boolean visit(EnrolledExperiment experiment) {
        if (sampler.hasIds()) {
            if (!sampler.matches()) {
                return true;
            }
            keys.add(experiment.getName());
            if (BaseRecord.state == 0) {
                return true;
            }
        }
        if (!coverage.isEnabled()) {
            keys.add(experiment.getName());
        }

        return true;
    }
}
