/*
 * The server's answer to LoadAndroidAdvert: a status flag and the promoted apps.
 */
package com.garbevan.guessword;

import java.util.List;

public class AndroidPromoResult {
    public boolean status;
    public List<AndroidPromoItem> adsList;
}
