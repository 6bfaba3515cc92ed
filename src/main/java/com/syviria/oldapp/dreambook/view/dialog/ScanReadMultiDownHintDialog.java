/*
 * Shows a prompt, closable only by its buttons, offering to download a list of books. The
 * constructor keeps the list and binds the views, and setContent fills in the text and picture.
 * The download button passes the list to DownLoadBookListener.clickDown, and the close button
 * calls close(). The listener must be set before a click because the dialog does not dismiss
 * itself.
 */
package com.syviria.oldapp.dreambook.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.syviria.common.utils.MoreClickPreventUtil;
import com.syviria.oldapp.dreambook.R;
import com.syviria.dreambook.model.Book;

import java.util.List;

/**
 * 多本书下载提示框
 * @file ScanReadMultiDownHintDialog
 */
public class ScanReadMultiDownHintDialog extends Dialog  implements android.view.View.OnClickListener {

    private View rootView;
    private TextView downLoadBtn;
    private TextView contentTxt;
    private ImageView contentImage;
    private ImageButton close;
    /**
     * Keeps the reference given to the constructor and hands it to clickDown unchanged.
     */
    private List<Book> books;
    private DownLoadBookListener mDownLoadBookListener;

    public void setHintDialogListener(DownLoadBookListener mDownLoadBookListener) {
    	this.mDownLoadBookListener = mDownLoadBookListener;
    }

    public ScanReadMultiDownHintDialog(Context context, List<Book> books) {
        super(context, R.style.MMTheme_DataSheet);
        rootView = LayoutInflater.from(context).inflate(R.layout.dialog_scan_read_down_hint,
                null);
        this.books = books;
        initView(rootView);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        setContentView(rootView);
    }

    private void initView(View view) {
        downLoadBtn = (TextView) view.findViewById(R.id.ds_down_load_btn);
        contentTxt = (TextView) view.findViewById(R.id.ds_content_text);
        close = (ImageButton) view.findViewById(R.id.close);
        contentImage = (ImageView) view.findViewById(R.id.ds_content_image);
        downLoadBtn.setOnClickListener(this);
        close.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (MoreClickPreventUtil.isDoubleClick()) {
            return;
        }
        int viewID = v.getId();
        // Drops repeated taps first, then routes by view id; other ids are ignored.
        if (viewID == R.id.ds_down_load_btn) {
        	mDownLoadBookListener.clickDown(books);
        } else if (viewID == R.id.close) {
        	mDownLoadBookListener.close();
        }
    }

    public interface DownLoadBookListener {
    	public void clickDown(List<Book> book);
        public void close();
    }
    
    /**
     * Works only after construction, because the views are bound in the constructor. The resource
     * is set as the image view's background, so it is stretched to the view's bounds.
     */
    public void setContent(String content,int resId){
    	contentTxt.setText(content);
    	contentImage.setBackgroundResource(resId);
    }
}
