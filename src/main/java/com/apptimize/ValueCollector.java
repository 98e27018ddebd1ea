/*
 * Visitor that gives each SDK parameter entry's value to a ConfigBuilder while the toggle is on,
 * checking the toggle again for every entry.
 */
package com.apptimize;

class ValueCollector extends AcceptAllVisitor{

    private final ConfigBuilder sink;
    private Toggle enabled;

    public ValueCollector(ConfigBuilder configBuilder, Toggle enabled) {
        this.sink = configBuilder;
        this.enabled = enabled;
    }

    @Override
    public boolean visit(SdkParametersEntry valueEntry) {
        if (enabled.get()) {
            sink.add(valueEntry.getValue());
        }

        return true;
    }
}
