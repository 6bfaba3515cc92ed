/*
 * Renders the options of one Test as rows and keeps the chosen option in the Test itself through
 * selectId, so the choice survives rebinding. A tap writes the tapped row's position to selectId
 * and rebinds every row, which moves the highlight. Taps are ignored whenever the RecyclerView
 * parent is disabled.
 */
package com.syviria.dreambook.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.syviria.dreambook.R;
import com.syviria.dreambook.model.Test;

/**
 * The options of one practice question. Type 0 shows each option's words, type 1 its picture.
 * A tap selects the option (the test's selectId) while the list is enabled; TestFragment
 * disables it once the answer is checked. With a long question the words drop to 14 dp.
 */
public class TestOptionAdapter extends RecyclerView.Adapter<TestOptionAdapter.OptionHolder> {

    private final Context mContext;
    private final Test mTest;
    private final boolean mLongQuestion;

    public TestOptionAdapter(Context context, Test test, boolean longQuestion) {
        mContext = context;
        mTest = test;
        mLongQuestion = longQuestion;
    }

    @Override
    public OptionHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new OptionHolder(LayoutInflater.from(mContext).inflate(R.layout.item_test_option, parent, false));
    }

    @Override
    public void onBindViewHolder(final OptionHolder holder, int position) {
        String option = mTest.getOptions().get(position);
        // Only type 1 shows a picture, and the option string is then loaded as its image address;
        // every other type is shown as words.
        if (mTest.getType() == 1) {
            holder.word.setVisibility(View.GONE);
            holder.picture.setVisibility(View.VISIBLE);
            Picasso.with(mContext).load(option).into(holder.picture);
        } else {
            holder.picture.setVisibility(View.GONE);
            holder.word.setVisibility(View.VISIBLE);
            holder.word.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mLongQuestion ? 14 : 16);
            // The label letter comes from the row position: position 0 gives 'A' and position 2
            // gives 'C', so the third option reads "C. " followed by its text.
            holder.word.setText((char) ('A' + position) + ". " + option);
        }
        // Set on every bind, so a row that was selected before loses its highlight once selectId
        // moves.
        holder.itemView.setSelected(mTest.getSelectId() == position);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 检测答案后列表不可用, 不能再改选
                if (!((View) v.getParent()).isEnabled()) {
                    return;
                }
                // Uses the holder's current position rather than the one from bind time, which may
                // be out of date when the tap arrives.
                mTest.setSelectId(holder.getAdapterPosition());
                // Rebinding all rows is what clears the highlight on the previously selected row.
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null option list gives zero rows, so no row is bound.
        return mTest.getOptions() == null ? 0 : mTest.getOptions().size();
    }

    static class OptionHolder extends RecyclerView.ViewHolder {
        final TextView word;
        final ImageView picture;

        OptionHolder(View itemView) {
            super(itemView);
            word = (TextView) itemView.findViewById(R.id.tv_option);
            picture = (ImageView) itemView.findViewById(R.id.iv_option);
        }
    }
}
