/*
 * Request body for SaveProgress: the package name, the saved data and the isNewType flag.
 */
package com.garbevan.guessword.dbClasses;

public class SaveProgressInfo {
    public String package_name;
    public String save_data;
    public boolean isNewType;
}
