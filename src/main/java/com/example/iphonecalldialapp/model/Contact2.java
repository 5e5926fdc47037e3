package com.example.iphonecalldialapp.model;

/**
 * One phone contact as the contact list and the vCard export use it: its name, its first number and
 * its id in the contacts provider; selected marks it for sending.
 */
public class Contact2 {
    private final String name;
    private final String number;
    private final long id;
    private boolean selected;

    public Contact2(String name, String number, long id) {
        this.name = name;
        this.number = number;
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }

    public boolean getSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
