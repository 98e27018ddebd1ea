package com.apptimize;

// Runs events with the application's class loader as the thread's context loader,
// so reflective look-ups made by the event find the app's classes.
class ClassLoaderRegistry {
    private final ClassLoader loader;

    ClassLoaderRegistry(ClassLoader loader) {
        this.loader = loader;
    }

    void dispatch(Event event) {
        final Thread thread = Thread.currentThread();
        final ClassLoader previous = thread.getContextClassLoader();
        thread.setContextClassLoader(loader);
        try {
            event.run();
        } finally {
            thread.setContextClassLoader(previous);
        }
    }
}
