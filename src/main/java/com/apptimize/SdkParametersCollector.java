/*
 * Forwards the value of each SdkParametersEntry it visits to the builder given at construction, in
 * visit order, while other node types get the inherited true.
 */
package com.apptimize;

class SdkParametersCollector extends AcceptAllVisitor
{
    final ConfigBuilder newSdkParametersBuilder;

    SdkParametersCollector(RemoteConfigLoader loader, ConfigBuilder builder)
    {
        owner = loader;
        this.newSdkParametersBuilder = builder;
    }

    @Override
    public boolean visit(SdkParametersEntry entry)
    {
        newSdkParametersBuilder.add(entry.getValue());
        return true;
    }

    final RemoteConfigLoader owner;
}
