package com.eldelia.agegate;

/**
 * What the gate view calls when it is done: allowOnSuccess is true only for a valid year of birth.
 */
public interface AgeGate {
	/**
	 * False is also sent when the close button, an outside touch or back dismisses the gate.
	 */
	void closeGate(boolean allowOnSuccess);
}
