/*
 * Stores the Context passed to its constructor in a package-visible field.
 */
package com.garbevan.guessword;

import android.content.Context;

public class LetterClass {
    Context context = null;
    public LetterClass(Context cntxt){
        context= cntxt;
    }

}
