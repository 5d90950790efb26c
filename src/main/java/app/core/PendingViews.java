/*
 * Waiting views for one cache entry: the batch served now, requests for the next batch, and a
 * flag.
 */
package app.core;

import nornefen.gourmate4g.VEImageView2;

import java.util.HashSet;

public final class PendingViews {
	//constructor
	public PendingViews()
	{
	}

	public HashSet<VEImageView2> views = new HashSet<VEImageView2>();
	public HashSet<VEImageView2> pendingViews = new HashSet<VEImageView2>();
	public boolean dirty = false;
}
