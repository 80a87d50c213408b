package com.garbevan.guessword.dbClasses;

/**
 * The answer to a call whose success is all the game needs to know.
 */
public class SimpleResult {
}
