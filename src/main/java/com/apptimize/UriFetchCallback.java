package com.apptimize;

// Runs when the images a remote fetch request named are all in the cache.
class UriFetchCallback extends NamedRunnable {
    final ImageCache owner;

    UriFetchCallback(ImageCache cache) {
        owner = cache;
    }

    @Override
    public void run() {
        Logger.debug(ImageCache.TAG, getName());
    }
}
