/*
 * Represents one string table entry: an ID and its localized value.
 */
package com.quadetro.report.execution.script;

public interface ILocaleDataEntry {
    public String getId();

    public String getValue();
}
