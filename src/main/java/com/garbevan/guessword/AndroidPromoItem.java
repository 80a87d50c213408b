package com.garbevan.guessword;

/**
 * One promoted app: its name, the link to open, and the addresses of its icon and picture.
 */
public class AndroidPromoItem {
    public String name;
    public String link;
    public String icon_image;
    public String image;
}
