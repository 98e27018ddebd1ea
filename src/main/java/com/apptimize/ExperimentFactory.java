package com.apptimize;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

// Builds the lookup maps of a config state from its stored enrollments and experiment specs.
public class ExperimentFactory
{
    // The values of the rules of the named experiments (those with a winner), by key.
    public static Map<String, ExperimentValue> collectTests(ExperimentGroup config, Set<String> names)
    {
        Map<String, ExperimentValue> values = new HashMap<String, ExperimentValue>();
        ExperimentConfig experiment = config.getExperiment();
        if (!(experiment instanceof ConfigGroup)) {
            return values;
        }
        for (ExperimentSpec spec : ((ConfigGroup) experiment).getExperimentSpecs()) {
            List<? extends ExperimentRule> rules = spec.getRules();
            if (rules == null || !names.contains(spec.getName())) {
                continue;
            }
            for (ExperimentRule rule : rules) {
                if (rule.getKey() != null) {
                    values.put(rule.getKey(), rule);
                }
            }
        }
        return values;
    }

    public static Enrollment fromDescriptor(Object descriptor)
    {
        if (!(descriptor instanceof ExperimentDescriptor)) {
            return null;
        }
        ExperimentDescriptor d = (ExperimentDescriptor) descriptor;
        return new Enrollment(d.identity, d.value);
    }

    public static void addToMap(ExperimentDescriptor descriptor, Map<Long, Enrollment> map)
    {
        map.put(descriptor.identity.getId(), fromDescriptor(descriptor));
    }

    // Records the descriptor's value and test id under its key.
    public static void register(ExperimentDescriptor descriptor, Map<String, ExperimentValue> values, Map<String, Long> testIds)
    {
        if (descriptor.value != null) {
            values.put(descriptor.key, descriptor.value);
        }
        testIds.put(descriptor.key, descriptor.identity.getTestId());
    }
}
