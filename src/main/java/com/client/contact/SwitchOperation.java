/*
 * Callbacks run when a confirmation dialog's buttons are pressed.
 */
package com.client.contact;

public interface SwitchOperation {
	public void doOk();
	public void doCancel();
	public void doNothing();
}
