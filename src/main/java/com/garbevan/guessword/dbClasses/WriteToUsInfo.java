/*
 * Holds three public fields, a package name, a message text and a user id, with no behavior.
 */
package com.garbevan.guessword.dbClasses;

public class WriteToUsInfo {
    public String package_name;
    public String message;
    public int user_id;
}
