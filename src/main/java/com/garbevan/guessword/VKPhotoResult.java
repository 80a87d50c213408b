package com.garbevan.guessword;

/**
 * Holds the upload response. Retrofit's converter fills these fields by their names.
 */
public class VKPhotoResult
{
    public String photo;
    public int server;
    public String hash;
}
/*
#result after upload query
*/
