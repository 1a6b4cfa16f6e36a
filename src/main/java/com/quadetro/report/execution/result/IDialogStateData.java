/*
 * Carries the control values for a dialog, an optional new title, and a destroy flag that callers
 * can set.
 */
package com.quadetro.report.execution.result;

public interface IDialogStateData {
    public IDialogControlValue[] getControlValues();

    public String getDialogTitle();

    public boolean isTitleChanged();

    public boolean isDestroyDialog();

    public void setDestroyDialog(boolean bDestroyDialog);

    public String getXMLDialogStateData();

}
