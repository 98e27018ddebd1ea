package com.apptimize;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

// A resolver that resolves nothing: it records every image URI a model asks for, so the
// cache knows which images to fetch.
class UriCollector implements DrawableUriResolver {
    final ImageCache owner;
    private final Set<URI> uris = new LinkedHashSet<URI>();

    UriCollector(ImageCache cache, Void unused) {
        owner = cache;
    }

    synchronized void clear() {
        uris.clear();
    }

    synchronized List<URI> getUris() {
        return new ArrayList<URI>(uris);
    }

    @Override
    public URI toUri(Drawable drawable) throws URISyntaxException {
        return owner.createSource().toUri(drawable);
    }

    @Override
    public synchronized Drawable toDrawable(URI uri) {
        uris.add(uri);
        return null;
    }

    @Override
    public void release(Drawable drawable) {
    }

    @Override
    public Resources getResources() {
        return owner.getResources();
    }
}
