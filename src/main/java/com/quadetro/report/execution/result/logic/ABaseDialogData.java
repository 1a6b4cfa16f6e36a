/*
 * Minimal IDialogData that stores only a title. Every other accessor returns a fixed empty or zero
 * value, so the page has no controls, zero-size bounds, no DialogFunc and is not a special dialog.
 */
package com.quadetro.report.execution.result.logic;

import com.quadetro.report.execution.result.IDialogData;
import com.quadetro.report.execution.result.IDialogElement;

import java.awt.Rectangle;

public class ABaseDialogData implements IDialogData {

    private String m_sTitle;

    public ABaseDialogData() {
        // The default title is an empty string rather than null, so getTitle returns a non-null
        // value for instances built this way.
        m_sTitle = "";
    }

    public ABaseDialogData(String p_sTitle) {
        m_sTitle = p_sTitle;
    }

    @Override
    public boolean isSpecialDialog() {
        return false;
    }

    @Override
    public Rectangle getRect() {
        // A new Rectangle is built on each call, so one caller changing it does not affect what
        // another caller receives.
        return new Rectangle(0,0,0,0);
    }

    @Override
    public IDialogElement[] getDialogElements() {
        return new IDialogElement[0];
    }

    @Override
    public boolean hasDialogFunc() {
        return false;
    }

    @Override
    public String getHelpId() {
        return "";
    }

    @Override
    public int getSpecialDlgType() {
        return 0;
    }

    @Override
    public int getSpecialDlgStyle() {
        return 0;
    }

    @Override
    public String getSpecialDlgDefDir() {
        return "";
    }

    @Override
    public String getSpecialDlgDefExt() {
        return "";
    }

    @Override
    public String getSpecialDlgMessage() {
        return "";
    }

    public int[] getDefExtIntContent() {
        return new int[0];
    }

    @Override
    public String getTitle() {
        return m_sTitle;
    }

}
