package com.galritec.confesster.data;

/**
 * One row of the navigation drawer: a title and its icon.
 */
public class DrawerItem {

    private String title;
    private int iconId;

    public DrawerItem(String title, int iconId) {
        this.title = title;
        this.iconId = iconId;
    }

    public String getTitle() {
        return title;
    }

    public int getIconId() {
        return iconId;
    }
}
