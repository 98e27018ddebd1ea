package com.apptimize;

class ValueCollector extends AcceptAllVisitor{

    private final ConfigBuilder sink;
    private Toggle enabled;

    public ValueCollector(ConfigBuilder configBuilder) {
        this.sink = configBuilder;
    }

    @Override
    public boolean visit(SdkParametersEntry valueEntry) {
        if (enabled.get()) {
            sink.add(valueEntry.getValue());
        }

        return true;
    }
}
