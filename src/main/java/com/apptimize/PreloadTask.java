package com.apptimize;

import java.io.File;
import java.net.URI;
import java.util.Set;

// Loads the remote images that are not yet on disk; -1 belongs to no request generation.
class PreloadTask extends NamedRunnable {
    final ImageLoader owner;
    final Set<URI> uris;

    PreloadTask(ImageLoader loader, Set<URI> uris) {
        owner = loader;
        this.uris = uris;
    }

    @Override
    public void run() {
        File dir = ImageLoader.getCacheDir(owner.context);
        for (URI uri : uris) {
            if (owner.isRemote(uri) && !new File(dir, owner.toFileName(uri)).exists()) {
                owner.loadInto(uri, -1);
            }
        }
    }
}
