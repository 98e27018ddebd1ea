/*
 * Interface extending ExperimentNode with lifecycle calls, a per-sub-listener level setting and
 * registration of reflective property setters.
 */
package com.apptimize;

import java.lang.reflect.Method;

public interface EventSink extends ExperimentNode
{
    void reset ();
    void setLevel (final ExperimentNode subListener, final Integer level);
    void start ();
    void flush ();
    void stop ();
    void dispose ();
    void finish ();
    <S, T, V> void register(final Property<S, T, V> property, final Method setter);
}
