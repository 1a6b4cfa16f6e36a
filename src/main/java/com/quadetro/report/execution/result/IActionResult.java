/*
 * Describes a requested action by its name, a numeric ID from the constants below, and a list of
 * OIDs.
 */
package com.quadetro.report.execution.result;

public interface IActionResult {
    int ACTION_INFO                  =  1;
    int ACTION_OPEN_MODEL            =  2;
    int ACTION_UPDATE                =  3;
    int ACTION_CLEARALL_MODEL_INFOTIPS    =  4;

    String getAction();
    int getActionID();
    String[] getOIDs();
}
