package com.garbevan.guessword.dbClasses;

/**
 * uniq_code is the code that restores the save later.
 */
public class SaveProgressResult {
    public String uniq_code;
}
