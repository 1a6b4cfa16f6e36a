/*
 * Loads the execution resource bundle for a given locale by passing the bundle factory an
 * anonymous provider whose file name is always "execution".
 */
package com.quadetro.report.execution.properties;

import com.quadetro.utils.resource.AResourceBundleFactory;
import com.quadetro.utils.resource.IResourceBundle;
import com.quadetro.utils.resource.IResourceBundleProvider;

import java.util.Locale;

public class AExecutionBundle {

    /**
      * returns the execution.properties
      */
    public static IResourceBundle getBundle(Locale p_Locale) {
        return AResourceBundleFactory.getBundle(p_Locale, new IResourceBundleProvider() {
            public String getFileName() {
                return "execution";
            }
        });
    }
}
