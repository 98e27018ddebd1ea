package com.apptimize;

// Creates the image cache directory off the main thread.
class CacheDirTask extends NamedRunnable {
    final ImageLoader owner;

    CacheDirTask(ImageLoader loader) {
        owner = loader;
    }

    @Override
    public void run() {
        owner.createCacheDir();
    }
}
