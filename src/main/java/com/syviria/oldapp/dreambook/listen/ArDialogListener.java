/*
 * Single-method callback notified through onClose.
 */
package com.syviria.oldapp.dreambook.listen;

public interface ArDialogListener {
	public void onClose();
}
