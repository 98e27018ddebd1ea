package com.apptimize;

/**
 * One exposure of an id over a span of time; a start or end of -1 means it is not known.
 */
final class Exposure {
    private final long id;
    private final long start;
    private final long end;

    Exposure(long id, long start, long end) {
        this.id = id;
        this.start = start;
        this.end = end;
    }

    /** The id exposed. */
    long getId() {
        return id;
    }

    /** Start of the exposure, or -1. */
    long getStart() {
        return start;
    }

    /** End of the exposure, or -1. */
    long getEnd() {
        return end;
    }
}
