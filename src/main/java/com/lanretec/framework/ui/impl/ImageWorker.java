/*
 * Background loop that renders queued image requests into frames for the UI, sharing queueLock,
 * imageQueue, renderLock, renderer and workerRunning with OSUIManager. Once a second it trims the
 * queue to its three newest tasks, or waits on queueLock while the queue is empty, then processes
 * those tasks outside the queue lock. A task is rendered only if its item is still displayed, its
 * text still matches and the target's first frame is disposed; these checks run under the loader's
 * UI lock, both before the pixel conversion and again before the frame is installed. When the loop
 * ends it empties the queue and clears workerRunning.
 */
package com.lanretec.framework.ui.impl;

import android.graphics.Bitmap;

import com.lanretec.framework.os.impl.Logger;
import com.lanretec.framework.ui.CachedImage;
import com.lanretec.framework.ui.layout.impl.GLView;
import com.lanretec.framework.ui.layout.impl.ImageLoader;

class ImageWorker implements Runnable {

	final OSUIManager manager; 
	
	ImageWorker(OSUIManager manager) {
		this.manager = manager;
	}
	
	@Override
	public void run() {

		// Wakes one thread waiting on queueLock as soon as the worker starts running.
		synchronized (manager.queueLock) {
			manager.queueLock.notify();
		}
		
		try {
			
			while (manager.workerRunning) {
				try {
					Thread.sleep(1000);
				}
				catch (InterruptedException e) {
					break;
				}
				
				int l = 0;
				
				synchronized (manager.queueLock) {
					l = manager.imageQueue.size();
					
					if (l > 0) {
						// Keep only the three most recent requests
						for (int i=0; i < l-3; i++) {
							manager.imageQueue.remove(0);
						}
						l = manager.imageQueue.size();
					}
					else {
						try {
							// Blocks until another thread notifies queueLock; l is then 0, so the
							// loop sleeps again before it reads the queue.
							manager.queueLock.wait();
							l = 0;
						}
						catch (InterruptedException e) {
							break;
						}
					}
				}
	
				for (int i=0; i<l; i++) {
					
					ImageTask task = (ImageTask)manager.imageQueue.remove(0);
									
					// Render
					synchronized (manager.renderLock) {
						if (manager.workerRunning && manager.renderer != null) {
	
							boolean itemEquals = false;
							boolean frameEquals = false;
							boolean sameFrame = false;
							ImageLoader loader = manager.renderer.getImageLoader();
							synchronized (loader.getUiLock()) {
								itemEquals = task.item.isDisplayed();
								
								String txt = task.item.getText();
								// Texts are compared by reference, so an equal string built anew
								// counts as changed and the task is skipped.
								frameEquals = (task.originalText == txt || task.expectedText == txt);
								
								CachedImage currentFrame = task.target.getFrame(0, 0);
								// Rendering goes ahead only when the target's first frame exists
								// and reports disposed.
								if (currentFrame != null && currentFrame.isDisposed()) {
									sameFrame = true;
								}
							}
						
							if (itemEquals && frameEquals) {

								if (sameFrame) {
									int w = task.target.getStoredWidth();
									int h = task.target.getStoredHeight();
									
									BitmapBuffer frame = manager.createBitmapBuffer(task.target, w, h, 1);
									
									if (frame != null) {
	
										int[] array = null;
	
										try {
											
											array = new int[w * h];
											
											Bitmap b = frame.getBitmap();
											b.getPixels(array, 0, w, 0, 0, w, h);
											
											GLView.convertBitmapData(array, w, h, w, h); 
											// setBitmap(null, false) recycles the bitmap if the
											// frame owned it; after that the frame holds only the
											// converted int array.
											frame.setBitmap(null, false);
											frame.setPixels(array, w, h);
										}
										catch (java.lang.OutOfMemoryError e) {
											Logger.getInstance().log(3, "FW_UI", "Out of memory while createBitmap");
											e.printStackTrace();
											System.gc();
											
											// On out-of-memory the task is dropped and the loop
											// moves to the next task without the 10 ms pause.
											continue;
										}
										
										if (manager.workerRunning) {
									
											synchronized (loader.getUiLock()) {
											
												String id = task.target.getKey();
				
												itemEquals = task.item.isDisplayed();
													
												String txt = task.item.getText();
												
												frameEquals = (task.originalText == txt || task.expectedText == txt);
												
												boolean sameFrame2 = false;
												CachedImage currentFrame = task.target.getFrame(0, 0);
												if (currentFrame != null && currentFrame.isDisposed()) {
													sameFrame2 = true;
												}
					
												
												// The checks are repeated because the conversion ran
												// outside the UI lock, and the item or frame may
												// have changed in the meantime.
												if (itemEquals && frameEquals && sameFrame2) {
													// Existing frames are trimmed before the new frame
													// is added and stored in the loader under the
													// target's key and expected text.
													task.target.trimFrames(Long.MAX_VALUE);
													task.target.addFrame(frame);
													loader.putImage(id, task.expectedText, frame);
			
													task.item.setRenderedText(txt);
													task.item.invalidate();
												}
												
											}
										}												
									}
									
								}
								else {
								
									synchronized (loader.getUiLock()) {
										
										// When no disposed frame needs replacing, the item's
										// current text is marked as rendered without drawing
										// anything.
										task.item.setRenderedText(task.item.getText());
										task.item.invalidate();
		
									}
								}							
							}
							
						}
						
					}
	
					try {
						// Short pause between tasks; an interruption here ends the worker.
						Thread.sleep(10);
					}
					catch (InterruptedException e) {
						break;
					}
	
				}
							
			}
		}
		catch (Exception e) {
			Logger.getInstance().log(3, "FW_UI", e, "Error in CIWorker");
		}
		
		// Reached on interruption, on an exception, or when workerRunning goes false; pending
		// tasks are discarded and the flag is left false.
		manager.imageQueue.removeAllElements();	
		manager.workerRunning = false;
		
	}
}
