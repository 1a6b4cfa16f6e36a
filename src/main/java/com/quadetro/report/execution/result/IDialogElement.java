/*
 * Describes one dialog control by its IDs, type, style, bounds, title, values and picture flag,
 * plus any nested button elements.
 */
package com.quadetro.report.execution.result;

import java.awt.Rectangle;

public interface IDialogElement {

    public int getID();

    public int getControlType();
    public int getDlgControlID();

    public int getStyle();

    public Rectangle getRect();

    public String getTitle();

    public String[] getValues();

    public boolean isPicture();

    public IDialogElement[] getButtons();
}
