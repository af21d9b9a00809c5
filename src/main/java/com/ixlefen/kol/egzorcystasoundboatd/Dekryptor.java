/*
 * Turns a raw sound name into display text: underscores become spaces, category words are removed,
 * and doubled-letter codes become Polish letters.
 */
package com.ixlefen.kol.egzorcystasoundboatd;

public class Dekryptor {
    public static String dek;


    String Dekryp(String input)
    {
        return input.replace("_"," ").replace("belzedup","").replace("domino","").replace("inne","").replace("diably","").replace("egzorcysta","").replace("ks","").replace("marcinek","").replace("cc","ć").replace("ee","ę").replace("uu","ó").replace("aa","ą").replace("ss","ś").replace("zzz","ż").replace("ll","ł").replace("nn","ń").replace("zyx","ź");
    }
}
