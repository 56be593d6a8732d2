/*
 * A frame listener that eases six layout values from their start states to their end states over
 * 250 ms. It sends each step to GestureDisplay.handleGesture and schedules the next frame until
 * the time is up or the layout rejects the gesture.
 */
package com.lanretec.framework.ui;

import com.lanretec.framework.ui.layout.GestureDisplay;
import com.lanretec.framework.util.ValueListener;

class TweenFrame implements ValueListener {
    /**
     * Long.MIN_VALUE marks that no frame has run yet; the first onValue call stores the start time
     * here.
     */
    long time;
    final GestureDisplay layout;
    final int state0;
    final int state0a;
    final int state1;
    final int state1a;
    final int state2;
    final int state2a;
    final int state3;
    final int state3a;
    final int state4;
    final int state4a;
    final int state5;
    final int state5a;
    final UiManager manager;
    /**
     * Passed unchanged to every handleGesture call.
     */
    final boolean done;

    TweenFrame(UiManager manager, GestureDisplay layout, int state0, int state0a, int state1, int state1a, int state2, int state2a,
               int state3, int state3a, int state4, int state4a, int state5, int state5a, final boolean done) {
        this.manager = manager;
        this.layout = layout;
        this.state0 = state0;
        this.state0a = state0a;
        this.state1 = state1;
        this.state1a = state1a;
        this.state2 = state2;
        this.state2a = state2a;
        this.state3 = state3;
        this.state3a = state3a;
        this.state4 = state4;
        this.state4a = state4a;
        this.state5 = state5;
        this.state5a = state5a;
        this.done = done;
        this.time = Long.MIN_VALUE;
    }

    /**
     * Advances the tween; each value moves from its start to its end state over 250 ms
     *
     * @param context unused
     */
    @Override
    public void onValue(Object context) {
        if (time == Long.MIN_VALUE) {
            time = System.currentTimeMillis();
        }
        // Elapsed fraction of the 250 ms; for example, 125 ms elapsed gives t = 0.5.
        final float t = (float) (System.currentTimeMillis() - time) / 250f;

        // Once the 250 ms are up the tween ends through onFocusChanged(false), without another
        // handleGesture call.
        if (t >= 1.0f) {
            layout.onFocusChanged(false);
        } else if (t == 0.0f) {
            // first call: only schedule the next frame
            manager.frameScheduler.scheduleFrame(GestureDisplay.frameInterval);
        } else {
            // Ease-out curve; at t = 0.5, t2 = 1 - 0.25 = 0.75 and t3 = 0.25.
            final float t2 = 1.0f - (t - 1.0f) * (t - 1.0f);
            final float t3 = 1.0f - t2;
            // Each value mixes its start and end states; with state0 = 0 and state0a = 100 at t =
            // 0.5 the result is round(0 * 0.25 + 100 * 0.75) = 75.
            final int in0 = GestureDisplay.round(this.state0 * t3 + this.state0a * t2),
                in1 = GestureDisplay.round(this.state1 * t3 + this.state1a * t2),
                in2 = GestureDisplay.round(this.state2 * t3 + this.state2a * t2),
                in3 = GestureDisplay.round(this.state3 * t3 + this.state3a * t2),
                in4 = GestureDisplay.round(this.state4 * t3 + this.state4a * t2),
                in5 = GestureDisplay.round(this.state5 * t3 + this.state5a * t2);
            // The six eased values fill the first three and the fifth to seventh arguments, with
            // zeros in the fourth and eighth.
            if (layout.handleGesture(in0,
                    in1, in2, 0,
                    in3, in4, in5, 0, done)) {
                manager.frameScheduler.scheduleFrame(GestureDisplay.frameInterval);
            } else {
                // A rejected gesture ends the tween early, in the same way as timing out.
                layout.onFocusChanged(false);
            }
        }
    }
}
