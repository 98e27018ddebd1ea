/*
 * Filter that matches an enrolled experiment by variant id and stores the match in a shared
 * AtomicReference, so the caller can read the found experiment after filtering.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

class VariantSearchMatcher extends VariantFilter {
    final long variantId;

    final AtomicReference found;

    final ConfigGroup owner;

    VariantSearchMatcher(final ConfigGroup configGroup, final long id, final AtomicReference atomicReference) {
        owner = configGroup;
        variantId = id;
        found = atomicReference;
    }

    @Override
    public boolean matches(final EnrolledExperiment enrolledExperiment) {
        if (enrolledExperiment.getVariantId() == variantId) {
            // Each match overwrites the reference, so if several experiments match, the last one
            // tested wins.
            found.set(enrolledExperiment);
            return true;
        }
        return false;
    }
}
