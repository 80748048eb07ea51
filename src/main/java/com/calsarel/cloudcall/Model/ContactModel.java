package com.calsarel.cloudcall.Model;

/**
 * A row of the contacts list: the shown name, the head picture URL, the user, and the initials
 * ("word") it is sorted by; its section letter is the word's first letter, or "#" for any other sign.
 */
public class ContactModel {
    private final String userName;
    private final String url;
    private final int userid;
    private String word;

    public ContactModel(String userName, String url, int userid) {
        this.userName = userName;
        this.url = url;
        this.userid = userid;
    }

    public void setWord(String word) {
        this.word = word;
    }

    public String getWord() {
        return word;
    }

    public String getIndexword() {
        char first = Character.toUpperCase(word.charAt(0));
        return first >= 'A' && first <= 'Z' ? String.valueOf(first) : "#";
    }

    public String getUserName() {
        return userName;
    }

    public String getUrl() {
        return url;
    }

    public int getUserid() {
        return userid;
    }
}
