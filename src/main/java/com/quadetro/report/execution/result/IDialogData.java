/*
 * Read-only view of one dialog page, including its title, bounds, controls, help ID and DialogFunc
 * flag, and for special dialogs its type, style, default directory, extension and message.
 */
package com.quadetro.report.execution.result;

import java.awt.Rectangle;

/**
 * Interface representing an arbitrary number of dialog controls.
 *
 */
public interface IDialogData {

    public String getTitle();

    public boolean isSpecialDialog();

    public Rectangle getRect();

    public IDialogElement[] getDialogElements();
    public boolean hasDialogFunc();
    public String getHelpId();

    public int getSpecialDlgType();
    public int getSpecialDlgStyle();
    public String getSpecialDlgDefDir();
    public String getSpecialDlgDefExt();
    public String getSpecialDlgMessage();
    public int[] getDefExtIntContent();
}
