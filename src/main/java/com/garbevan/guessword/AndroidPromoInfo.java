package com.garbevan.guessword;

/**
 * Asks for the promo list. lang: 0 Russian, 1 English, 3 French.
 */
public class AndroidPromoInfo {
    public int lang;
    public String package_name;
}
