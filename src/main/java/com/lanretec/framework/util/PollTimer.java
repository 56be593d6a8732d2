package com.lanretec.framework.util;

/**
 * The poll timer of the message rooms; a ScheduledTask, so either name can be handed where the
 * other is taken.
 */
public class PollTimer extends ScheduledTask {
	public PollTimer(ValueListener listener) {
		super(listener);
	}
}
