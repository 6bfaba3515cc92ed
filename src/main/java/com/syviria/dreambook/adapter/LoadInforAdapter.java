/*
 * Lists download queue entries; each row shows the book name, a button labelled with the load
 * state and a delete button. Both buttons carry the row position as a tag and act through
 * MXRDownloadManager by the entry's GUID. The load button toggles between downloading and paused.
 * The delete button removes the entry and then tells every registered book-delete listener.
 */
package com.syviria.dreambook.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.NetworkInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.syviria.dreambook.R;
import com.syviria.dreambook.model.IBookDeleteListener;
import com.syviria.dreambook.model.LoadInfor;
import com.syviria.dreambook.util.MethodUtil;
import com.syviria.dreambook.util.downloader.MXRDownloadManager;
import com.syviria.dreambook.util.server.ConnectServerFacade;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/******************************************************************************** 
 * 类描述：下载管理 
 *
 */
public class LoadInforAdapter extends BaseAdapter {
    private Context			mContext	= null;	// Context对象
    private List<LoadInfor>	mList		= null;	// 下载队列列表

    public LoadInforAdapter(Context c, List<LoadInfor> list) {
        mContext = c;
        mList = list;
    }

    @Override
    public int getCount() {
        // The list must not be null, as getCount and getView use it directly.
        return mList.size();
    }

    @Override
    public LoadInfor getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final LoadInfor loadInfor = mList.get(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.loadinfor_item, null);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.bookName = (TextView) convertView.findViewById(R.id.txt_bookName);
            viewHolder.delete = (Button) convertView.findViewById(R.id.btn_delete);
            viewHolder.loadCtrl = (Button) convertView.findViewById(R.id.btn_loadCtrl);
            convertView.setTag(viewHolder);
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();
        holder.bookName.setText(loadInfor.getBookName());
        // Load state 2 reads downloading, 1 reads paused, and any other value reads waiting.
        if (loadInfor.getLoadState() == 2) {
            holder.loadCtrl.setText(R.string.state_downloading);
        } else if (loadInfor.getLoadState() == 1) {
            holder.loadCtrl.setText(R.string.state_paused);
        } else {
            holder.loadCtrl.setText(R.string.state_waiting);
        }
        // The positions are stored as tags, so the listeners, which are recreated on every bind,
        // look up the entry at click time.
        holder.delete.setTag(position);
        holder.loadCtrl.setTag(position);
        // 单项删除下载内容
        holder.delete.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                int pos = Integer.valueOf(v.getTag().toString());
                LoadInfor info = mList.get(pos);
                String guid = info.getBookGUID();
                // The GUID is read before removal. The listeners hear of it only after the manager
                // has removed the entry and the list has been asked to redraw.
                MXRDownloadManager.getInstance(mContext).ctrlRemoveItem(guid, false);
                notifyDataSetChanged();
                HashMap<String, IBookDeleteListener> listenerList = MXRDownloadManager.getInstance(mContext).getBookDeleteListeners();
                // A null listener map skips notification; every listener in the map gets the same
                // GUID.
                if (listenerList != null) {
                    Iterator<IBookDeleteListener> iter = listenerList.values().iterator();
                    while (iter.hasNext()) {
                        IBookDeleteListener listener = iter.next();
                        listener.onDeleteCompleted(guid);
                    }
                }
            }
        });
        // Item下载处理等待下载
        holder.loadCtrl.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                int pos = Integer.valueOf(v.getTag().toString());
                LoadInfor info = mList.get(pos);
                // Only states 0, 1 and 2 are handled; any other state does nothing.
                switch (info.getLoadState()) {
                case 0:
                case 1:
                    // Any connection will do here; with none, a toast is shown and the entry keeps
                    // its state.
                    NetworkInfo netInfo = ConnectServerFacade.getInstance().checkNetwork(mContext);
                    if (netInfo == null) {
                        MethodUtil.getInstance().showToast(mContext, mContext.getString(R.string.network_error));
                        return;
                    }
                    // The state is set to 2 before the manager is asked, but the label keeps its
                    // old text until the row is bound again.
                    info.setLoadState(2);
                    MXRDownloadManager.getInstance(mContext).ctrlPauseOrWaitToDownload(info.getBookGUID(), true);
                    break;
                case 2:
                    info.setLoadState(1);
                    // holder is this row's holder, captured at bind time, so the label changes to
                    // paused at once.
                    holder.loadCtrl.setText(R.string.state_paused);
                    MXRDownloadManager.getInstance(mContext).ctrlDownloadToPause(info.getBookGUID(), true);
                    break;
                }
            }
        });
        return convertView;
    }

    /**
     * Stored as the row's tag on first inflation, so later binds skip findViewById.
     */
    private class ViewHolder {
        private TextView	bookName; // 书名
        private Button		delete;	// 删除
        private Button		loadCtrl; // 下载/暂停
    }
}
