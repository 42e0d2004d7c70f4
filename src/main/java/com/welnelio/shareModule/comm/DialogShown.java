/*
 * Lets a screen report and switch whether it may show dialogs.
 */
package com.welnelio.shareModule.comm;

public interface DialogShown {
	boolean isShowDialog();
	void setShowDialog(Boolean show);
}
