package com.zenrezo.trackr.models;

/**
 * A home category: its icon, its label and the place types it searches, joined by '|'.
 */
public class HomeItemRow {

    private final int mIcon;
    private final String mTitle;
    private final String mKeyword;

    public HomeItemRow(int icon, String title, String keyword) {
        mIcon = icon;
        mTitle = title;
        mKeyword = keyword;
    }

    public int getIcon() {
        return mIcon;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getKeyword() {
        return mKeyword;
    }
}
