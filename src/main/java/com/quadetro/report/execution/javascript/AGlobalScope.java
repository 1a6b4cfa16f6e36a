/*
 * Owns the single JavaScript global scope shared by report scripts, together with the settings it
 * is built from. Locale, string tables and semantic-check configuration are stored first. The
 * first getGlobalScope call builds an AScope over an AScriptAccess from them and caches the
 * initialized scope, and later setStringTable calls are forwarded to that AScope. stopScript and
 * setScriptCallback also act on the cached AScope, so setScriptCallback must follow
 * getGlobalScope.
 */
package com.quadetro.report.execution.javascript;

import com.quadetro.report.execution.logging.IReportExecutionLogger;
import com.quadetro.report.execution.script.ILocaleData;
import com.quadetro.report.execution.script.ISemanticCheckConfiguration;
import com.quadetro.report.execution.script.implementation.AEmptyLocaleData;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;

/**
 * This implements a global scope, it implements the class "GlobalScope" which is
 * available in every script, this class is used to resolve string resources.
 *
 */
public class AGlobalScope
{

   /**
    * The defaults give an English UI locale, one empty string table and no configuration, so
    * getGlobalScope works even if setStringTable was never called.
    */
   public AGlobalScope(AScriptContextFactory p_factory)
   {
      m_factory = p_factory;
      m_globalScope = null;
      m_uiLocale = new Locale("en");
      m_scriptResources = new ILocaleData[] { new AEmptyLocaleData() };
      m_mapScriptConfiguration = new HashMap<String, ISemanticCheckConfiguration>();
   }

   public void setStringTable(Locale                                   p_uiLocale,
                              ILocaleData[]                            p_scriptResources,
                              Map<String, ISemanticCheckConfiguration> p_mapScriptConfiguration)
   {
      m_uiLocale                = p_uiLocale;
      m_scriptResources         = p_scriptResources;
      m_mapScriptConfiguration  = p_mapScriptConfiguration;
      // Before the scope exists only the fields change, and getGlobalScope reads them when it
      // creates the scope. A null configuration map is not forwarded, so an existing scope keeps
      // its previous configuration.
      if (m_globalScope != null)
      {
         m_globalScope.setStringTable(m_uiLocale, p_scriptResources);
         if (p_mapScriptConfiguration != null)
            m_globalScope.setScriptConfiguration(p_mapScriptConfiguration);
      }
   }

   public Scriptable getGlobalScope()
   {
      // The scope is built once, and later calls return the cached scope until clear drops it.
      if (m_global == null)
      {
         if (m_scriptResources == null)
            IReportExecutionLogger.Logger.severe(new Exception(), "GetGlobalScope command!");
         // initStandardObjects needs a Context entered on the current thread, and that Context is
         // left again right after.
         Context     globalCTX = Context.enter(m_factory.makeContext());
         m_globalScope         = new AScope(new AScriptAccess(m_uiLocale, m_scriptResources, m_mapScriptConfiguration));
         m_global              = m_globalScope.initStandardObjects(globalCTX, false);
         Context.exit();
      }
      return m_global;
   }

   /**
    * The caller must pair this with Context.exit on the same thread.
    */
   public AScriptContextFactory.AContext enterContext()
   {
      return (AScriptContextFactory.AContext)Context.enter(m_factory.makeContext());
   }

   public AScriptContextFactory getContextFactory()
   {
      return m_factory;
   }

   public void stopScript()
   {
      if (m_globalScope != null)
         m_globalScope.stopScript();
   }

   /**
    * Drops the cached scope, the factory and the stored resources; m_uiLocale is kept.
    */
   public void clear()
   {
      m_scriptResources         = null;
      m_globalScope             = null;
      m_global                  = null;
      m_factory                 = null;
      m_mapScriptConfiguration  = null;
   }

   public void setScriptCallback(IScriptCallback scriptCallback)
   {
      m_globalScope.setScriptCallback(scriptCallback);
   }

   private AScriptContextFactory             m_factory;
   private Locale                            m_uiLocale;
   private ILocaleData[]                     m_scriptResources;
   private Map<String, ISemanticCheckConfiguration> m_mapScriptConfiguration;
   private AScope                            m_globalScope;
   private Scriptable                        m_global = null;
}
