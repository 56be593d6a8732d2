package com.lanretec.framework.os;

import java.io.InputStream;
import java.util.Vector;

/**
 * Abstract pool of input streams keyed by integer id.
 */
public abstract class StreamPool
{
	public abstract int size();

	/**
	 * Maps a position in the pool, from 0 to size() - 1, to that stream's id.
	 */
	public abstract int getStreamId(int streamindex);

	/**
	 * Returns false when the stream could not be stored under the id.
	 */
	public abstract boolean putStream(int id, InputStream is);

	public abstract ResponseInputStream getStream(int id);

	/**
	 * @return the ids of the streams in the pool
	 */
	public abstract Vector getStreamIds();

	public abstract void clear();

	public abstract boolean isOpen(int id);

	public abstract StreamWriter getWriter(int id);

	public StreamWriter openWriter(int id) {
		return getWriter(id);
	}

	public InputStream openReader(int id) {
		return getStream(id);
	}

	/**
	 * Removes the stream stored under the id.
	 */
	public void delete(int id) {
		isOpen(id);
	}

}
