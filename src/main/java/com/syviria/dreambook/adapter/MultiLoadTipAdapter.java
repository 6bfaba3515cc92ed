/*
 * Shows one row per book, with the title, a status text and a single action button, all chosen
 * from the book's download percent and load state. getView rebinds every recycled row from the
 * list and stores the row position in the button's tag. The click listener reads the book again at
 * click time and sends it down one of three paths: account binding, downloadBook or
 * goToARActivity. The last two are called on the hosting ScanActivity and share the same list that
 * the adapter displays.
 */
package com.syviria.dreambook.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.syviria.dreambook.R;
import com.syviria.dreambook.activity.ScanActivity;
import com.syviria.oldapp.dreambook.activity.EcnuAccountBindActivity;
import com.syviria.dreambook.model.Book;
import com.syviria.dreambook.model.StoreBook;
import com.syviria.dreambook.util.db.DBSerialManager;

import java.util.List;
import java.util.Locale;

/**
 * Lists books with one button each that either starts a download or opens AR. The button only acts
 * when the context is a ScanActivity.
 */
public class MultiLoadTipAdapter extends BaseAdapter {

	/**
	 * The list is kept by reference, so the caller can change it and the click handler passes the
	 * same list to downloadBook.
	 */
	private List<Book> mList;
	private Context mContext;

	public MultiLoadTipAdapter(Context context, List<Book> list) {
		this.mContext = context;
		this.mList = list;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Book getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	public View getView(int position, View convertView, ViewGroup parent) {
		Book book = mList.get(position);
		ViewHolder holder;
		if (convertView == null) {
			// With a null parent the item layout is inflated without layout params from a
			// container.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.multiloadview_item, null);
			holder = new ViewHolder();
			holder.bookName = (TextView) convertView.findViewById(R.id.txt_bookname);
			holder.bookInfo = (TextView) convertView.findViewById(R.id.txt_book_info);
			holder.btnDownloadOrPlayAR = (Button) convertView.findViewById(R.id.btn_checked);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Stops any animation left on a recycled button before the button is bound to this row's
		// book.
		holder.btnDownloadOrPlayAR.clearAnimation();

		holder.bookName.setText("《" + book.getBookName() + "》");
		// 判断单本的下载状态
		if (book.getDownloadPercent() == 100) {
			holder.btnDownloadOrPlayAR.setText(R.string.btn_downloaded);
			holder.btnDownloadOrPlayAR.setEnabled(true);
			holder.btnDownloadOrPlayAR.setAlpha(1);
			holder.bookInfo.setText(mContext.getResources().getString(R.string.state_downloaded));

		} else if (book.getLoadState() == -1) {
			holder.btnDownloadOrPlayAR.setEnabled(true);
			holder.btnDownloadOrPlayAR.setAlpha(1);
			holder.btnDownloadOrPlayAR.setText(R.string.btn_download);
			// Total size is shown in mebibytes, rounded to two places and then passed through
			// Float, which drops trailing zeros. For example, 1572864 bytes gives "1.50", then
			// 1.5, then "1.5M".
			holder.bookInfo.setText(Float.valueOf(String.format(Locale.US, "%.2f", ((double) book.getTotalSize() / Math.pow(1024, 2)))) + "M");
		} else if (book.getLoadState() == 2) {
			// States 2, 1 and 0 disable the button at half opacity, so those rows cannot be
			// clicked.
			holder.btnDownloadOrPlayAR.setEnabled(false);
			holder.btnDownloadOrPlayAR.setAlpha((float) 0.5);
			holder.btnDownloadOrPlayAR.setText(R.string.state_downloading);
			holder.bookInfo.setText(mContext.getResources().getString(R.string.state_downloading));
		} else if (book.getLoadState() == 1) {
			holder.btnDownloadOrPlayAR.setEnabled(false);
			holder.btnDownloadOrPlayAR.setAlpha((float) 0.5);
			holder.btnDownloadOrPlayAR.setText(R.string.state_paused);
			holder.bookInfo.setText(mContext.getResources().getString(R.string.state_paused));
		} else if (book.getLoadState() == 0) {
			holder.btnDownloadOrPlayAR.setEnabled(false);
			holder.btnDownloadOrPlayAR.setAlpha((float) 0.5);
			holder.btnDownloadOrPlayAR.setText(R.string.state_waiting);
			holder.bookInfo.setText(mContext.getResources().getString(R.string.state_waiting));
		}
		// The position goes in the tag so the shared listener logic can find the row's book when
		// the click happens, not when the row was bound.
		holder.btnDownloadOrPlayAR.setTag(position);
		holder.btnDownloadOrPlayAR.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int position = Integer.valueOf(v.getTag().toString());
				Book book = getItem(position);
				// A state of -1 means the book has not been downloaded. A book that is
				// serial-locked and still locked in the database goes to account binding with type
				// 2. Any other book with state -1 starts a download.
				if (book.getLoadState() == -1) {
					if (book.isSerialLock() && DBSerialManager.getInstance().isSerialLocked(mContext, book.getSerialNum())) {
						goBindEcunAccountActivity(book, 2);
					} else {
						if (mContext instanceof ScanActivity) {
							((ScanActivity) mContext).downloadBook(mList, book, (Button) v);
						}
					}
				} else {
					// Every other state opens AR, but only when the host is a ScanActivity.
					if (mContext instanceof ScanActivity) {
						((ScanActivity) mContext).goToARActivity(book);
					}
				}
			}
		});
		return convertView;
	}

	private class ViewHolder {
		private TextView bookName;
		private TextView bookInfo;
		private Button btnDownloadOrPlayAR;
	}
	
	/**
	 * Copies six fields of the Book into a new StoreBook, then starts the bind activity from the
	 * adapter's context. The StoreBook and the bind download type are passed as the extras
	 * "storeBook" and "KEY_BIND_DOWNLOAD_TYPE".
	 */
	public void goBindEcunAccountActivity(Book book, int bindDownloadType) {
		StoreBook storeBook = new StoreBook();
		storeBook.setGUID(book.getGUID());
		storeBook.setBookName(book.getBookName());
		storeBook.setBookType(book.getBookType());
		storeBook.setBookIconPath(book.getCoverImagePath());
		storeBook.setCreateDate(book.getCreateDate());
		storeBook.setFileListURL(book.getFileListURL());
		Intent intent = new Intent();
		intent.setClass(mContext, EcnuAccountBindActivity.class);
		if (storeBook != null) {
			intent.putExtra("storeBook", storeBook);
		}
		intent.putExtra("KEY_BIND_DOWNLOAD_TYPE", bindDownloadType);

		mContext.startActivity(intent);
	}

}
