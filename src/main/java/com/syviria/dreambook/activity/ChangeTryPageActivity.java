/*
 * Lets the user pick another page of a book from a grid of preview images. The book GUID and
 * current page index come from the intent extras. The page markers are read from the book's
 * markers config.json, and one preview bitmap is built per marker. Tapping a preview highlights it
 * and sets a result with the page's image URL, page number and grid position. The activity then
 * finishes 0.5 s later.
 */
package com.syviria.dreambook.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.syviria.dreambook.R;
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
 * 修改其他页预览
 */
public class ChangeTryPageActivity extends ToolbarActivity implements View.OnClickListener,AdapterView.OnItemClickListener{

	//GridView
	private GridView gridView;
	/**
	 * Receives the bitmaps, the markers and the incoming page index, and marks the tapped cell
	 * through setFlag.
	 */
	private ChangePageAdapter adapter;
	
	//书本ID，PageIndex
	private String bookGuid, pageIndex;

	private long lastClickTime = 0;

	//页码数据
	private List<PageMarker> pageMarkers = new ArrayList<PageMarker>();
	
	//书本解压缩目录
	private String bookDir = null;
	
	/**
	 * Filled by loadBitmaps, with index i matching grid position i and pageMarkers index i.
	 */
	private List<CustomBitmap> bitmaps = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_try_page_layout);
		
		// Extras must be read before setupAdapter, which builds the book folder from bookGuid, and
		// gridView must be found before the adapter is set on it.
		readIntentExtras();
		initGridView();
		
		setupAdapter();
	}
	
	private void readIntentExtras(){
		Intent intent = getIntent();
		
		bookGuid = intent.getStringExtra("BookGUID");
		pageIndex = intent.getStringExtra("PageIndex");
	}
	
	private void setupAdapter() {
		//书本目录
		bookDir = ARUtil.getInstance().getBookAbsolutePath(bookGuid);
		
		//整本书的页面
		bitmaps = new ArrayList<CustomBitmap>();
		loadBitmaps();
		adapter = new ChangePageAdapter(this, bitmaps, pageMarkers, pageIndex);
		gridView.setAdapter(adapter);
	}

	/**
	 * 加载页面bitmap的集合
	 */
	private void loadBitmaps(){
		
		if(bitmaps == null){
			bitmaps = new ArrayList<CustomBitmap>();
		}
		
		// Markers come from config.json in the book folder's markers directory.
		pageMarkers.addAll(JSONBuild.getInstance().getDIYMarkers(bookDir + MXRConstant.MARKERS_NAME + File.separator + "config.json"));
		// The first marker in the file is dropped, so grid position 0 shows the file's second
		// marker.
		pageMarkers.remove(0);
		
		for(int i = 0; i < pageMarkers.size(); i++){
			// Each preview is labeled with the marker's page number and built from the image at
			// the marker's URL for this book.
			bitmaps.add(new CustomBitmap(i, String.valueOf(pageMarkers.get(i).getNum()), ARUtil.getInstance().createChangedImage(pageMarkers.get(i).getURL(bookGuid))));
		}
	}
	
	/**
	 * 初始化视图
	 */
	private void initGridView(){
		gridView = (GridView) findViewById(R.id.grid_view);
		gridView.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		
		if ((System.currentTimeMillis() - lastClickTime) < 800) {
			
		} else {
			
			lastClickTime = System.currentTimeMillis();
			
		}
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Highlights the tapped cell before the result is set.
		adapter.setFlag(position);
		
		PageMarker pm = pageMarkers.get(position);
		String imageURL = pm.getURL(bookGuid);
		// This local value, the marker's own number, hides the pageIndex field. pageNumber is the
		// grid position plus one, so position 0 gives pageNumber 1.
		int pageIndex = pm.getNum();
		
		Intent intent = new Intent();
	    intent.putExtra("imageURL", imageURL);
	    intent.putExtra("pageIndex", pageIndex);
	    intent.putExtra("pageNumber", (position + 1));
	    intent.putExtra("isAlterPreview", true);
	    // The result is set before finishing, so the caller receives it; finish runs on the
	    // Timer's background thread 500 ms later.
	    setResult(RESULT_OK, intent);
	    
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				finish();
			}
		}, 500);
	}
	
}
