/*
 * Gives one language's string table as ID/value entries, which setStringTable can replace.
 */
package com.quadetro.report.execution.script;

/**
 * LocaleData represents normal resource bundles
 */
public interface ILocaleData {
    public ILocaleDataEntry[] getStringTableEntries();

    public String getLanguage();

    public void setStringTable(ILocaleDataEntry[] entries);
}
