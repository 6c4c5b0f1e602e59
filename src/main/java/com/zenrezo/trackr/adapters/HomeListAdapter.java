/*
 * Shows home screen rows, each a title with a keyword kept as the text view's tag and an icon
 * loaded by Picasso. Items live in the list passed to the constructor; add inserts into it and
 * notifies the view, and get returns the item at a position. The context used for Picasso is taken
 * from the parent in onCreateViewHolder, so binding relies on a holder having been created first.
 */
package com.zenrezo.trackr.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.devspark.robototextview.widget.RobotoTextView;
import com.zenrezo.trackr.R;
import com.zenrezo.trackr.models.HomeItemRow;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class HomeListAdapter extends RecyclerView.Adapter<HomeListAdapter.ViewHolder> {

    private final ArrayList<HomeItemRow> mHomeItems;
    private Context mContext;

    /**
     * Provide a reference to the views for each data item
     * Complex data items may need more than one view per item, and
     * you provide access to all the views for a data item in a view holder
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        private final RobotoTextView mText;
        private final ImageView mImage;

        public ViewHolder(View itemView) {
            super(itemView);
            mImage = (ImageView) itemView.findViewById(R.id.icon);
            mText = (RobotoTextView) itemView.findViewById(R.id.category);
        }
    }

    public HomeListAdapter(ArrayList<HomeItemRow> items) {
        mHomeItems = items;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_home_list_row, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        HomeItemRow home = mHomeItems.get(position);
        holder.mText.setText(home.getTitle());
        // The keyword is stored on the view, so code handling a tap can read it from the row
        // itself.
        holder.mText.setTag(home.getKeyword());
        // Clearing the image and cancelling any pending load stops a recycled row from showing, or
        // later receiving, the previous item's icon.
        holder.mImage.setImageBitmap(null);

        Picasso.with(mContext).cancelRequest(holder.mImage);
        Picasso.with(mContext).load(home.getIcon()).into(holder.mImage);
    }

    @Override
    public int getItemCount() {
        return mHomeItems.size();
    }

    public void add(int position, HomeItemRow item) {
        // A position of -1 appends, so with three items add(-1, item) inserts at index 3.
        if (position == -1)
            position = getItemCount();

        mHomeItems.add(position, item);
        notifyItemInserted(position);
    }

    public HomeItemRow get(int position) {
        return mHomeItems.get(position);
    }
}
