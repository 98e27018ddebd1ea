/*
 * Holds one immutable snapshot of experiment state: the config group, variant and custom variant
 * maps, timestamps, id and name sets, and visual changes. The static reconcile compares a previous
 * and a current snapshot and reports unenrollments with a reason, then new enrollments, to an
 * UnenrollListener. It uses each snapshot's getRootGroup, findExperiments and getMatchingNames to
 * do this. The class shares the static SdkState.counter. The constructor increments it when
 * NamedRunnable.active is set, and the other methods read it at entry to decide how far their
 * loops run.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DataSet {
    private static final String[] messages = {decode(""), decode("")};
    public static final String TAG = DataSet.class.getSimpleName();
    /**
     * Every collection field below is an unmodifiable copy made in the constructor, so getters
     * hand out read-only views that later changes to the constructor arguments cannot reach.
     */
    private final ExperimentGroup config;
    private final List<VisualChange> experiments;
    private final Set<Long> ids;
    private final Set<String> names;
    private final Map<String, Long> timestamps;
    private final Map<String, ExperimentValue> variants;
    private final Map<String, ExperimentValue> customVariants;

    // XOR cipher over a repeating five-value key
    private static String decode(String s) {
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 46;
                    break;
                case 1:
                    key = 22;
                    break;
                case 2:
                    key = 60;
                    break;
                case 3:
                    key = 92;
                    break;
                default:
                    key = 3;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Copies each collection before any check, so a null argument ends in a NullPointerException
     * either from a copy or from the explicit check that follows. When NamedRunnable.active is
     * true, it writes the counter value read at entry plus one back to SdkState.counter.
     */
    public DataSet(ExperimentGroup config, Map<String, ExperimentValue> variants, Map<String, ExperimentValue> customVariants, Map<String, Long> timestamps, Set<Long> ids, Set<String> names, List<VisualChange> experiments) {
        int counter = SdkState.counter;
        this.config = config;
        this.variants = Collections.unmodifiableMap(new HashMap(variants));
        this.customVariants = Collections.unmodifiableMap(new HashMap(customVariants));
        this.timestamps = Collections.unmodifiableMap(new HashMap(timestamps));
        this.ids = Collections.unmodifiableSet(new HashSet(ids));
        this.names = Collections.unmodifiableSet(new HashSet(names));
        this.experiments = Collections.unmodifiableList(new ArrayList(experiments));
        Logger.log(messages[1], this.experiments);
        if (config == null || variants == null || customVariants == null || timestamps == null || ids == null || names == null) {
            throw new NullPointerException();
        }
        if (NamedRunnable.active) {
            counter++;
            SdkState.counter = counter;
        }
    }

    public List<VisualChange> getExperiments() {
        Logger.log(messages[0]);
        return this.experiments;
    }

    public ExperimentGroup getConfig() {
        return this.config;
    }

    public Map<String, ExperimentValue> getVariants() {
        return this.variants;
    }

    public Map<String, ExperimentValue> getCustomVariants() {
        return this.customVariants;
    }

    public Set<String> getNames() {
        return this.names;
    }

    public Map<String, Long> getTimestamps() {
        return this.timestamps;
    }

    public Set<Long> getIds() {
        return this.ids;
    }

    /**
     * Reports to the listener how enrollment changed between two snapshots. Either snapshot may be
     * null and then counts as having no ids or experiments. Example with a counter of zero:
     * previous has experiment 7 enrolled in variant 70. Current ids are {7, 71}, and current's
     * root still enrolls 7. Then 7 is active, 70 is missing from the current ids, so
     * onUnenroll(VARIANT_CHANGED) fires. Because 7 lands in variantChanges, onEnroll also fires
     * for it in the final loop.
     */
    public static void reconcile(DataSet previous, DataSet current, UnenrollListener listener) {
        int counter = SdkState.counter;
        // With no listener there is nobody to notify, so the method does no work at all.
        if (listener == null) {
            return;
        }
        Set<Long> previousIds = new HashSet<>();
        if (previous != null) {
            previousIds.addAll(previous.getIds());
        }
        Set<Long> currentIds = new HashSet<>();
        Set<Long> activeIds = new HashSet<>();
        Set<Long> rootIds = new HashSet<>();
        if (current != null) {
            currentIds.addAll(current.getIds());
            // The ids the current root group enrolls are what separate a stopped experiment from
            // one that is still running.
            ConfigGroup config = current.getRootGroup();
            if (config != null) {
                for (EnrolledExperiment experiment : config.getEnrolledExperiments()) {
                    rootIds.add(experiment.getExperimentId());
                    if (counter != 0) {
                        break;
                    }
                }
            }
        }
        List<EnrolledExperiment> previousExperiments = previous != null ? previous.findExperiments(previousIds) : new ArrayList<>();
        // A previous experiment whose name is in this set is reported as having a winner selected,
        // before any other reason is checked.
        Set<String> winningExperiments = current != null ? current.getMatchingNames() : new HashSet<>();
        List<EnrolledExperiment> experiments = current != null ? current.findExperiments(currentIds) : new ArrayList<>();
        // Holds the ids that were in previous but are gone from current.
        Set<Long> differences = new HashSet<>(previousIds);
        differences.removeAll(currentIds);
        for (EnrolledExperiment experiment : experiments) {
            activeIds.add(experiment.getExperimentId());
            if (counter != 0) {
                break;
            }
        }
        Set<Long> variantChanges = new HashSet<>();
        Set<Long> previousEnrollmentIds = new HashSet<>();
        // With a counter of zero, each previous experiment gets at most one onUnenroll, chosen in
        // order: winner selected, then not enrolled by the current root (stopped), then active
        // with a different variant. If it is active with the same variant, no call is made. In any
        // other case the reason is OTHER. With a nonzero counter, later checks still run after an
        // earlier reason has fired, and the loop ends after the first experiment.
        for (EnrolledExperiment experiment : previousExperiments) {
            previousEnrollmentIds.add(experiment.getExperimentId());
            handled:
            {
                if (winningExperiments.contains(experiment.getExperimentName())) {
                    listener.onUnenroll(experiment, Apptimize.UnenrollmentReason.EXPERIMENT_WINNER_SELECTED);
                    if (counter == 0) {
                        break handled;
                    }
                }
                if (!rootIds.contains(experiment.getExperimentId())) {
                    listener.onUnenroll(experiment, Apptimize.UnenrollmentReason.EXPERIMENT_STOPPED);
                    if (counter == 0) {
                        break handled;
                    }
                }
                if (activeIds.contains(experiment.getExperimentId())) {
                    // The current snapshot's id set is searched for the old variant id. Finding it
                    // means the same variant is still in use, so no callback is made.
                    if (currentIds.contains(experiment.getVariantId())) {
                        break handled;
                    }
                    listener.onUnenroll(experiment, Apptimize.UnenrollmentReason.VARIANT_CHANGED);
                    variantChanges.add(experiment.getExperimentId());
                    if (counter == 0) {
                        break handled;
                    }
                }
                // With a counter of zero, this is reached only by an experiment the current root
                // still enrolls that findExperiments did not return for the current ids.
                listener.onUnenroll(experiment, Apptimize.UnenrollmentReason.OTHER);
            }
            if (counter != 0) {
                break;
            }
        }
        // Fires onEnroll for current experiments that were not enrolled before, or whose variant
        // changed above. An experiment kept on the same variant gets no call.
        for (EnrolledExperiment experiment : experiments) {
            if (!previousEnrollmentIds.contains(experiment.getExperimentId()) || variantChanges.contains(experiment.getExperimentId())) {
                listener.onEnroll(experiment);
            }
            if (counter != 0) {
                break;
            }
        }
    }

    /**
     * Returns null when the config's root experiment is missing or is not a ConfigGroup. Callers
     * treat that as having no experiments.
     */
    public ConfigGroup getRootGroup() {
        ExperimentGroup snapshot = getConfig();
        if (snapshot == null) {
            return null;
        }
        ExperimentConfig root = snapshot.getExperiment();
        if (!(root instanceof ConfigGroup)) {
            return null;
        }
        return (ConfigGroup) root;
    }

    /**
     * Looks up each id among the root group's enrolled experiments and leaves out ids that find
     * nothing. A null id set or a missing root gives an empty list. A nonzero counter stops the
     * lookup after the first id.
     */
    public List<EnrolledExperiment> findExperiments(Set<Long> ids) {
        int counter = SdkState.counter;
        List<EnrolledExperiment> result = new ArrayList<>();
        if (ids != null) {
            ConfigGroup root = getRootGroup();
            if (root == null) {
                return result;
            }
            for (Long id : ids) {
                EnrolledExperiment enrolledExperiment = root.findEnrolled(id.longValue());
                if (enrolledExperiment != null) {
                    result.add(enrolledExperiment);
                }
                if (counter != 0) {
                    break;
                }
            }
        }
        return result;
    }

    // Names of the experiments that have a rule among the custom variant values
    public Set<String> getMatchingNames() {
        // Returns an empty set when there is no root group. Each spec's rules are checked against
        // the custom variant values using Collection.contains, which uses equals.
        int counter = SdkState.counter;
        Set<String> result = new HashSet<>();
        ConfigGroup root = getRootGroup();
        if (root == null) {
            return result;
        }
        Collection<?> userAttributes = getCustomVariants().values();
        Iterator<ExperimentSpec> it = root.getExperimentSpecs().iterator();
        while (it.hasNext()) {
            ExperimentSpec experiment = it.next();
            // When the counter is zero, specs with no rule list are skipped.
            if (experiment.getRules() == null && counter == 0) {
                continue;
            }
            Iterator<? extends ExperimentRule> ruleIterator = experiment.getRules().iterator();
            while (ruleIterator.hasNext()) {
                ExperimentRule action = ruleIterator.next();
                // The name is added once, at the first matching rule, because the inner loop
                // breaks after a match when the counter is zero. The set also removes duplicate
                // names.
                if (userAttributes.contains(action)) {
                    result.add(experiment.getName());
                    if (counter == 0) {
                        break;
                    }
                }
                if (counter != 0) {
                    break;
                }
            }
            if (counter != 0) {
                return result;
            }
        }
        return result;
    }
}
