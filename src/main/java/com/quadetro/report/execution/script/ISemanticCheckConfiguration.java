package com.quadetro.report.execution.script;

import java.util.Map;

/**
 * the main interface for accessing report semantic check configuration.
 *
 */
public interface ISemanticCheckConfiguration {

    /**
     * Identifies this configuration.
     */
    public String getIdentifier();

    /**
     * Rule lookups are keyed by identifier strings.
     */
    public String getRuleName(String identifier);

    public String getRuleDescription(String identifier);

    public String getRuleParameter(String ruleId, String param);

    /**
     * Returns a raw Map of the rule's parameters.
     */
    public Map getRuleParameters(String ruleId);
}
