/*
 * Hosts the book store screen: it fetches book store tags, builds one tab page per tag (up to
 * four) in a ViewPager with a tab strip, and shows a spinning loader or a no-content message
 * around the fetch. onCreateView inflates the layout and starts getBookStoreTag, which works on a
 * background thread and then hands off to initFragmentList on the UI thread to build pages and
 * wire the adapter. The page fragments are kept both in typed fields and in mFragmentsList, so
 * that notifyDataSetChanged, resetBookStoreData and goShareColorEgg can reach them.
 */
package com.syviria.dreambook.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.syviria.dreambook.R;
import com.syviria.dreambook.activity.MainManageActivity;
import com.syviria.dreambook.activity.SearchActivity;
import com.syviria.oldapp.dreambook.activity.ShareActivity;
import com.syviria.dreambook.constant.MXRConstant.FRAGMENT_TYPE;
import com.syviria.dreambook.constant.MXRConstant.HTTP_STATE_TYPE;
import com.syviria.dreambook.model.BookStoreTag;
import com.syviria.dreambook.model.HttpCallbackInterface;
import com.syviria.dreambook.model.StoreBook;
import com.syviria.dreambook.model.StoreBookGroup;
import com.syviria.dreambook.util.ARUtil;
import com.syviria.dreambook.util.FileOperator;
import com.syviria.dreambook.util.JSONBuild;
import com.syviria.dreambook.util.MXRCaiDanManager;
import com.syviria.dreambook.util.MethodUtil;
import com.syviria.dreambook.util.server.ConnectServerFacade;
import com.syviria.dreambook.view.DialogCtrlView.IDialogCtrlListener;

import java.util.ArrayList;
import java.util.List;

public class BookStoreFragment extends Fragment implements OnClickListener,HttpCallbackInterface
{
	/**
	 * Set in onAttach by casting the host activity, so this fragment can only be attached to a
	 * MainManageActivity.
	 */
	private MainManageActivity mContext=null;
	
	/**
	 * Time of the last accepted click, in milliseconds, used by onClick to drop clicks that come
	 * too close together.
	 */
	private long mCurrentTime=0;
	
	private RecommendBookFragment mRecommendBookFragment=null;
	private Book4DFragment mBook4DFragment=null;
	private Textbook4DFragment mTextbook4DFragment=null;
	private Store4DFragment mStore4DFragment=null;
	private FragmentManager mFragmentManager=null;
	private ViewPager mViewPagerFragment=null;
	/**
	 * Derived from the pager's current item only when the share dialog is confirmed; nothing else
	 * reads it.
	 */
	private FRAGMENT_TYPE mFragmentType=FRAGMENT_TYPE.UN_KNOW;
	/**
	 * Updated through the HttpCallbackInterface callback; refreshData skips a new fetch while it
	 * is GETTING.
	 */
	private HTTP_STATE_TYPE mHttpStateType=HTTP_STATE_TYPE.UN_KNOW;
	
	private List<Fragment> mFragmentsList=new ArrayList<Fragment>();
	private List<BookStoreTag> mBookStoreTags=null;
	
	/**
	 * Page count reported by the adapter and used as the offscreen page limit; it starts at 4 and
	 * is replaced by the tag count once tags are loaded.
	 */
	private int FRAGMENT_COUNT=4;
	
	private TextView mStubView=null;
	private PagerSlidingTabStrip mTabs=null;
	
	private View mLoadingParentView=null;
	private ImageView mLoadingView=null;
	private View mNoContentView=null;
	
	@Override
	public void onAttach(Activity activity)
	{
		mContext=(MainManageActivity)activity;
		super.onAttach(activity);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState)
	{
		View rootView=null;
		// With no container there is nothing to attach to, so no view is built and no fetch is
		// started.
		if(container==null)
		{
			return rootView;
		}
		// Makes sure the book store folder exists before any page needs it.
		FileOperator.newFolder(ARUtil.getInstance().getBookstoreFolder());
		rootView=inflater.inflate(R.layout.fragment_bookstore,container,false);
		mFragmentManager=getChildFragmentManager();
		initView(rootView);
		
		getBookStoreTag();
		return rootView;
	}
	
	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
	}
	
	private void initView(View rootView)
	{
		mViewPagerFragment=(ViewPager)rootView.findViewById(R.id.viewpager_fragment);
		mTabs=(PagerSlidingTabStrip)rootView.findViewById(R.id.tabs);
		View searchView=rootView.findViewById(R.id.btn_search);
		searchView.setOnClickListener(this);
		mStubView=(TextView)rootView.findViewById(R.id.tv_stub);
		mLoadingParentView=rootView.findViewById(R.id.fl_loading);
		mLoadingView=(ImageView)rootView.findViewById(R.id.iv_loading);
		mNoContentView=rootView.findViewById(R.id.tv_no_content);
		mNoContentView.setVisibility(View.GONE);
	}
	
	private void initViewPager()
	{
		// An offscreen limit equal to the page count keeps every tab's fragment alive while
		// swiping.
		mViewPagerFragment.setOffscreenPageLimit(FRAGMENT_COUNT);
		MyPageAdapter fragmentPagerAdapter=new MyPageAdapter(mFragmentManager);
		mViewPagerFragment.setAdapter(fragmentPagerAdapter);
		
		mTabs.setViewPager(mViewPagerFragment);
	}
	
	public class MyPageAdapter extends FragmentStatePagerAdapter
	{
		public MyPageAdapter(FragmentManager fm)
		{
			super(fm);
		}
		
		@Override
		public CharSequence getPageTitle(int position)
		{
			// Titles come from the tag at the same index, so page 1 is titled with the second
			// tag's name; with no tags the strip gets null titles.
			return mBookStoreTags!=null&&mBookStoreTags.size()!=0?mBookStoreTags.get(position).getTagName():null;
		}
		
		@Override
		public Fragment getItem(int position)
		{
			// Pages are the prebuilt fragments in mFragmentsList rather than new ones, so the
			// typed fields always point at the pages being shown.
			return mFragmentsList.get(position);
		}
		
		@Override
		public int getCount()
		{
			return FRAGMENT_COUNT;
		}
	}
	
	@Override
	public void onClick(View view)
	{
		// ignore repeated clicks within 500 ms
		if(System.currentTimeMillis()-mCurrentTime<500)
		{
			return;
		}
		// The timestamp is recorded before the null check, so even a null view starts a new 500 ms
		// window.
		mCurrentTime=System.currentTimeMillis();
		Intent intent=null;
		if(view==null)
		{
			return;
		}
		switch(view.getId())
		{
			case R.id.btn_search:
				intent=new Intent(mContext,SearchActivity.class);
				// A press id of "-1" is passed to the search screen.
				intent.putExtra("pressID","-1");
				startActivity(intent);
				break;
		}
	}
	
	/**
	 * Each page is optional because pages exist only for the tags that were loaded, hence the null
	 * checks.
	 */
	public void notifyDataSetChanged()
	{
		if(mRecommendBookFragment!=null)
		{
			mRecommendBookFragment.notifyDataSetChanged();
		}
		if(mBook4DFragment!=null)
		{
			mBook4DFragment.notifyDataSetChanged();
		}
		if(mTextbook4DFragment!=null)
		{
			mTextbook4DFragment.notifyDataSetChanged();
		}
		if(mStore4DFragment!=null)
		{
			mStore4DFragment.notifyDataSetChanged();
		}
	}
	
	public void resetBookStoreData()
	{
		if(mRecommendBookFragment!=null)
		{
			mRecommendBookFragment.clearListItems();
		}
		if(mBook4DFragment!=null)
		{
			mBook4DFragment.clearListItems();
		}
		if(mTextbook4DFragment!=null)
		{
			mTextbook4DFragment.clearListItems();
		}
		if(mStore4DFragment!=null)
		{
			mStore4DFragment.clearListItems();
		}
	}
	
	public TextView getStubView()
	{
		return mStubView;
	}
	
	public void goShareColorEgg(final StoreBook storeBook)
	{
		if(MXRCaiDanManager.getInstance().canGetWithShared(mContext))
		{
			mContext.dismissDialog();
			DialogCtrlView dialog=new DialogCtrlView(mContext);
			dialog.show();
			// Only the confirm button acts; any other button just closes the dialog.
			dialog.setContent(R.string.get_egg_by_shared).keepTwoBtn(R.string.introduce_later,R.string.introduce_now).setOnBtnClickListener(new IDialogCtrlListener()
			{
				@Override
				public void onDialogBtnClick(int resID)
				{
					if(R.id.btn_confirm==resID)
					{
						BaseBookFragment tempBaseBookFragment=null;
						// Maps the visible tab to its page, with the same order as
						// initFragmentList: 0 recommend, 1 textbook, 2 4D book, 3 store. For
						// example item 2 gives BOOK_4D and mBook4DFragment; with no pager, -1
						// gives UN_KNOW and nothing is shared.
						int currentItem=mViewPagerFragment!=null?mViewPagerFragment.getCurrentItem():-1;
						mFragmentType=currentItem==0?FRAGMENT_TYPE.RECOMMEND_BOOK:currentItem==1?FRAGMENT_TYPE.TEXTBOOK_4D:currentItem==2?FRAGMENT_TYPE.BOOK_4D:currentItem==3?FRAGMENT_TYPE.STORE_4D:FRAGMENT_TYPE.UN_KNOW;
						switch(mFragmentType)
						{
							case TEXTBOOK_4D:
								tempBaseBookFragment=mTextbook4DFragment;
								break;
							case BOOK_4D:
								tempBaseBookFragment=mBook4DFragment;
								break;
							case RECOMMEND_BOOK:
								tempBaseBookFragment=mRecommendBookFragment;
								break;
							case STORE_4D:
								tempBaseBookFragment=mStore4DFragment;
								break;
							default:
								break;
						}
						
						if(tempBaseBookFragment!=null)
						{
							Intent intent=new Intent(mContext,ShareActivity.class);
							Bundle bundle=new Bundle();
							// Flattens the current page's book groups into one list and lets the
							// manager pick a random book from it to share.
							bundle.putSerializable("book",MXRCaiDanManager.getInstance().getRandomShareBook(mContext,bookGroupToList(tempBaseBookFragment.getStoreBookGroups())));
							intent.putExtras(bundle);
							intent.putExtra("fromWhere",2);
							mContext.startActivity(intent);
						}
					}
				}
			});
		}
		else
		{
			mContext.showToastDialog(mContext.getString(R.string.getted_egg_this_day),3000);
		}
	}
	
	private void getBookStoreTag()
	{
		// The same list object is reused so the adapter and titles keep pointing at it; on a
		// refetch it is emptied first.
		if(mBookStoreTags==null)
		{
			mBookStoreTags=new ArrayList<BookStoreTag>();
		}
		else
		{
			mBookStoreTags.clear();
		}
		startLoadingAni();
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				// Without network the request is skipped, but the tags are still read from
				// JSONBuild below, so pages can be built from whatever it holds.
				if(MethodUtil.getInstance().checkNetwork(mContext))
				{
					String templateId=mContext.getSharedPreferences("ecnu",Context.MODE_PRIVATE).getString("appType","1");
					ConnectServerFacade.getInstance().getBookStoreTag(templateId,BookStoreFragment.this);
					// The state is marked SUCCESS right after the request call returns, regardless
					// of how many tags arrive.
					setHttpState(HTTP_STATE_TYPE.SUCCESS);
				}
				List<BookStoreTag> tempBookStoreTag=JSONBuild.getInstance().getBookStoreTag();
				if(tempBookStoreTag!=null&&tempBookStoreTag.size()>0)
				{
					mBookStoreTags.addAll(tempBookStoreTag);
				}
				// Runs from the background thread; it posts its UI work itself.
				initFragmentList();
			}
		}).start();
	}
	
	private void initFragmentList()
	{
		// If the fragment is detached, no pages are built and the loader keeps spinning.
		if(mContext!=null)
		{
			mContext.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					if(mBookStoreTags!=null&&mBookStoreTags.size()>0)
					{
						// One page per tag, with at most four typed pages created, so more than
						// four tags would report more pages than the list holds.
						FRAGMENT_COUNT=mBookStoreTags.size();
						mFragmentsList.clear();
						if(mBookStoreTags.size()>=1)
						{
							mRecommendBookFragment=new RecommendBookFragment(mBookStoreTags.get(0),0);
							mFragmentsList.add(mRecommendBookFragment);
						}
						if(mBookStoreTags.size()>=2)
						{
							mTextbook4DFragment=new Textbook4DFragment(mBookStoreTags.get(1),1);
							mFragmentsList.add(mTextbook4DFragment);
						}
						if(mBookStoreTags.size()>=3)
						{
							mBook4DFragment=new Book4DFragment(mBookStoreTags.get(2),2);
							mFragmentsList.add(mBook4DFragment);
						}
						if(mBookStoreTags.size()>=4)
						{
							mStore4DFragment=new Store4DFragment(mBookStoreTags.get(3),3);
							mFragmentsList.add(mStore4DFragment);
						}
						initViewPager();
						mViewPagerFragment.setCurrentItem(0);
						// Safe to dereference here because at least one tag exists, so index 0
						// always created the recommend page.
						mRecommendBookFragment.refreshData();
						setNoContentVisible(false);
					}
					else
					{
						setNoContentVisible(true);
					}
					stopLoadingAni();
				}
			});
		}
		// Runs on the calling thread right after posting, so the tab strip receives the same list
		// object that the posted runnable fills later.
		mTabs.setmFragmentsList(mFragmentsList);
	}
	
	public void refreshData()
	{
		// Refetches only when no tags were loaded; once tags exist this call does nothing.
		if(mBookStoreTags==null||mBookStoreTags.size()==0)
		{
			setNoContentVisible(false);
			if(mHttpStateType!=HTTP_STATE_TYPE.GETTING)
			{
				getBookStoreTag();
			}
		}
	}
	
	private void setNoContentVisible(boolean visible)
	{
		if(mNoContentView!=null)
		{
			if(visible)
			{
				mNoContentView.setVisibility(View.VISIBLE);
			}
			else
			{
				mNoContentView.setVisibility(View.GONE);
			}
		}
	}
	
	private void startLoadingAni()
	{
		if(mLoadingParentView!=null)
		{
			mLoadingParentView.setVisibility(View.VISIBLE);
			mLoadingView.startAnimation(AnimationUtils.loadAnimation(mContext,R.anim.rotateloading));
		}
	}
	
	private void stopLoadingAni()
	{
		if(mLoadingParentView!=null)
		{
			mLoadingParentView.setVisibility(View.GONE);
			mLoadingView.clearAnimation();
		}
	}
	
	public boolean isCurrentPage(int currentPage)
	{
		// Returns false before the pager exists, for any page number.
		if(mViewPagerFragment!=null&&mViewPagerFragment.getCurrentItem()==currentPage)
		{
			return true;
		}
		return false;
	}
	
	/**
	 * Concatenates every group's books in group order, so groups [A,B] and [C] give [A,B,C]; an
	 * empty group list gives an empty list.
	 */
	private List<StoreBook> bookGroupToList(List<StoreBookGroup> list)
	{
		List<StoreBook> bookList=new ArrayList<StoreBook>();
		for(int i=0;i<list.size();i++)
		{
			bookList.addAll(list.get(i).getStoreBooks());
		}
		return bookList;
	}
	
	@Override
	public void setHttpState(HTTP_STATE_TYPE httpStateType)
	{
		mHttpStateType=httpStateType;
	}
	
	@Override
	public void setTagHttpState(HTTP_STATE_TYPE httpStateType)
	{}
}
