package com.apptimize;

// An event a filter chain is asked about.
public interface RuleEvent {
}
