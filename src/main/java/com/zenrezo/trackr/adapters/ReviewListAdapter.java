/*
 * Shows a place's reviews, each row holding the author, review text and rating from a
 * ReviewItemRow. The adapter keeps the list given to its constructor. add and remove change that
 * list and notify the view only of the single changed row, so other rows are not rebound.
 */
package com.zenrezo.trackr.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;

import com.devspark.robototextview.widget.RobotoTextView;
import com.zenrezo.trackr.R;
import com.zenrezo.trackr.models.ReviewItemRow;

import java.util.ArrayList;

public class ReviewListAdapter extends RecyclerView.Adapter<ReviewListAdapter.ViewHolder> {

    private final ArrayList<ReviewItemRow> mReviewItems;

    /**
     * Provide a reference to the views for each data item
     * Complex data items may need more than one view per item, and
     * you provide access to all the views for a data item in a view holder
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        private final RobotoTextView mAuthor;
        private final RobotoTextView mReview;
        private RatingBar mRating;

        public ViewHolder(View itemView) {
            super(itemView);

            mAuthor = (RobotoTextView) itemView.findViewById(R.id.detail_review_author);
            mReview = (RobotoTextView) itemView.findViewById(R.id.detail_review_text);
            mRating = (RatingBar) itemView.findViewById(R.id.detail_review_rating);
        }
    }

    public ReviewListAdapter(ArrayList<ReviewItemRow> items) {
        mReviewItems = items;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_fragment_detail_reviews_list_row, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Binding sets every field, so nothing from the previous review survives when a holder is
        // recycled.
        ReviewItemRow review = mReviewItems.get(position);
        holder.mAuthor.setText(review.getAuthor());
        holder.mReview.setText(review.getReview());
        holder.mRating.setRating(review.getRating());
    }

    @Override
    public int getItemCount() {
        return mReviewItems.size();
    }

    public void add(int position, ReviewItemRow item) {
        // -1 appends, so with two reviews add(-1, r) inserts at index 2.
        if (position == -1)
            position = getItemCount();

        mReviewItems.add(position, item);
        notifyItemInserted(position);
    }

    public void remove(int position) {
        // Positions at or beyond the item count are skipped instead of being passed to the list.
        if (position < getItemCount()) {
            mReviewItems.remove(position);
            notifyItemRemoved(position);
        }
    }
}
