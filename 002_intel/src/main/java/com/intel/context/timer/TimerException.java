/*
 * Checked exception with a message, raised by timers on misuse.
 */
package com.intel.context.timer;

public class TimerException extends Exception {
	
	public TimerException(String string) {
		super(string);
	}

	private static final long serialVersionUID = -6899255973211278541L;

}
