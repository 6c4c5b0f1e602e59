/*
 * Holds one review's author, rating and text, set once by the constructor and read through
 * getters; the rating is kept as given, with no range check.
 */
package com.zenrezo.trackr.models;

/**
 * One review of a place.
 */
public class ReviewItemRow {

    private final String mAuthor;
    private final int mRating;
    private final String mReview;

    public ReviewItemRow(String author, int rating, String review) {
        mAuthor = author;
        mRating = rating;
        mReview = review;
    }

    public String getAuthor() {
        return mAuthor;
    }

    public int getRating() {
        return mRating;
    }

    public String getReview() {
        return mReview;
    }
}
