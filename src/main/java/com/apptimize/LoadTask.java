/*
 * Worker task that, when run, asks its ImageLoader to load one URI, passing the stored uri and
 * test through to loadInto unchanged.
 */
package com.apptimize;

import java.net.URI;

class LoadTask extends NamedRunnable {
    final ImageLoader owner;
    final URI uri;
    final int test;

    LoadTask(ImageLoader loader, URI uri, int test) {
        owner = loader;
        this.uri = uri;
        this.test = test;
    }

    @Override
    public void run() {
        owner.loadInto(uri, test);
    }
}
