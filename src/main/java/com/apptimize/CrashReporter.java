package com.apptimize;

// The reporter a CrashPayload belongs to; nothing installs a crash handler, so it reports nothing
final class CrashReporter {
}
