/*
 * Shows Courseparams.Grade names as a list of tappable text rows. A tap reports the Grade at the
 * holder's current position through the IItemClick given to the constructor. The list is kept by
 * reference, so the caller notifies the adapter after changing it.
 */
package com.syviria.classroom.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syviria.classroom.R;
import com.syviria.classroom.entity.Courseparams;
import com.syviria.common.utils.MoreClickPreventUtil;

import java.util.List;

@Deprecated
public class RbAdapter extends RecyclerView.Adapter<RbAdapter.ViewHolder> {

    private  List<Courseparams.Grade> list;
    private Context context;

    private IItemClick itemCLick;

    public  RbAdapter(List<Courseparams.Grade> list , Context context, IItemClick itemCLick){
        this.list = list;
        this.context = context;
        this.itemCLick = itemCLick ;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_rb , parent , false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Courseparams.Grade data = list.get(position);
        holder.bind(data);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class  ViewHolder extends  RecyclerView.ViewHolder {
        TextView tv;
        public ViewHolder(View itemView) {
            super(itemView);
            tv = itemView.findViewById(R.id.tvValue);
            // The listener is set on the text view rather than the row, so only taps on the text
            // count.
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (MoreClickPreventUtil.isDoubleClick()){
                       return;
                    }
                    // The position is read at tap time. NO_POSITION means the item is being
                    // removed or laid out, and such taps are dropped.
                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    itemCLick.clickItem(list.get(position));
                }
            });
        }

        public void bind(Courseparams.Grade data) {
             // A null grade leaves the recycled text from an earlier bind on screen.
             if(data == null){
                 return;
             }
             tv.setText(data.getName());
        }
    }

    public interface IItemClick{
        void clickItem(Courseparams.Grade data);
    }
}
