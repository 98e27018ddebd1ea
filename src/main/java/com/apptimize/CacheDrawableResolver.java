/*
 * Maps between image URIs and drawables using the cache's two maps, and locks on the cache for
 * every access so both maps stay consistent.
 */
package com.apptimize;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import java.net.URI;
import java.net.URISyntaxException;

// Resolves image URIs to the drawables the cache holds. Each drawable handed out is a new
// instance remembered under its URI until it is released.
class CacheDrawableResolver implements DrawableUriResolver {
    final ImageCache owner;

    CacheDrawableResolver(ImageCache cache, Void unused) {
        owner = cache;
    }

    @Override
    public URI toUri(Drawable drawable) throws URISyntaxException {
        synchronized (owner) {
            URI uri = owner.uriByDrawable.get(drawable);
            if (uri == null) {
                // A drawable the resolver never handed out has no URI, so toUri fails instead of
                // returning null.
                throw new URISyntaxException(String.valueOf(drawable), ImageCache.TAG);
            }
            return uri;
        }
    }

    @Override
    public Drawable toDrawable(URI uri) {
        synchronized (owner) {
            Drawable cached = owner.drawablesByUri.get(uri);
            if (cached == null) {
                return null;
            }
            Drawable.ConstantState state = cached.getConstantState();
            // A drawable with constant state is cloned so each caller gets its own instance;
            // otherwise the cached object itself is returned and recorded.
            Drawable drawable = state == null ? cached : state.newDrawable(getResources());
            owner.uriByDrawable.put(drawable, uri);
            return drawable;
        }
    }

    @Override
    public void release(Drawable drawable) {
        synchronized (owner) {
            URI uri = owner.uriByDrawable.get(drawable);
            // The cached original stays mapped; only the copies handed out are forgotten on
            // release.
            if (uri != null && owner.drawablesByUri.get(uri) != drawable) {
                owner.uriByDrawable.remove(drawable);
            }
        }
    }

    @Override
    public Resources getResources() {
        return owner.getResources();
    }
}
