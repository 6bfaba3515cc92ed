/*
 * Shows suggested book zones from a list the adapter owns and exposes through
 * getSuggestionModules; callers fill that list and then notify. Each bind stores the zone on its
 * holder, sets the name and loads the cover through PicassoManager. The click listener, built once
 * per holder, reads the stored zone and starts BooksActivity with the zone's id, name and cover
 * plus fixed extras.
 */
package com.syviria.oldapp.dreambook.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syviria.common.utils.MoreClickPreventUtil;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.activity.BooksActivity;
import com.syviria.oldapp.dreambook.manager.PicassoManager;
import com.syviria.oldapp.dreambook.model.SearchSuggestionModule;

import java.util.ArrayList;
import java.util.List;

/**
 * Book zones offered when a search finds nothing: cover and name; a tap opens the zone's book
 * list, as a zone opened from the search's zone tab does.
 */
public class SearchSuggestionAdapter extends RecyclerView.Adapter<SearchSuggestionAdapter.ViewHolder> {

    private final Context mContext;
    /**
     * Created here and never replaced, so getItemCount needs no null check, and the reference
     * returned by getSuggestionModules stays valid for the adapter's whole lifetime.
     */
    private final List<SearchSuggestionModule> mSuggestionModules = new ArrayList<>();

    public SearchSuggestionAdapter(Context context) {
        mContext = context;
    }

    /**
     * Returns the live list, not a copy. Changes to it change what the adapter shows once a notify
     * method is called.
     */
    public List<SearchSuggestionModule> getSuggestionModules() {
        return mSuggestionModules;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_search_suggestion, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        SearchSuggestionModule module = mSuggestionModules.get(position);
        holder.module = module;
        holder.name.setText(module.getZoneName());
        PicassoManager.getInstance().displayBookIcon(module.getZoneCover(), holder.cover);
    }

    @Override
    public int getItemCount() {
        return mSuggestionModules.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView cover;
        final TextView name;
        // The list view may put headers in front, so the holder keeps the zone it shows.
        SearchSuggestionModule module;

        ViewHolder(View itemView) {
            super(itemView);
            cover = (ImageView) itemView.findViewById(R.id.iv_zone_cover);
            name = (TextView) itemView.findViewById(R.id.tv_zone_name);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (MoreClickPreventUtil.isDoubleClick()) {
                        return;
                    }
                    // A holder tapped before any bind has no zone to open.
                    if (module == null) {
                        return;
                    }
                    Intent intent = new Intent(mContext, BooksActivity.class);
                    intent.putExtra("tagId", module.getZoneId());
                    intent.putExtra("tagName", module.getZoneName());
                    // A missing cover is sent as a single space rather than null, and the
                    // description is always sent as a single space.
                    intent.putExtra("special_icon", module.getZoneCover() == null ? " " : module.getZoneCover());
                    intent.putExtra("special_desc", " ");
                    intent.putExtra("download_source_type", 6);
                    mContext.startActivity(intent);
                }
            });
        }
    }
}
