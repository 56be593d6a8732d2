package com.lanretec.framework.ui;

import com.lanretec.framework.os.StreamWriter;
import com.lanretec.framework.os.impl.Logger;
import com.lanretec.framework.util.Weighable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A cached image entry whose properties are saved in the UI stores
 */
public class ImageCacheEntry implements Weighable {
    
    final UiManager manager;
    
	/**
	 * The data store record holding the image data
	 */
	int storeId;
	
	/**
	 * The index store slot where this image's properties are saved
	 */
	int storeIndex;
	
	/**
	 * The type of image, returned as weight
	 */
	private int type;
	
	private int width;
	private int height;
	
	/**
	 * Time of last use
	 */
	private long lastUsed;
	
	/**
	 * The current displayed image and a few older ones, in reverse-chronological order
	 */
	private CachedImage[] frames;
	
	/**
	 * The last use time of each frame
	 */
	private long[] frameTimes;
	
	/**
	 * Whether this entry was disposed
	 */
	private boolean disposed;
	
	/**
	 * The object cache key
	 */
	private String key;
	
	/**
	 * Build a new entry for image data
	 * 
	 * @param owner the UI manager holding the stores
	 * @param key the key to associate with storage properties
	 * @param id the data store id
	 * @param index the index store slot
	 * @param type weight
	 * @param width cached image width
	 * @param height cached image height
	 */
	public ImageCacheEntry(UiManager owner, String key, int id, int index, int type, int width, int height) {
		// Entry for an image already stored: data record id and index slot.
		this.manager = owner;
		
	    this.disposed = false;
	    this.key = key;
		this.lastUsed = System.currentTimeMillis();
		this.storeId = id;
        this.storeIndex = index;
        this.type = type;
        this.width = width;
        this.height = height;
	}

    /**
     * Build a new entry which is not stored yet
     * 
     * @param owner the UI manager holding the stores
     * @param key the key to associate with storage properties
     * @param width cached image width
     * @param height cached image height
     */
    public ImageCacheEntry(UiManager owner, String key, int width, int height) {
        this.manager = owner;
        
        this.disposed = false;
        this.key = key;
        lastUsed = System.currentTimeMillis();
        // -1 ids mean nothing stored yet; openStream returns null for them.
        storeId = -1;
        storeIndex = -1;
        type = 0;
        this.width = width;
        this.height = height;
    }
    
    /**
     * Build an entry from its encoded properties
     * 
     * @param owner the UI manager holding the stores
     * @param encoded the store properties as a byte array
     */
    ImageCacheEntry(UiManager owner, byte[] encoded) {
        this.manager = owner;
        
        this.disposed = false;
        
        ByteArrayInputStream bais = new ByteArrayInputStream(encoded, 0, encoded.length);
        DataInputStream dis = new DataInputStream(bais);
        try {
            // Layout must match encode: key length, key bytes, lastUsed, storeId, storeIndex,
            // width, height, type.
            int keySz = dis.readInt();
            byte[] sz = new byte[keySz];
            
            dis.read(sz);
            
            key = new String(sz);
            lastUsed = dis.readLong();
            storeId = dis.readInt();
            storeIndex = dis.readInt();
            this.width = dis.readInt();
            this.height = dis.readInt();
            this.type = dis.readInt();
            dis.close();
            bais.close();
        } catch (Exception e) {
            // A null key marks an entry that failed to decode.
            key = null;
            Logger.getInstance().log(1, "FW_UI", e);
        }
    }

    private void saveToStore() {
        try {
            // Writes the encoded properties over the index store slot.
            StreamWriter stream = manager.indexStore.openWriter(storeIndex);
            stream.write(encode());
            stream.close();
        } catch (Exception e) {
            Logger.getInstance().log(1, "FW_UI", e);
        }
    }

    /**
     * Finds a copy of this value matching the expected size, or a disposed one,
     * and moves it to the front
     * 
     * @param width target image width
     * @param height target image height
     * @return the found image, or NULL
     */
    public CachedImage findFrame(int width, int height) {
        if (frames != null) {
            int l = frames.length;
            for (int i = 0; i < l; ++i) {
                CachedImage image = frames[i];
                // Frames fill from the front, so the first null ends the list.
                if (image == null) {
                    break;
                }
                
                // A disposed frame counts as a match as well as one of the exact size.
                if (image.isDisposed() || image.getWidth() == width && image.getHeight() == height) {
                    if (i != 0) {
                        // Shifts the earlier frames down one so the match moves to slot 0, most
                        // recent first.
                        System.arraycopy(frames, 0, frames, 1, i);
                        System.arraycopy(frameTimes, 0, frameTimes, 1, i);
                    }
                    frames[0] = image;
                    frameTimes[0] = System.currentTimeMillis();
                    lastUsed = frameTimes[0];
                    
                    return image;
                }
            }
        }
        return null;
    }

    public CachedImage getFrame(int width, int height) {
        return findFrame(width, height);
    }

    /**
     * @return the key
     */
    public String getKey() {
        return key;
    }
    
    /**
     * Clean up all frames used longer ago than the
     * given timestamp
     * 
     * @param oldestFrameTime oldest viable time
     */
    public void trimFrames(long oldestFrameTime) {
        if (frames != null) {
            // Walks from the oldest end and stops at the first frame used at or after the cutoff.
            for (int i = frames.length - 1; i >= 0 && frameTimes[i] < oldestFrameTime; --i) {
                if (frames[i] != null) {
                    manager.cacheBytes -= manager.sizeOf(frames[i]);
                    frames[i].release();
                    frames[i] = null;
                }
                frameTimes[i] = 0;
            }
        }
    }
    
	/**
	 * @param image a loaded image to set
	 */
	public void addFrame(CachedImage image) {
	    // Evicts other entries first if this image would push the total past the limit.
	    int limit = UiManager.getCacheLimit(manager);
	    // over the limit: remove old entries
	    if (manager.cacheBytes + manager.sizeOf(image) > limit) {
	        UiManager.evictUntil(manager, UiManager.getTrimTarget(manager));
	    }
	    lastUsed = System.currentTimeMillis();

	    // we must keep only frames of the last size
	    if (frames != null) {
	        int l = frames.length;
	        int cropIndex = 0;
	        // Finds a free slot or a frame of the same size to replace.
	        for (; cropIndex < l; ++cropIndex) {
	            if (frames[cropIndex] == null) {
	                // free slot
	                break;
	            }
	            
	            if (frames[cropIndex].getWidth() == image.getWidth() && frames[cropIndex].getHeight() == image.getHeight()) {
	                // replace this image
	                manager.cacheBytes -= manager.sizeOf(frames[cropIndex]);
	                frames[cropIndex].release();
	                frames[cropIndex] = null;
	                frameTimes[cropIndex] = 0;
	                break;
	            }
	        }
	        // No free or same-size slot: the oldest (last) frame is released to make room.
	        if (cropIndex == l) {
	            // must crop last image
	            cropIndex = frames.length - 1;
	            manager.cacheBytes -= manager.sizeOf(frames[cropIndex]);
	            frames[cropIndex].release();
	        }
	        // Shifts the frames before cropIndex down one, freeing slot 0 for the new image.
	        if (cropIndex > 0) {
	            // only leave enough room for the newest frame
                System.arraycopy(frames, 0, frames, 1, cropIndex);
                System.arraycopy(frameTimes, 0, frameTimes, 1, cropIndex);
	        }
	    } else {
	        // The first frame added creates room for five frames.
	        frames = new CachedImage[5];
	        frameTimes = new long[5];
	    }
        manager.cacheBytes += manager.sizeOf(image);
	    frames[0] = image;
	    frameTimes[0] = lastUsed;
	}

	/**
	 * Write the image data from a stream to the data store,
	 * then save the entry properties
	 * 
	 * @param stream the image data
	 */
	void saveStream(InputStream stream) {
		// Write errors are logged and the properties are then not saved.
		StreamWriter writer = manager.dataStore.openWriter(storeId);
		try {
			writer.writeFrom(stream);
			writer.close();
		} catch (Exception e) {
			Logger.getInstance().log(3, "FW_UI", e);
			return;
		}
		
		saveToStore();
	}

	void saveBytes(byte[] bytes) {
		StreamWriter writer = manager.dataStore.openWriter(storeId);
		try {
			writer.write(bytes);
			writer.close();
		} catch (Exception e) {
			Logger.getInstance().log(3, "FW_UI", e);
			return;
		}
		
		saveToStore();
	}
	
	@Override
	public int getWeight() {
		return type;
	}

	/**
	 * @return the last used time
	 */
	public long getLastUsed() {
		return lastUsed;
	}

	/**
	 * @return the stored width property
	 */
	public int getStoredWidth() {
		return width;
	}

	/**
	 * @return the stored height property
	 */
	public int getStoredHeight() {
		return height;
	}
	
	/**
	 * Encode the current object into a byte array
	 * @return the object fields encoded
	 */
	byte[] encode() {
        // Field order must match the byte-array constructor.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        byte[] out = null;
        
        try {
            // Uses the platform default charset, as the decoding constructor does.
            byte[] sz = key.getBytes();
            
            dos.writeInt(sz.length);
            dos.write(sz);
            dos.writeLong(lastUsed);
            dos.writeInt(storeId);
            dos.writeInt(storeIndex);
            dos.writeInt(width);
            dos.writeInt(height);
            dos.writeInt(type);
            
            out = baos.toByteArray();
            dos.close();
            baos.close();
        } catch (IOException ioe) {
            Logger.getInstance().log(1, "FW_UI", ioe);
        }
        
        return out;
	}

    void clearFrames() {        
        if (frames != null) {
            int i = 0, l = frames.length;
            // Stops at the first empty slot; frames fill from the front.
            for (; i < l && frames[i] != null; ++i) {
                manager.cacheBytes -= manager.sizeOf(frames[i]);
                frames[i].release();
                frames[i] = null;
                frameTimes[i] = 0;
            }
            frames = null;
            frameTimes = null;
        }
    }
    
	@Override
	public void dispose() {
		// Releases frames and their byte count before deleting both store records.
		clearFrames();

		// cleanup the store entry
		manager.indexStore.delete(storeIndex);
		manager.dataStore.delete(storeId);
        
		disposed = true;
	}

	/**
	 * @return the open stream to be processed by the caller.
	 */
	public InputStream openStream() {
		return storeId != -1? manager.dataStore.openReader(storeId) : null;
	}
}
