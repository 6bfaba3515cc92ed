/*
 * Shows a grid of page thumbnails for a book and returns the tapped page to the caller as an
 * activity result. onCreate reads the book GUID and selected page index from the intent and binds
 * the grid. It then loads the book's marker list from its config.json, drops the first entry and
 * builds one image per remaining marker. The grid position indexes both the image list and
 * mPageMarkers, so a tap maps straight back to its marker.
 */
package com.syviria.oldapp.dreambook.activity;

import com.syviria.dreambook.activity.ToolbarActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.syviria.common.utils.MoreClickPreventUtil;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.adapter.ChangePageAdapter;
import com.syviria.dreambook.constant.MXRConstant;
import com.syviria.dreambook.model.CustomBitmap;
import com.syviria.oldapp.dreambook.model.PageMarker;
import com.syviria.dreambook.util.ARUtil;
import com.syviria.dreambook.util.JSONBuild;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 换页试读页面
 */
@Deprecated
 public class ChangeTryPageActivity extends ToolbarActivity implements View.OnClickListener,
    AdapterView.OnItemClickListener {
  
  private long mClickTime = 0;
  private GridView mGridView;
  private List<PageMarker> mPageMarkers = new ArrayList<PageMarker>();
  private ChangePageAdapter mAdapter;
  private ImageView mIvBack;
  private String mBookPath = null;
  private String mBookGUID = "";
  private List<CustomBitmap> mPhotos = null;
  private String mSelectedPageIndex;
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_change_try_page_layout);
    initIntent();
    // initView must come before initData, which sets the adapter on mGridView; initIntent comes
    // first because the book path is built from mBookGUID.
    initView();
    initData();
  }
  
  private void initIntent() {
    Intent intent = getIntent();
    mBookGUID = intent.getStringExtra("BookGUID");
    mSelectedPageIndex = intent.getStringExtra("PageIndex");
  }
  
  /**
   * 初始化数据
   */
  private void initData() {
    mBookPath = ARUtil.getInstance().getBookAbsolutePath(mBookGUID);
    mPhotos = new ArrayList<CustomBitmap>();
    getPhotos();
    mAdapter = new ChangePageAdapter(this, mPhotos, mPageMarkers, mSelectedPageIndex);
    mGridView.setAdapter(mAdapter);
  }
  
  private void getPhotos() {
    if (mPhotos == null) {
      mPhotos = new ArrayList<CustomBitmap>();
    }
    mPageMarkers.addAll(JSONBuild.getInstance().getDIYMarkers(
        mBookPath + MXRConstant.MARKERS_NAME + File.separator
            + "config.json"));
    // Drops the first marker, so it never appears in the grid; an empty marker list makes
    // remove(0) throw IndexOutOfBoundsException.
    mPageMarkers.remove(0);
    for (int i = 0; i < mPageMarkers.size(); i++) {
      // The index i keeps each image aligned with its marker at the same position, and the label
      // is the marker's number as text.
      mPhotos.add(new CustomBitmap(i,String.valueOf(mPageMarkers.get(i).getNum()),ARUtil.getInstance().createChangedImage(mPageMarkers.get(i).getURL(mBookGUID))));
    }
  }
  
  /**
   * 初始化内容
   */
  private void initView() {
    mGridView = (GridView) findViewById(R.id.grid_view);
    mGridView.setOnItemClickListener(this);
  }

  @Override
  public void onClick(View v) {
    if (MoreClickPreventUtil.isDoubleClick()) {
      return;
    }
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    mAdapter.setFlag(position);
    PageMarker pageMarker = mPageMarkers.get(position);
    String imageUrl = pageMarker.getURL(mBookGUID);
    int pageNumber = pageMarker.getNum();
    Intent intent = new Intent();
    intent.putExtra("imageURL",imageUrl);
    intent.putExtra("pageIndex", pageNumber);
    // pageIndex carries the marker's own number while pageNumber is the 1-based grid position, so
    // the first cell sends 1.
    intent.putExtra("pageNumber", position + 1);
    intent.putExtra("isAlterPreview",true);
    setResult(RESULT_OK,intent);
    // The result is set before this delayed finish, which runs half a second later on the timer's
    // thread.
    new Timer().schedule(new TimerTask() {
      @Override
      public void run() {
        ChangeTryPageActivity.this.finish();
      }
    },500);
    
  }
  
}
