/*
 * Contract for converting between drawables and URIs, releasing drawables and exposing the
 * Resources in use; toUri may throw URISyntaxException.
 */
package com.apptimize;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import java.net.URI;
import java.net.URISyntaxException;

public interface DrawableUriResolver {
	public URI toUri(final Drawable drawable) throws URISyntaxException;

	public Drawable toDrawable(final URI uri);

	public void release(final Drawable drawable);

	public Resources getResources();
}
