/*
 * Resolves localized script strings and configuration entries for the GlobalScope functions.
 * setStringTable turns the given locale data into one id-to-text table per language and remembers
 * the UI language as the default. The getString overloads look up a table by language, fall back
 * to the default language and then to the first table, and return a "String not found" text
 * instead of null. Configuration is a plain map lookup by id.
 */
package com.quadetro.report.execution.javascript;

import com.quadetro.report.execution.script.ILocaleData;
import com.quadetro.report.execution.script.ILocaleDataEntry;
import com.quadetro.report.execution.script.ISemanticCheckConfiguration;
import com.quadetro.utils.text.ATextHelper;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

class AScriptAccess
{

   AScriptAccess(Locale p_uiLocale, ILocaleData[] p_scriptResources, Map<String, ISemanticCheckConfiguration> p_mapScriptConfiguration)
   {
      setStringTable(p_uiLocale, p_scriptResources);
      setScriptConfiguration(p_mapScriptConfiguration);
   }

   final void setStringTable(Locale p_uiLocale, ILocaleData[] p_scriptResources)
   {
      // Only the language counts, so Locale("en", "US") selects the "en" table.
      m_defaultScriptResourceLocale = p_uiLocale.getLanguage();
      // LinkedHashMap keeps the order of p_scriptResources, which makes the first locale data the
      // last-resort fallback in getString. A later entry with the same language or the same id
      // replaces the earlier one.
      m_mapResource = new LinkedHashMap<String, HashMap<String, String>>();
      for (ILocaleData localeData : p_scriptResources)
      {
         ILocaleDataEntry[] aStringTableEntries = localeData.getStringTableEntries();
         HashMap<String, String> mapLocResource = new HashMap<String, String>(aStringTableEntries.length);
         for (ILocaleDataEntry stringTableEntry : aStringTableEntries)
         {
            mapLocResource.put(stringTableEntry.getId(), stringTableEntry.getValue());
         }
         m_mapResource.put(localeData.getLanguage(), mapLocResource);
      }
   }

   final void setScriptConfiguration(Map<String, ISemanticCheckConfiguration> p_mapScriptConfiguration)
   {
      if(p_mapScriptConfiguration != null)
         m_mapScriptConfiguration = p_mapScriptConfiguration;
      else
         m_mapScriptConfiguration = new HashMap<String, ISemanticCheckConfiguration>();
   }

   public String getString(String p_nStringID)
   {
      HashMap<String, String> mapStringTable = m_mapResource.get(m_defaultScriptResourceLocale);
      // fall back to the first available string table
      if (mapStringTable == null)
         if (!m_mapResource.isEmpty())
            mapStringTable = m_mapResource.entrySet().iterator().next().getValue();
      // Reached only when no table exists at all.
      if (mapStringTable == null)
         return "String not found: " + p_nStringID + ". No stringtable.";
      String strResult = mapStringTable.get(p_nStringID);
      if (strResult == null)
         return "String not found: " + p_nStringID;
      // The stored text is passed through ATextHelper.replace with the two-character text
      // backslash-n and a real newline.
      return ATextHelper.replace(strResult, "\\n", "\n");
   }

   public String getString(String p_nStringID, String p_sLocale)
   {
      // An unknown language falls back to the default lookup, but a known language with a missing
      // id does not; it reports that id as not found.
      if (m_mapResource.containsKey(p_sLocale))
      {
         HashMap<String, String> mapStringTable = m_mapResource.get(p_sLocale);
         if (mapStringTable == null)
            return getString(p_nStringID);
         String strResult = mapStringTable.get(p_nStringID);
         if (strResult == null)
            return "String not found: " + p_nStringID;
         return ATextHelper.replace(strResult, "\\n", "\n");
      }
      else
         return getString(p_nStringID);
   }

   public String getString(String p_nStringID, Locale p_locale)
   {
      // Only the language part is used; for example, Locale.GERMANY looks up "de".
      return getString(p_nStringID, p_locale.getLanguage());
   }

   public Object getConfiguration(String p_sConfigurationID)
   {
      // Returns null for an unknown id.
      return m_mapScriptConfiguration.get(p_sConfigurationID);
   }

   private String                                       m_defaultScriptResourceLocale;
   private HashMap<String, HashMap<String, String>>     m_mapResource;
   private Map<String, ISemanticCheckConfiguration>     m_mapScriptConfiguration;
}
