package com.garbevan.guessword.dbClasses;

/**
 * status is false when no save has the code; the other fields stay null then.
 */
public class RestoreProgressResult {
    public boolean status;
    public String save_data;
    public String package_name;
    public Boolean isNewType;
}
