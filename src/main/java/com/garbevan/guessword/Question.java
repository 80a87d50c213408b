/*
 * Plain holder for one database row; DbAdapter fills the five ass fields and copies them into
 * asss.
 */
package com.garbevan.guessword;

public class Question {
    public long game_id;
    public String question;
    public String ass1;
    public String ass2;
    public String ass3;
    public String ass4;
    public String ass5;

    public String[] asss;

    public Question(){
        asss = new String[5];
    }
}
