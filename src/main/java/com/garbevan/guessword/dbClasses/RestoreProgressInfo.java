/*
 * Request body for RestoreProgress: the code an earlier SaveProgress answer returned.
 */
package com.garbevan.guessword.dbClasses;

public class RestoreProgressInfo {
    public String uniq_code;
}
