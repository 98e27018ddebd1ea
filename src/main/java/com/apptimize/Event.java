package com.apptimize;

// Work handed to ApptimizeInitializer.dispatchEvent; it runs under the application's class loader.
abstract class Event extends NamedRunnable {
}
