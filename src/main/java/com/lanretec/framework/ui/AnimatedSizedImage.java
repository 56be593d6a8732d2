package com.lanretec.framework.ui;

import com.lanretec.framework.os.impl.AppConfig;
import com.lanretec.framework.os.impl.Logger;
import com.lanretec.framework.util.StringUtil;

/**
 * An animated image made of several still images, usually with the same size
 */
public class AnimatedSizedImage implements CachedImage {
    private int width;
    private int height;
    
    /**
     * Template to compute frame names to be loaded. The template must contain
     * only one argument, which is replaced with a number between startIndex and
     * endIndex.
     */
    private String imageName;
    
    /**
     * First image counter
     */
    private int startIndex;

    /**
     * Last image counter + 1
     */
    private int endIndex;

    /**
     * Delay between two frames, in milliseconds
     */
    private int frameDelay;

    /**
     * The key this image is registered under with the owner
     */
    private String cacheKey;

    /**
     * The UI manager holding the animation queue
     */
    final UiManager owner;

    /**
     * Guards the frame swap and pendingIndex
     */
    private Object frameLock; 

    /**
     * Guards loading and releasing frames
     */
    private Object cacheLock;

    /**
     * The original source string
     */
    private String path;

    /**
     * A back-reference to the cache
     */
    private ImageCacheEntry cacheEntry;

    /**
     * The current index, between 0 and frameCount - 1
     */
    private int frameIndex;

    /**
     * The number of frames
     */
    private int frameCount;

    /**
     * The time the last frame was shown
     */
    private long lastFrameTime;

    /**
     * The current image
     */
    private CachedImage currentFrame;

    /**
     * The next image
     */
    private CachedImage nextFrame;

    /**
     * -1 when the next frame may be requested, 0 while it is requested,
     * otherwise the number of frames advanced by the last decode
     */
    int pendingIndex;

    /**
     * True if visible, eligible for background processing (will need to be paused
     * otherwise)
     */
    boolean visible;

    /**
     * The slot allocated from the owner when the cache is enabled
     */
    private int cacheSlot;

    /**
     * Create a wrapper around a cached animation which is sensitive to visibility
     * 
     * @param owner the UI reference
     * @param source the '|'-separated parameter list
     * @param entry the cache entry for all frames
     */
    public AnimatedSizedImage(final UiManager owner, String source, ImageCacheEntry entry) {
        this.owner = owner; 
        this.path = source;
        this.cacheEntry = entry;
        this.frameLock = new Object();
        this.cacheLock = new Object();
        
        String parts[] = StringUtil.split(source, '|');
        if (parts.length > 4) {
            imageName = parts[0].substring("anim://".length());
            startIndex = Integer.valueOf(parts[1]).intValue();
            endIndex = Integer.valueOf(parts[2]).intValue();
            frameDelay = Integer.valueOf(parts[3]).intValue();
            cacheKey = parts[4];
            
            UiManager.registerAnimation(owner, cacheKey, this);
            // endIndex is exclusive, so start 1 and end 5 give four frames.
            frameCount = endIndex - startIndex;
            pendingIndex = -1;
            
            if (owner.isCacheEnabled()) {
                // reserve a cache slot for this animation
                cacheSlot = owner.allocateSlot();
            }
        } else {
            Logger.getInstance().log(1, "FW_UI", "AnimatedSizedImage FATAL: bad parameters");
        }
    }

    @Override
    public int getHeight() {
        return height;
    }

    /**
     * Sets the size the frames are created with
     * @param width the width to set
     * @param height the height to set
     */
    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Set this object active or inactive
     * 
     * @param newVal the visibility setting
     */
    public void setVisible(boolean newVal) {
        // The cache slot is only activated or deactivated when the owner's cache is enabled.
        this.visible = newVal;
        if (owner.isCacheEnabled()) {        
            if (visible) {
                owner.activate(cacheSlot);
            } else {
                owner.deactivate(cacheSlot);
            }
        }
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public void release() {
        // Frames are released under cacheLock so a decode cannot store a frame while they are
        // freed.
        synchronized (cacheLock) {
            if (currentFrame != null) {
                // Each frame's size is subtracted from the owner's byte count before release so
                // the total stays balanced.
                owner.cacheBytes -= owner.sizeOf(currentFrame);
                currentFrame.release();
                currentFrame = null;
            }
            if (nextFrame != null) {
                owner.cacheBytes -= owner.sizeOf(nextFrame);
                nextFrame.release();
                nextFrame = null;
            }
        }
        // Unregistered even when no frames were loaded.
        UiManager.unregisterAnimation(owner, cacheKey, this);
    }

    /**
     * Load the next frame image from a cache or a native source
     */
    public void decodeNextFrame() {
        CachedImage image = null;
        
        // we will update the index and image atomically
        synchronized (cacheLock) {
            // tempIndex counts how many frames this decode advanced, starting from pendingIndex.
            int tempIndex = pendingIndex;
            while (image == null) {
                frameIndex++;
                if (frameIndex >= frameCount) {
                    // Wraps the index; with four frames, index 4 becomes 0.
                    frameIndex %= frameCount;
                }

                tempIndex++;
                
                if (owner.isCacheEnabled()) {
                    image = owner.createCachedImage(buildFrameName(), nextFrame, cacheEntry, width, height, cacheSlot);
                } else {
                    image = owner.createCachedImage(buildFrameName(), null, nextFrame, cacheEntry, null, width, height);
                }
                
                // give up after trying every frame once
                if (tempIndex - pendingIndex >= frameCount) {
                    break;
                }
            }
            // Index and next frame are published together under frameLock, which getCurrentFrame
            // also holds.
            synchronized (frameLock) {
                // put the new image in the next frame buffer, unless one is already there
                if (image != null && this.nextFrame == null) {
                    nextFrame = image;

                    // account for the new frame's size in a posted task rather than on this thread
                    AppConfig.post(new ImageAddTask(this, nextFrame));
                }
                // A positive value tells getCurrentFrame the next frame is ready and how many
                // frame delays to wait.
                this.pendingIndex = tempIndex;
            }
        }
    }
    
    /**
     * Returns the frame to show now, switching frames and requesting the next one as needed
     * 
     * @return the current frame
     */
    public CachedImage getCurrentFrame() {
        if (currentFrame != null && visible && owner.running) {
            long currentTime = System.currentTimeMillis();
            if (this.lastFrameTime == 0) {
                this.lastFrameTime = currentTime;
            }

            // may switch the image
            synchronized (frameLock) {
                // The delay scales with frames skipped; two skipped frames at 100 ms wait 200 ms.
                int delay = frameDelay * pendingIndex;
                if (pendingIndex > 0 && currentTime - lastFrameTime > delay) {
                    // switch image
                    if (nextFrame != null) {
                        CachedImage temp = currentFrame;
                        currentFrame = nextFrame;
                        nextFrame = temp;
                    }
                    // allow loading the next frame
                    pendingIndex = -1;
                    // Advancing by the delay instead of setting the current time keeps the frame
                    // rate from drifting.
                    lastFrameTime += delay;
                }
    
                // may load the next image, in which case pendingIndex will be zero
                if (pendingIndex < 0) {
                    // mark the next frame as requested and notify the thread
                    pendingIndex = 0;
                    synchronized (owner.pendingQueue) {
                        owner.pendingQueue.addElement(this);
                        owner.pendingQueue.notify();
                    }
                }
            }
        } else {
            // When hidden, stopped or not loaded, the first frame is loaded synchronously and
            // timing is reset.
            if (currentFrame == null) {
                if (owner.isCacheEnabled()) {
                    currentFrame = owner.createCachedImage(buildFrameName(), currentFrame, cacheEntry, width, height, cacheSlot);
                } else {
                    currentFrame = owner.createCachedImage(buildFrameName(), null, currentFrame, cacheEntry, null, width, height);
                }
                if (currentFrame != null) {
                    owner.cacheBytes += owner.sizeOf(currentFrame);
                }
            }
            
            // Resetting to 0 makes the next visible call restart timing from that moment.
            this.lastFrameTime = 0;
        }
        return currentFrame;
    }

    /**
     * Build the next frame name from the template
     * 
     * @return the name of the next frame
     */
    public String buildFrameName() {
        return StringUtil.formatMessage(imageName, new Object[] {String.valueOf(startIndex + frameIndex)});
    }

    @Override
    public void finalize() {
        // Returns the cache slot reserved in the constructor.
        if (owner.isCacheEnabled()) {
            owner.releaseSlot(cacheSlot);
        }
    }

    @Override
    public boolean isDisposed() {
        // animation wrapper never expires
        return false;
    }
}
