package com.quadetro.report.execution.javascript;

/**
 * A callback invoked by the global scope while a script runs, to allow
 * synchronisation between the report interpreter and script interpreter.
 *
 */
public interface IScriptCallback
{
   /**
    * Runs on the script thread at each GlobalScope property lookup.
    */
   void executeInstruction();
}
