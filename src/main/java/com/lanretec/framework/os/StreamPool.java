package com.lanretec.framework.os;

import java.io.InputStream;
import java.util.Vector;

/**
 * Abstract pool of input streams keyed by integer id.
 */
public abstract class StreamPool
{
	/**
	 * @return a new id, above every id handed out or stored before
	 */
	public abstract int nextStreamId();

	/**
	 * @return 0 when the stream stored under the id can be opened, otherwise 1
	 */
	public abstract int getStreamState(int id);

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

	public abstract boolean removeStream(int id);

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
		removeStream(id);
	}

}
