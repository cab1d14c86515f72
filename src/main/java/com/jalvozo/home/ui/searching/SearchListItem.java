package com.jalvozo.home.ui.searching;

/**
 * One row of SelectionDialog. The list row shows toString(), which is the title.
 */
public class SearchListItem {
    private final int id;
    private final String title;

    public SearchListItem(int id, String title) {
        this.id = id;
        this.title = title;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public String toString() {
        return title;
    }
}
