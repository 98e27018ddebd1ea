package com.apptimize;

/** The kinds of stored records; the name is written with each record. */
enum EventTypes {
    e, f, g, i, l, m, o
}
