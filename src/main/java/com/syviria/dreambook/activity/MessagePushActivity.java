/*
 * Shows the user's inbox of push messages. One worker thread loads the saved messages from the
 * local database and a second fetches new ones from the server. Each thread hands its result to
 * mHandler on the main thread, which merges it into mList (new messages in front) and then creates
 * or refreshes ReceivedMessageAdapter. Pull-to-refresh and push arrivals reported through
 * MyReceiver start the server fetch again. Tapping a row marks it read and opens
 * MessagePushContentActivity for a result, and the row's delete button removes the message from
 * the database and the list.
 */
package com.syviria.dreambook.activity;

import com.syviria.oldapp.dreambook.activity.MessagePushContentActivity;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import cn.jpush.android.api.JPushInterface;

import com.syviria.dreambook.R;
import com.syviria.oldapp.dreambook.adapter.ReceivedMessageAdapter;
import com.syviria.dreambook.model.IItemBtnClickListener;
import com.syviria.dreambook.model.IMessageListener;
import com.syviria.dreambook.util.MethodUtil;
import com.syviria.dreambook.util.db.MXRDBManager;
import com.syviria.dreambook.util.server.ConnectServerFacade;
import com.syviria.dreambook.view.widget.PullToRefreshView;
import com.syviria.dreambook.view.SwipeListView;
import com.syviria.dreambook.view.SwipeListViewListener;
import com.syviria.jpush.MyReceiver;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * MessagePushActivity.java : 消息中心
 * 
 */ 
public class MessagePushActivity extends Activity implements View.OnClickListener, IMessageListener, IItemBtnClickListener,PullToRefreshView.OnHeaderRefreshListener{

	/**
	 * Time of the last accepted tap. onClick and SwipListListener both use it, so any tap within
	 * 400 ms of the last accepted one is ignored.
	 */
	private long mCurrentTime = 0;
	
	private Dialog mCurrentDialog = null; // 无网络提示dialog
	
	private PullToRefreshView mPullListView = null;
	private SwipeListView mSwipeListView = null;
	
	private ReceivedMessageAdapter mReceivedMessageAdapter = null;
	
	// 全部消息集合，根段mListView当前show的list
	private List<com.syviria.dreambook.model.Message> mList = null;
	
	private int mUserID = 0; 	// 用户ID 
	private int mUserType = 0;	// 用户类型 
	private String mUserName = null; 	// 用户名
	private final static String GET_NEW_MESSAGE = "new";	// 区分是新消息还是已读消息
	private final static int REQUEST_HASREAD = 0;      // 查看推送消息后回来，更新adapter
	
	private View mNoMsgView = null;			// 没有消息提示view
	private String mPhoneID = null; 			// 手机id 
	
	public static final int ISIMPORTANT = 1;  // 表示是重要消息

	/**
	 * Set in onStop and cleared in onStart. While it is set, mHandler skips merging results and
	 * only closes the refresh spinner.
	 */
	private boolean mIsStop = false; 	// 页面是否进入onStop

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_msg_push_layout);
		
		initView();
		
		setListener();
	}
	
	/**
	 * Reads the logged-in user's ID, type and name, plus the device UUID, before either loader
	 * starts, because both worker threads and the detail URL read these fields.
	 */
	private void initView() {
		mNoMsgView = findViewById(R.id.tv_no_msg_view);
		View backView = findViewById(R.id.iv_back);
		backView.setOnClickListener(this);
		
		mList = new ArrayList<com.syviria.dreambook.model.Message>();
		
		mPullListView = (PullToRefreshView) findViewById(R.id.ll_collection);
		mPullListView.setScrollSensitive(25);
		
		mSwipeListView = (SwipeListView) findViewById(R.id.msg_collection_listview);
		
		MXRDBManager manager = MXRDBManager.getInstance(this);
		mUserID = manager.getLoginUserID();
		mUserType = manager.getLoginAccountType();
		mUserName = manager.getLoginUserName();
		mPhoneID = MethodUtil.getInstance().getUUID(this);
		
		// The two loaders run on separate threads and may finish in either order. The handler
		// still keeps new messages ahead of local ones, because it inserts server results at index
		// 0 and local results are appended.
		getDataFromLocalHost();
		
		getNewDataFromServer();
		
		initSwipListView();
	}

	public void initSwipListView() {
		
		// 设置滑动模式
		mSwipeListView.setSwipeMode(3);
		
		mSwipeListView.setSwipeCloseAllItemsWhenMoveList(true);
		
		// 设置偏移量按钮的宽度
		float rightW = getResources().getDimension(R.dimen.login_register_60);
		
		float rightSpaceW = getResources().getDimension(R.dimen.login_register_10);

		// Leaves a strip as wide as the button plus a gap on each side when a row is swiped. For
		// example, a 1080 px screen with a 180 px button and 30 px gaps gives 1080 - (180 + 60) =
		// 840.
		float offsetLeft = MethodUtil.getInstance().getScreenPixelW(this) - (rightW + rightSpaceW * 2);
		mSwipeListView.setOffsetLeft(offsetLeft);
		
		// 设置平滑效果的时间长度
		mSwipeListView.setAnimationTime(10);
		
	}  
	
	private void setListener() {
		mPullListView.setOnHeaderRefreshListener(this);
		
		mSwipeListView.setSwipeListViewListener(new SwipListListener());
		
		// Registered under this class name. onDestroy unregisters with the same key, and pushes
		// arrive through onReceiveInfo().
		MyReceiver.registerMsgListener(MessagePushActivity.class.getName(), this);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only a RESULT_OK return redraws the list, so the read flag set in onClickFrontView shows
		// only when the detail page closes this way.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_HASREAD:
				// 从推送消息回来
				if (mReceivedMessageAdapter != null) {
					// 更新adapter，更新推送ui
					mReceivedMessageAdapter.notifyDataSetChanged();
				}
				break;
			default:
				break;
			}
		}
	}
	
	public void getNewDataFromServer() {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				List<com.syviria.dreambook.model.Message> msgList = new ArrayList<com.syviria.dreambook.model.Message>();
				
				msgList = ConnectServerFacade.getInstance().getMessages(mUserID, GET_NEW_MESSAGE, mPhoneID, mUserType);
				
				// A null or empty reply skips the database but still posts 101, so the handler
				// refreshes the UI and stops the refresh spinner in every case.
				if (msgList != null && msgList.size() != 0) {
					
					MXRDBManager dManager = MXRDBManager.getInstance(MessagePushActivity.this);
					
					// Saved before the date conversion below, so the database keeps the server's
					// date format while the in-memory copies get the display form from
					// getSuitTime.
					dManager.saveMessage(MXRDBManager.Tables.TABLE_INBOX, msgList, mUserID);
					
					// 转换消息中的通知时间
					for (int i = 0; i < msgList.size(); i++) {
						com.syviria.dreambook.model.Message message = msgList.get(i);
						
						message.setCreateDate(dManager.getSuitTime(dManager.changeToLong(message.getCreateDate())));
						
						msgList.set(i, message);
					}
				}
				
				Message message = Message.obtain();
				message.what = 101;
				message.obj = msgList;
				mHandler.sendMessage(message);
			}
		}).start();
	}

	/**
	 * 从本地数据库获取
	 */
	private void getDataFromLocalHost() {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// The query runs on this worker thread, but mList itself is only changed on the
				// main thread through mHandler.
				final List<com.syviria.dreambook.model.Message> localMsgList = MXRDBManager.getInstance(MessagePushActivity.this).selectMessages(MXRDBManager.Tables.TABLE_INBOX, mUserID);
				
				// The posted runnable and the empty message go to the same handler queue in order,
				// so addAll runs before message 100 builds or refreshes the adapter.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						mList.addAll(localMsgList);
					}
				});
				
				mHandler.sendEmptyMessage(100);
			}
		}).start();
	}


	@Override
	public void onClick(View v) {
		// Debounce: a tap within 400 ms of the last accepted one is dropped without any action.
		if((System.currentTimeMillis() - mCurrentTime) >= 400){
			mCurrentTime = System.currentTimeMillis();
			
			if (v == null) {
				return;
			}
			switch (v.getId()) {
			case R.id.iv_back:
				finish();
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * 
	 * 此方法描述的是：友盟统计调用
	 */
	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}

	/**
	 * 
	 * 此方法描述的是：友盟统计调用
	 */
	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}

	@Override
	protected void onStart() {
		super.onStart();
		
		mIsStop = false;	

		// 一键退出回书架
		if (MethodUtil.getInstance().canGo2ShelfDirectly(this)) {
			finish();
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		
		mIsStop = true;

		// 收起当前展开的sliteview
		if (mSwipeListView != null) {
			mSwipeListView.closeOpenedItems();
		}
	}
	
	@Override
	protected void onDestroy() {
		
		// Removes the push callback registered in setListener, so later pushes no longer reach
		// this activity.
		MyReceiver.unregisterMsgListener(MessagePushActivity.class.getName());
		
		dismissDialog();
		
		// Runs on every destroy, including the one that follows the back button's finish(), and
		// starts MainManageActivity with the Message flag set.
		goMainActivity();
		
		super.onDestroy();
	}
	
	/**
	 * 显示提示dialog
	 * @param msg
	 */
	private void showToastDialog(String msg) {
		if (!TextUtils.isEmpty(msg)) {
			
			// Closes any dialog still showing so only one hint dialog is open at a time. An empty
			// message shows nothing and leaves the current dialog alone.
			dismissDialog();
			
			mCurrentDialog = MethodUtil.getInstance().showToast(this, msg);
			
		}
	}
	
	/**
	 * 隐藏dialog
	 */
	private void dismissDialog() {
		if (mCurrentDialog != null && mCurrentDialog.isShowing()) {
			mCurrentDialog.dismiss();
		}
	}
	
	public void deleteMsg(int position) {
		// The database row is deleted by the message's ID before the list entry is removed,
		// because the removal would shift position onto the next message. A position outside mList
		// throws IndexOutOfBoundsException.
		MXRDBManager.getInstance(this).deleteMessage(new String[]{mList.get(position).getMessageID()});
		mList.remove(position);
		
		mSwipeListView.resetItems();	// 刷新滑动item
		
		mSwipeListView.closeOpenedItems();
		
		mReceivedMessageAdapter.notifyDataSetChanged();
	}

	@Override
	public void onReceiveInfo() {
		// 收到推送后拉取新消息并清除通知栏
		getNewDataFromServer();
		
		JPushInterface.clearAllNotifications(getApplicationContext());
	}

	@Override
	public void onReceiveMsg(String messageTitle, String messageContent,
			String messageUrl) {
		
	}

	@Override
	public void onReceiveInfo(String jsonInfo) {
		
	}
	
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			if (mIsStop) {
				// 当页面stop后，不继续消息循环，直接close下拉刷新
				
				mPullListView.finishRefresh();
			} else {
				switch (msg.what) {
				// 初始化，共用
				case 100:
				case 101:
					//	获取到新消息
					if (msg.what == 101) {
						@SuppressWarnings("unchecked")
						List<com.syviria.dreambook.model.Message> msgList = (List<com.syviria.dreambook.model.Message>) msg.obj;
						if (msgList != null && msgList.size() != 0) {
							mList.addAll(0, msgList); 		// 把新消息加到已有数据前端
						}
					}
					
					// The adapter is made once, by whichever result arrives first. Later results
					// only notify it.
					if(mReceivedMessageAdapter == null) {
						mReceivedMessageAdapter = new ReceivedMessageAdapter(MessagePushActivity.this,mList,MessagePushActivity.this);
						
					    mSwipeListView.setAdapter(mReceivedMessageAdapter);
					} else {
						mReceivedMessageAdapter.notifyDataSetChanged();
					}
					
					break;
				default:
					break;
				}
				
				// 设置没有消息view显示
				setNoMsgView();
	 			
	 			mPullListView.finishRefresh();
			}
		}
	};
	
	@Override
	public void onItemBtnClickListener(View view, int position) {
		// Only the delete button is handled; clicks on any other item view are ignored.
		if (view.getId() == R.id.btn_delete) {
			// 删除当条消息
			deleteMsg(position);
			
			// 设置没有消息view显示
			setNoMsgView();
		} 
	}
	
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		
		// 是否有网络
		if (ConnectServerFacade.getInstance().checkNetwork(this) != null) {
			
			// 隐藏没有消息view
			if (mNoMsgView.getVisibility() == View.VISIBLE) {
				// Hidden during the fetch. When the result arrives, the handler's setNoMsgView
				// decides its visibility again.
				mNoMsgView.setVisibility(View.GONE);
			}
			
			getNewDataFromServer();
		} else {
			showToastDialog(getString(R.string.network_error));
			// Without a network no fetch starts and the handler will not run, so the spinner has
			// to be closed here.
			mPullListView.finishRefresh();
		}
	}
	
	private class SwipListListener implements SwipeListViewListener {

		@Override
		public void onClickFrontView(int position) {
			
			if((System.currentTimeMillis() - mCurrentTime) >= 400){
				mCurrentTime = System.currentTimeMillis();
				
				if(ConnectServerFacade.getInstance().checkNetwork(MessagePushActivity.this) != null){
					//有网络情况
					//操作列表，进入详情页面
					com.syviria.dreambook.model.Message message = mList.get(position);
					
					// Marks the message read in memory and in the database before the detail page
					// opens. The page is opened for a result so that onActivityResult can redraw
					// the row.
					if(message != null){
						// 设置为已读
						message.setHasread(1);
						
						MXRDBManager.getInstance(MessagePushActivity.this).updateHasRead(message);
						
						Intent intent = new Intent(MessagePushActivity.this,MessagePushContentActivity.class);
						
						// The extra carries the message URL after getFinalUrl has combined it with
						// the user ID, device ID, user type and user name.
						intent.putExtra("MessageUrl", ConnectServerFacade.getInstance().getFinalUrl(message.getMessageUrl(), mUserID, mPhoneID, mUserType, mUserName));

						startActivityForResult(intent, REQUEST_HASREAD);
					}
				}else{
					showToastDialog(getString(R.string.network_error));
				}
			}
		}
	}
	
	/**
	 * 设置没有消息view
	 */
	private void setNoMsgView() {
		// 刷新完设置UI显示
		if (mList == null || mList.size() == 0) {
			mNoMsgView.setVisibility(View.VISIBLE);
		} else {
			mNoMsgView.setVisibility(View.GONE);
		}
	}
	
	private void goMainActivity() {
		Intent intent = new Intent(this, MainManageActivity.class);
		intent.putExtra("Message", true);
		startActivity(intent);
	}
}
