package com.quadetro.report.execution.result;

public interface IDialogControlValue {

    /**
     * Identifies the dialog control this value applies to.
     */
    public long getDlgControlID();
    public String getStringValue();

    /**
     * Each state getter has a matching availability flag; read the state only when its flag is
     * true, since otherwise the value was not set.
     */
    public boolean isEnabled();
    public boolean isEnabledValueAvailable();
    public boolean hasFocus();
    public boolean isVisible();

    public boolean isFocusValueAvailable();
    public boolean isVisibleValueAvailable();

    /**
     * When false, getStringValue carries no meaningful value.
     */
    public boolean isStringValueAvailable();

    /**
     * Indicates whether COMBO or LIST values are available
     */
    public boolean isStringArrayValueAvailable();

    /**
     * Result of Combo or List
     */
    public int[] getIntList();

    /**
     * Indicates whether COMBO or LIST values are available
     */
    public boolean isIntArrayValueAvailable();

    /**
     * Values for Combo or List
     */
    public String[] getValueList();

    /**
     * Indicates whether BMP or JPG values are available
     */
    public boolean isImageValueAvailable();

    /**
     * Binary data of the control
     */
    public byte[] getBinaryData();
}
