/*
 * Pushes each new list of community items into the RecyclerView adapter and switches between the
 * list and an empty-state label. The old list is read before setItems replaces it. DiffUtil then
 * compares the two through CommunitiesDiffCallback and dispatches only the inserts, removals,
 * moves and changes.
 */
package app.home;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import app.home.communities.CommunitiesAdapter;
import app.home.communities.CommunitiesDiffCallback;
import app.home.communities.CommunitiesItem;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class CommunitiesObserver implements Observer {
    public final CommunitiesAdapter $communitiesAdapter;
    public final RecyclerView $recyclerView;
    public final AppCompatTextView $emptyLabel;

    public CommunitiesObserver(CommunitiesAdapter communitiesAdapter, RecyclerView recyclerView, AppCompatTextView appCompatTextView) {
        this.$communitiesAdapter = communitiesAdapter;
        this.$recyclerView = recyclerView;
        this.$emptyLabel = appCompatTextView;
    }

    @Override
    public final void onChanged(Object obj) {
        CommunitiesAdapter communitiesAdapter = this.$communitiesAdapter;
        ViewGroup recyclerView = this.$recyclerView;
        TextView textView = this.$emptyLabel;
        List list = (List) obj;
        Intrinsics.checkNotNullParameter(communitiesAdapter, "$communitiesAdapter");
        Intrinsics.checkNotNullExpressionValue(list, "items");
        Intrinsics.checkNotNullParameter(list, "value");
        // Captured before setItems, because reading it afterwards would diff the new list against
        // itself and dispatch nothing.
        List<CommunitiesItem> oldItems = communitiesAdapter.getItems();
        communitiesAdapter.setItems(list);
        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new CommunitiesDiffCallback(oldItems, list));
        Intrinsics.checkNotNullExpressionValue(diffResult, "value) {\n\n            val old = field\n            field = value\n            val diffResult = DiffUtil.calculateDiff(object : DiffUtil.Callback() {\n                override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {\n                    return old[oldItemPosition] == value[newItemPosition]\n                }\n\n                override fun getOldListSize(): Int {\n                    return old.size\n                }\n\n                override fun getNewListSize(): Int {\n                    return value.size\n                }\n\n                override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {\n                    return old[oldItemPosition] == value[newItemPosition]\n                }\n\n            })");
        // The adapter already holds the new list here, so rows rebound for the reported positions
        // show the new items.
        diffResult.dispatchUpdatesTo(communitiesAdapter);
        int listVisibility;
        // Exactly one of the two views is visible. An empty list hides the RecyclerView and shows
        // the label, and any other list does the reverse.
        if (list.isEmpty()) {
            listVisibility = View.GONE;
        } else {
            listVisibility = View.VISIBLE;
        }
        recyclerView.setVisibility(listVisibility);
        textView.setVisibility(listVisibility == View.VISIBLE ? View.GONE : View.VISIBLE);
    }
}
