// Stands in for lapism SearchView's SearchAdapter: a small replacement written from the app's callers.
package com.lapism.searchview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Suggestion list of the SearchView. Filtering by a query shows the history entries that contain
 * it (all history for an empty query), then the suggestions that contain it, without repeats.
 */
public class SearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    public interface OnSearchItemClickListener {
        void onSearchItemClick(View view, int position);
    }

    private final Context mContext;
    /** The caller's own list: it is cleared and refilled by the caller later. */
    private final List<SearchItem> mSuggestionsList;
    private final List<SearchItem> mResultList = new ArrayList<>();
    /** The first mHistoryCount rows of mResultList come from the history. */
    private int mHistoryCount;
    private OnSearchItemClickListener mOnSearchItemClickListener;
    /** One filter, so that queries are filtered one after another and only the newest pending one runs. */
    private Filter mFilter;

    public SearchAdapter(Context context, List<SearchItem> suggestionsList) {
        mContext = context;
        mSuggestionsList = suggestionsList;
    }

    public void setOnSearchItemClickListener(OnSearchItemClickListener listener) {
        mOnSearchItemClickListener = listener;
    }

    public List<SearchItem> getResultList() {
        return mResultList;
    }

    @Override
    public Filter getFilter() {
        if (mFilter != null) {
            return mFilter;
        }
        mFilter = new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                String query = constraint == null ? "" : constraint.toString().toLowerCase(Locale.getDefault());
                List<SearchItem> items = new ArrayList<>();
                Set<String> seen = new HashSet<>();
                for (SearchItem item : SearchHistoryTable.getSearchHistoryTable(mContext).getAllItems()) {
                    addMatching(item, query, items, seen);
                }
                int historyCount = items.size();
                // Copied as an array: the caller may refill its list on the main thread meanwhile.
                for (Object item : mSuggestionsList.toArray()) {
                    if (item != null) {
                        addMatching((SearchItem) item, query, items, seen);
                    }
                }
                FilterResults results = new FilterResults();
                results.values = new Object[]{items, historyCount};
                results.count = items.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                Object[] values = (Object[]) results.values;
                mResultList.clear();
                mResultList.addAll((List<SearchItem>) values[0]);
                mHistoryCount = (Integer) values[1];
                notifyDataSetChanged();
            }
        };
        return mFilter;
    }

    private static void addMatching(SearchItem item, String query, List<SearchItem> items, Set<String> seen) {
        String text = item.getText().toString().toLowerCase(Locale.getDefault());
        if (text.contains(query) && seen.add(text)) {
            items.add(item);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_view_item, parent, false);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        ImageView iconView = (ImageView) holder.itemView.findViewById(R.id.imageView_item_icon);
        iconView.setImageResource(position < mHistoryCount
                ? android.R.drawable.ic_menu_recent_history : android.R.drawable.ic_menu_search);
        TextView textView = (TextView) holder.itemView.findViewById(R.id.textView);
        textView.setText(mResultList.get(position).getText());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnSearchItemClickListener != null) {
                    mOnSearchItemClickListener.onSearchItemClick(v, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mResultList.size();
    }
}
