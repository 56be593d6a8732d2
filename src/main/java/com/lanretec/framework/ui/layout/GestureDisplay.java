/*
 * Base of the platform display: it holds the screen size and the touch metrics derived from it,
 * and turns raw pointer events into drags, flings and two-finger rotate, move and scale events.
 * These go to the overlay while it is attached to a container, else to the current screen. A
 * subclass supplies sizes, images, fonts and screens, and the display is driven through setSize,
 * handlePointer, handleKeyEvent and stepAnimations. Sizes, metrics, the color map and the running
 * animations are static and shared by every instance. The touch ring buffer and drag fields carry
 * state from one pointer call to the next, so events must arrive in order.
 */
package com.lanretec.framework.ui.layout;

import com.lanretec.framework.os.impl.AppConfig;
import com.lanretec.framework.os.impl.AppContextHolder;
import com.lanretec.framework.os.impl.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

public abstract class GestureDisplay {

    /**
     * Cleared by destroy, returned by instance(), and used by startAnimation to request a redraw.
     */
    public static GestureDisplay instance;

    /**
     * A zero in either value makes showScreen read getWidth and getHeight instead.
     */
    protected static int width, height;

    protected static LayoutRect screenBounds;

    /**
     * Maps ARGB colors to replacement values for mapColor; putColorMapping creates it on first
     * use.
     */
    protected static Hashtable colorMap;

    /**
     * Touch thresholds in pixels and pixels per second. updateMetrics overwrites
     * dragStartDistance, flingMaxSpeed and itemSpacing from the DPI, so these literals hold only
     * until the first size is known.
     */
    public static int frameInterval = 10, dragStartDistance = 5, flingMaxSpeed = 250, itemSpacing = 50;

    public static float dragSensitivity = 15f, flingFriction = 0.2f;
    
    protected static boolean bounceEnabled = true;

    static {
        // Only the exact property value "1" turns bounce off; any other value, or none, leaves it
        // on.
        if("1".equals(AppConfig.getProperty("DISABLE_SCROLL_BOUNCE"))) {
            bounceEnabled = false;
        }
    }
    
    /**
     * Gates the full-screen swipe that toggles the menu in handlePointer.
     */
    protected boolean keyboardEnabled = AppConfig.isDebugEnabled();
    
    public static boolean menuOpen = false;

    public ComponentBase currentScreen;

    /**
     * While set and attached to a container, it receives pointer events instead of currentScreen,
     * with coordinates shifted into the container's space.
     */
    protected LayoutElement overlay;

    // ring buffer of the last three touch samples, used for fling detection
    int touchIndex, touchStartX, touchStartY, touchXs[] = new int[3], touchYs[] = new int[3];

    /**
     * handlePointer refreshes lastEventTime on every call; touchTimes pairs index by index with
     * touchXs and touchYs.
     */
    long lastEventTime, touchTimes[] = new long[3];

    /**
     * Set when a second pointer first lies past dragStartDistance from the first. They hold the
     * base distance, angle and center that later two-finger moves are compared against.
     */
    float dragDistance, dragAngle;

    Position dragCenter;

    /**
     * The key flags record whether keys 1, 2 and 3 are held, for the three-key menu chord in
     * handleKeyEvent.
     */
    boolean dragging, key1Down = false, key2Down = false, key3Down = false;

    private static float distance(int x1, int y1, int x2, int y2) {
        return (float) Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2));
    }

    /**
     * Rounds to the nearest int, with exact halves going toward zero: 2.6 gives 3, 2.5 gives 2,
     * and -2.6 gives -3.
     */
    public static int round(float x) {
        int i = (int) x;
        return (x > 0 && x - i > 0.5f ? i + 1
                : x < 0 && x - i < -0.5f ? i - 1 : i);
    }

    /**
     * Colors with any alpha bit set are looked up in colorMap. A hit replaces the color and a miss
     * strips the alpha byte, so an unmapped 0xff123456 gives 0x123456. A color whose top byte is
     * zero is returned unchanged.
     */
    public static int mapColor(int color) {
        if ((color & 0xff000000) != 0) {
            Integer mapped;
            if (GestureDisplay.colorMap != null)
                mapped = (Integer) GestureDisplay.colorMap
                        .get(new Integer(color));
            else
                mapped = null;
            if (mapped != null)
                color = mapped.intValue();
            else
                color = color & 0xffffff;
        }
        return color;
    }

    public static GestureDisplay instance() {
        return instance;
    }

    /**
     * Sends one synthetic two-finger event. The first argument reaches dispatchEvent in the slot
     * where handlePointer passes the gesture type, so 65542 to 65544 travel as event types.
     */
    private boolean dispatchPointer(int originX, int originY, int x, int y, int eventType) {
        boolean dispatched;
        if (overlay != null
                && overlay.container != null)
            dispatched = overlay.dispatchEvent(originX, originY, x, y, eventType);
        else
            dispatched = currentScreen.dispatchEvent(originX, originY, x, y, eventType);
        return dispatched;
    }

    /**
     * Uses atan2(dx, dy), so 0 degrees points along +y and results lie between -180 and 180
     * degrees.
     */
    private static float angle(int x1, int y1, int x2, int y2) {
        return (float) Math.toDegrees(Math.atan2(x2 - x1, y2 - y1));
    }

    public static void destroy() {
        if (instance != null) {
            // onDispose runs before onHide, and the instance is cleared last so both calls still
            // reach it; a second destroy does nothing.
            instance.onDispose();
            instance.onHide();
            instance = null;
        }
    }

    private static Position midpoint(int x1, int y1, int x2, int y2) {
        return new Position((x1 + x2) / 2, (y1 + y2) / 2);
    }

    public static void putColorMapping(int src, int dest) {
        if (GestureDisplay.colorMap == null)
            GestureDisplay.colorMap = new Hashtable();
        GestureDisplay.colorMap.put(new Integer(src), new Integer(dest));
    }

    /**
     * Bit 0x10000 marks the events this class makes itself: the fling and the three two-finger
     * events.
     */
    private static boolean isSynthetic(int gestureType) {
        return ((gestureType & 0x10000) != 0);
    }

    private void updateMetrics() {
        int pixelSize = AppConfig.getDpi();
        // Drag start is DPI/20 on platform id 11 and DPI/24 elsewhere. At 240 DPI that gives 12 or
        // 10 pixels, items 60 pixels apart, and a fling threshold of 240 pixels per second, one
        // inch per second.
        if(AppConfig.getPlatformId() == 11) {
            dragStartDistance = pixelSize / 20;
        } else {
            dragStartDistance = pixelSize / 24;            
        }
        itemSpacing = pixelSize / 4;
        flingMaxSpeed = pixelSize;
    }
    
    public abstract ComponentBase createScreen(String id);

    public void setSize(int width, int height) {
        GestureDisplay.width = width;
        GestureDisplay.height = height;
        // Bounds are rebuilt before the screen is resized, and the screen is resized only when its
        // size differs.
        screenBounds = createScreenBounds();
        if (currentScreen != null && (currentScreen.width != width || currentScreen.height != height))
            currentScreen.setSize(width, height);
        updateMetrics();
    }

    /**
     * Logs the tree depth-first, indenting two spaces per level, with scroll position, scroll
     * state and whether a cache exists for each container.
     */
    protected void dumpItems(LayoutElement obj, String indent) {
        Logger.getInstance().log(indent + obj);
        if (obj instanceof ComponentBase) {
            ComponentBase screen = (ComponentBase) obj;
            Logger.getInstance().log("{0}Scroll: {1}, {2} ({3}) cache:{4}",
                    new Object[] { indent, String.valueOf(screen.scrollX),
                            String.valueOf(screen.scrollY), screen.scrollState, String.valueOf(screen.cache != null) });
            for (int i = 0; i < screen.getChildCount(); i++) {
                LayoutMeasure pos = screen.children[i];
                Logger.getInstance().log("{0}  {1}: {2}",
                        new Object[] { indent, String.valueOf(i), pos });
                dumpItems(pos.element, indent + "  ");
            }
        }
    }

    public void setOverlay(LayoutElement screen, boolean active) {
        if (active) {
            // A replaced overlay gets an event of type -1 with zero coordinates before the new one
            // takes its place; setting the same overlay again sends nothing.
            if (overlay != null && overlay != screen)
                overlay.dispatchEvent(-1, 0, 0, 0, 0);
            overlay = screen;
        } else {
            // Deactivation clears only the matching overlay, so a call for an older overlay leaves
            // a newer one in place.
            if (overlay == screen)
                overlay = null;
        }
    }

    public void showScreenInBounds(ComponentBase screen, LayoutRect bounds, boolean focused) {
        // The screen is added as the last child, so it is read back at count minus one and given
        // the caller's bounds directly rather than a computed layout.
        currentScreen.addItem(screen,
                currentScreen.getAnchorX(2),
                currentScreen.getAnchorY(2), 0, 0, null, (focused ? 2 : 0));
        LayoutMeasure pos = currentScreen.children[currentScreen.getChildCount() - 1];
        pos.calcedRect = bounds;
        pos.element.setSize(pos.calcedRect.getWidth(),
                pos.calcedRect.getHeight());
        pos.element.setPosition(pos.calcedRect.left,
                pos.calcedRect.top);
        pos.element.invalidate();
        if(focused) {
            screen.setFocused(true);
        }
        currentScreen.invalidate();
    }

    public void showScreen(ComponentBase screen, boolean focused) {
        currentScreen.addItem(screen,
                currentScreen.getAnchorX(5),
                currentScreen.getAnchorY(5), 1000, 1000, null,
                (focused ? 2 : 0));
        // The static sizes can still be zero before the first setSize. They are then taken from
        // the subclass, and the metrics are derived from them as well.
        if (width == 0 || height == 0) {
            width = getWidth();
            height = getHeight();
            updateMetrics();            
        }
        // Skipped only when both sizes are still zero.
        if (width != 0 || height != 0)
            screen.setSize(width, height);
        if(focused) {
            screen.setFocused(true);
        }
        // A shown layout starts from the top, and its handler sets it up (LayoutContainerItem.reset).
        if (screen.layoutItem instanceof LayoutContainerItem)
            ((LayoutContainerItem) screen.layoutItem).reset();
        currentScreen.invalidate();
    }

    protected abstract void onMenuToggled(LayoutRect bounds);

    public abstract LayoutImage loadImage(String uri);
    
    public abstract LayoutFontHolder loadFont(String uri);

    public void removeItem(String id) {
        int index = currentScreen
                .indexOfItem(id);
        // An id that indexOfItem does not find gives -1, and nothing is removed or redrawn.
        if (index != -1) {
            currentScreen.removeItemAt(index);
            currentScreen.invalidate();
        }
    }

    public long getLastEventTime() {
        return lastEventTime;
    }

    public void onFocusChanged(boolean hasFocus) {}

    public void onHide() {}

    public int getApiLevel() {
        return 1;
    }

    public abstract int getWidth();

    public abstract int getHeight();

    public abstract LayoutRect createScreenBounds();

    public abstract String[] getLayoutFolders();

    public abstract int getItemCount();

    public abstract void onDispose();

    public void toggleMenu() {
        menuOpen = !menuOpen;
        // Opening the menu dumps the screen tree to the log before the subclass hears of the new
        // state.
        if (menuOpen)
            dumpItems(currentScreen, "");
        onMenuToggled(currentScreen.getBounds());
    }

    public ComponentBase getCurrentScreen() {
        return currentScreen;
    }

    public ComponentBase getOverlay() {
        return currentScreen;
    }

    public static int resolveColor(int color) {
        return mapColor(color);
    }

    /**
     * Opens a file that ships with the app (under src/main/assets), or gives null.
     */
    public InputStream openFile(String path) {
        try {
            // Any IOException, including a missing file, yields null; the caller owns the returned
            // stream and must close it.
            return AppContextHolder.getContext().getAssets().open(path);
        } catch (IOException e) {
            return null;
        }
    }

    // running animations: elements and their animations, in step
    static Vector animTargets = new Vector(), animations = new Vector();

    /**
     * Runs animation on element from the next stepAnimations; it replaces a running animation of
     * the same class on that element.
     */
    public static void startAnimation(LayoutElement element, Animation animation) {
        // Keeps at most one running animation per element and animation class: a match is removed
        // before the new one is appended at the end.
        for (int i = 0; i < animTargets.size(); i++) {
            if (animTargets.elementAt(i) == element && animations.elementAt(i).getClass() == animation.getClass()) {
                animTargets.removeElementAt(i);
                animations.removeElementAt(i);
                break;
            }
        }
        animTargets.addElement(element);
        animations.addElement(animation);
        // the display draws the next frame, which steps the animations
        if (instance != null && instance.currentScreen != null)
            instance.currentScreen.invalidate();
    }

    static void stopAnimations(LayoutElement element) {
        // Walks backwards so that removals do not shift entries still to be checked.
        for (int i = animTargets.size() - 1; i >= 0; i--) {
            if (animTargets.elementAt(i) == element) {
                animTargets.removeElementAt(i);
                animations.removeElementAt(i);
            }
        }
    }

    /**
     * Moves every running animation to the present time; the display calls it before it draws a
     * frame, and draws frames while it returns true. The progress (1 - time left / duration) goes
     * through the animation's interpolator; the last step gives the interpolator and the animation
     * exactly 1, then the animation's onFinish runs.
     */
    public boolean stepAnimations() {
        long now = System.currentTimeMillis();
        // Works on snapshots, because applyProgress and onFinish may start or stop animations
        // while the loop runs.
        Object[] targets = animTargets.toArray(), running = animations.toArray();
        for (int i = 0; i < running.length; i++) {
            Animation a = (Animation) running[i];
            // Skips an animation that was stopped earlier in this same step.
            if (!animations.contains(a))
                continue;
            // f below 0 means more than one duration is still to go, so the animation waits. A
            // zero or negative duration finishes at once.
            float f = a.duration > 0 ? 1.0f - (float) (a.startTime - now) / a.duration : 1.0f;
            if (f < 0)
                continue;
            if (f >= 1.0f) {
                // Looked up by its current index, which earlier removals may have moved. It is
                // removed before onFinish runs, so onFinish can start a follow-up of the same
                // class without that one being dropped.
                int k = animations.indexOf(a);
                animTargets.removeElementAt(k);
                animations.removeElementAt(k);
                if (a.interpolator != null)
                    a.interpolator.interpolate(1.0f);
                a.applyProgress((LayoutElement) targets[i], 1.0f);
                if (a.onFinish != null)
                    a.onFinish.run();
            } else {
                a.applyProgress((LayoutElement) targets[i], a.interpolator != null ? a.interpolator.interpolate(f) : f);
            }
            ((LayoutElement) targets[i]).invalidate();
        }
        // True while anything is left to animate, including animations started during this step.
        return animations.size() > 0;
    }

    public boolean handleGesture(int eventType, int arg1, int arg2, int arg3, int arg4,
            int arg5, int arg6, int arg7, boolean arg8) {
        return false;
    }

    public void refreshScreen() {
        currentScreen.refresh();
    }
    
    /**
     * A prevGestureType of -1 means a single pointer; any other value is the second pointer's
     * gesture, with x2 and y2 as its position. Gesture types 0, 1 and 2 act as press, move and
     * release: a press resets the buffer, a move fills it, and a release reads it.
     */
    public boolean handlePointer(int gestureType, int x1, int y1, int prevGestureType,
            int x2, int y2) {
        boolean handled = false;
        this.lastEventTime = System.currentTimeMillis();
        if (currentScreen != null) {
            if (prevGestureType != -1) {
                switch (prevGestureType) {
                case 0:
                    // The pointer distance at the second press is the base for the scale ratio;
                    // below dragStartDistance no two-finger drag begins.
                    dragDistance = distance(x2,
                            y2, x1, y1);
                    if (dragDistance > dragStartDistance) {
                        dragging = true;
                        dragAngle = angle(x2,
                                y2, x1, y1);
                        dragCenter = midpoint(x1,
                                y1, x2, y2);
                    }
                    break;
                case 1:
                    if (dragging) {
                        float dist = distance(x2,
                                y2, x1, y1);
                        if (dist > dragStartDistance) {
                            // The start point is shifted into the overlay container's space, as
                            // the single-pointer path does.
                            int ox = touchStartX,
                                    oy = touchStartY;
                            if (overlay != null
                                    && overlay.container != null) {
                                ox = touchStartX - overlay.container.getAbsoluteX();
                                oy = touchStartY - overlay.container.getAbsoluteY();
                            }
                            // Scale is the ratio of current to base distance: pointers 100 pixels
                            // apart after starting 50 apart give 2.0, sent as 2000 over 1000.
                            dist = dist / dragDistance;
                            boolean processed = false;
                            Position o = midpoint(x2,
                                    y2, x1, y1);
                            float a = angle(x2,
                                    y2, x1, y1);
                            // Rotation since the start is folded into 0 to 360 degrees and sent in
                            // tenths of a degree over 10, so -30 becomes 330 and is sent as 3300.
                            float da = dragAngle - a;
                            if (da < 0.0f)
                                da += 360.0f;
                            // two-finger gestures: rotate, translate, scale
                            if (dispatchPointer(65544, (int) (da * 10.0f),
                                    10,
                                    ox,
                                    oy))
                                processed = true;
                            // Translation is how far the pointers' midpoint has moved since the
                            // start, in pixels.
                            if (dispatchPointer(65543, (o.x - dragCenter.x),
                                    (o.y - dragCenter.y),
                                    ox,
                                    oy))
                                processed = true;
                            if (dispatchPointer(65542, (int) (dist * 1000.0f),
                                    1000, ox,
                                    oy))
                                processed = true;
                            // Returns whether any of the three events was taken, skipping the
                            // ordinary dispatch below.
                            return processed;
                        }
                    }
                    break;
                }
            } else {
                dragging = false;
                // a quick swipe across most of the screen toggles the menu
                if (keyboardEnabled && gestureType == 0) {
                    // The newest sample of the previous touch. It is still in the buffer because
                    // case 0 below resets the buffer only afterwards.
                    int prev = (touchIndex + 3 - 1) % 3;
                    // Toggles when the sample is less than one second old and the press lands more
                    // than nine tenths of the width or height away; on a 1000-pixel-wide screen,
                    // that is more than 900 pixels.
                    if (lastEventTime - touchTimes[prev] < 1000
                            && (Math.abs(touchXs[prev] - x1) > getWidth() * 9 / 10
                                    || Math.abs(touchYs[prev]
                                            - y1) > getHeight() * 9 / 10)) {
                        toggleMenu();
                        return true;
                    }
                }
                switch (gestureType) {
                case 2:
                    // touchIndex points at the oldest of the three samples, so the speed is
                    // measured over about the last three moves.
                    if (lastEventTime > touchTimes[touchIndex]) {
                        long time = lastEventTime - touchTimes[touchIndex];
                        int x = touchXs[touchIndex], y = touchYs[touchIndex];
                        // Speed in pixels per second: 100 pixels in 50 ms gives 2000. At or above
                        // flingMaxSpeed, the release becomes a fling, and x1 and y1 carry the
                        // velocity per axis, for example 0 and 2000.
                        if ((int) ((float) java.lang.Math.sqrt((x1 - x) * (x1 - x) + (y1 - y) * (y1 - y))
                                / time * 1000.0f) >= flingMaxSpeed) {
                            gestureType = 65541;
                            x1 = (int) ((x1 - x) * 1000 / time);                            
                            y1 = (int) ((y1 - y) * 1000 / time);
                        }
                    }
                    break;
                case 0:
                    // A press fills all three slots with its own point and time, so a release
                    // before any move is measured from the press itself.
                    touchIndex = 0;
                    touchStartX = x1;
                    touchStartY = y1;
                    for (int i = 0; i < 3; i++) {
                        touchXs[i] = x1;
                        touchYs[i] = y1;
                        touchTimes[i] = lastEventTime;
                    }
                    break;
                case 1:
                    touchXs[touchIndex] = x1;
                    touchYs[touchIndex] = y1;
                    touchTimes[touchIndex] = lastEventTime;
                    // Overwrites the oldest slot and then advances, which keeps touchIndex on the
                    // oldest sample.
                    touchIndex = (touchIndex + 1) % 3;
                    break;
                }
            }
            if (overlay != null) {
                int ox = x1, oy = y1;
                if (overlay.container != null) {
                    // Real events are shifted into the container's space. For synthetic ones such
                    // as a fling, x1 and y1 are velocities, so only the start point is shifted,
                    // and that shift stays in the shared fields.
                    if (!isSynthetic(gestureType)) {
                        ox -= overlay.container.getAbsoluteX();
                        oy -= overlay.container.getAbsoluteY();
                    } else {
                        touchStartX -= overlay.container.getAbsoluteX();
                        touchStartY -= overlay.container.getAbsoluteY();
                    }
                }
                handled = overlay
                        .dispatchEvent(gestureType,
                                ox, oy, touchStartX,
                                touchStartY);
            } else {
                handled = currentScreen.dispatchEvent(gestureType, x1, y1, touchStartX,
                        touchStartY);
            }
        }
        return handled;
    }

    /**
     * With debug enabled, keyChar 0 is treated as key down and 2 as key up for the chord flags,
     * and the menu keys are checked. Every event is then passed to dispatchPoint either way.
     */
    public boolean handleKeyEvent(int keyChar, int virtualKey) {
        boolean handled = false;
        if (currentScreen != null) {
            if (AppConfig.isDebugEnabled()) {
                if (keyChar == 0) {
                    switch(virtualKey) {
                    case '1':
                        key1Down = true;
                        break;
                    case '2':
                        key2Down = true;
                        break;
                    case '3':
                        key3Down = true;
                        break;
                    }
                } else if (keyChar == 2) {
                    switch(virtualKey) {
                    case '1':
                        key1Down = false;
                        break;
                    case '2':
                        key2Down = false;
                        break;
                    case '3':
                        key3Down = false;
                        break;
                    }
                }
                
                // holding 1, 2 and 3 together or pressing a toggle key switches the menu
                if((keyChar == 0 && (virtualKey == 32768 || virtualKey == -24480
                        || virtualKey == '`' || virtualKey == '~'))
                    || (key1Down && key2Down && key3Down)) {
                    // Keys 32768, -24480 and '~', as well as the three-key chord, flip the menu;
                    // '`' on its own only opens it.
                    if(virtualKey == 32768 || virtualKey == -24480
                        || virtualKey == '~'
                        || (key1Down && key2Down && key3Down)) {
                        menuOpen = !menuOpen;
                    } else {
                        menuOpen = (virtualKey == '`');
                    }
                    if (menuOpen) {
                        dumpItems(currentScreen, "");
                    }
                    onMenuToggled(currentScreen.getBounds());
                }
            }
            // The event still reaches the screen whether or not it toggled the menu.
            handled = currentScreen.dispatchPoint(keyChar, virtualKey);
        }
        return handled;
    }
}
