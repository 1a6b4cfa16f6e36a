package com.quadetro.report.execution.javascript;

/**
 * An exception bubbled to stop a script.
 *
 */
public class ScriptStoppedError extends Error
{
   /**
    * An Error, not an Exception, so catch (Exception) handlers pass it through.
    */
   public ScriptStoppedError()
   {
      super("user pressed STOP");
   }
}
