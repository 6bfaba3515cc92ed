package com.syviria.dreambook.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.syviria.dreambook.R;
import com.syviria.dreambook.activity.BookDetailActivity;
import com.syviria.dreambook.activity.CommentActivity;
import com.syviria.dreambook.image.AvatarLoader;
import com.syviria.dreambook.constant.URLS;
import com.syviria.dreambook.model.CommentModel;
import com.syviria.dreambook.model.PraiseModel;
import com.syviria.dreambook.util.MXRDebug;
import com.syviria.oldapp.dreambook.util.MaterialDialogUtil;
import com.syviria.dreambook.util.MethodUtil;
import com.syviria.dreambook.util.RequestQueueManager;
import com.syviria.dreambook.util.network.JsonRequest;
import com.syviria.dreambook.util.network.ResponseChecker;
import com.syviria.oldapp.dreambook.util.FileKit;
import com.syviria.dreambook.util.net.comment.CommentLoader;
import com.syviria.oldapp.dreambook.view.dialog.MessageComment;
import com.syviria.oldapp.dreambook.view.widget.CircleImageView;
import com.syviria.oldapp.dreambook.view.widget.RoundedImageView;
import com.syviria.oldapp.dreambook.view.widget.StarView;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/***
 * 评论关于绘本的Fragment
 */
public class CommentBookFragment extends Fragment implements XRecyclerView.LoadingListener,MessageComment.CommentResultListener {

	private CommentActivity activity;
	
	/**
	 * 评论实体类的列表
	 */
	private List<CommentModel> comments = new ArrayList<CommentModel>();
	
	/**
	 * 评论列表
	 */
	private XRecyclerView recyclerView;
	
	/**
	 * 评论界面已经加载的页数,用于加载评论时的分页参数
	 */
	private int pageIndex = 1;
	
	private MessageComment messageDialog;
	
	/**
	 * 点击了评论列表中的第几项
	 */
	private int selectedPosition = -1;
	
	/**
	 * 评论列表的适配器
	 */
	private CommentAdapter adapter;
	
	private LinearLayout loadFailedView;
	
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Attaching this fragment to any host that is not a CommentActivity throws
		// ClassCastException here.
		activity = (CommentActivity) context;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_comment_book_layout,container,false);
		initViews(view);
		return view;
	}
	
	/**
	 * 初始化界面
	 * 
	 * @param view
	 */
	private void initViews(View view) {
		recyclerView = (XRecyclerView) view.findViewById(R.id.recyclerView);
		loadFailedView = (LinearLayout) view.findViewById(R.id.load_failed);
		recyclerView.setLoadingMoreFooterText("");
		recyclerView.setLoadingListener(this);
		recyclerView.setPullRefreshEnabled(true);
		recyclerView.setLoadingMoreEnabled(true);
		recyclerView.setLoadingMoreProgressStyle(2);
		LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		recyclerView.setLayoutManager(layoutManager);
		// The cache file name includes the user id, so each account reads and writes its own saved
		// list.
		List<CommentModel> cacheCommentList = (List<CommentModel>) FileKit.getObject(activity, ".file_comment_book_list" + activity.userId);
		if(null != cacheCommentList && !cacheCommentList.isEmpty()){
			// Cached comments are marked with read status 2, so they show no red dot until a
			// refresh brings in newer ones.
			for (CommentModel commentModel : cacheCommentList) {
				commentModel.setReadStatus(2);
			}
			comments.addAll(cacheCommentList);
			adapter = new CommentAdapter();
			recyclerView.setAdapter(adapter);
		}
		// The cached list stays on screen while the refresh runs.
		recyclerView.setRefreshing(true);
	}
	
	/**
	 * 显示更多操作菜单
	 */
	public void showCommentMenu() {
		// Item order matters: onSelection treats index 0 as reply and index 1 as report.
		final String[] items = new String[] { getResources().getString(R.string.huifu_pinglun), getResources().getString(R.string.jubaopinglun) };
		MaterialDialogUtil.getDialogCtrlView(activity).getBuilder().cancelable(true).canceledOnTouchOutside(true).items(items)
				.itemsCallback(new MaterialDialog.ListCallback() {

					@Override
					public void onSelection(MaterialDialog dialog, View view, int which,CharSequence text) {
						// selectedPosition is set in CommentViewHolder.onClick before this menu
						// can be opened.
						CommentModel comment = comments.get(selectedPosition);
						if (which == 0) {
							//回复评论
							showCommentDialog(comment, 2);
						} else if (which == 1) {
							//举报
							showReportDialog();
						}
					}
				}).show();
	}
	
	@Override
	public void onRefresh() {
		String replyTime = "";
		// Refresh sends the reply time of the newest comment, which is always at index 0 because
		// new items are inserted at the front.
		if(!comments.isEmpty()){
			replyTime = comments.get(0).getReplyTime();
		}
		// loadType 0 means refresh; onLoadMore passes 1.
		loadComments(replyTime,0);
	}
	
	public void showCommentDialog(CommentModel comment,int commentType){
		messageDialog = MessageComment.newInstance();
		Bundle args = new Bundle();
		// The book guid is only passed for msgType 2.
		if(comment.getMsgType() == 2){
			args.putString("guid", comment.getBookGUID());
		}
		args.putLong("dynamic_id", comment.getDynamicId());
		args.putInt("commentType", commentType);
		args.putString("conentId", comment.getCommentId() + "");
		args.putInt("msgType", comment.getMsgType());
		args.putInt("mMsgID", comment.replyMessageID);
		args.putInt("mReplyeredID", comment.replierUserId);
		messageDialog.setArguments(args);
		messageDialog.setCommentListener(this);
		messageDialog.show(activity.getSupportFragmentManager(), "comment");
	}
	
	/**
	 * 绘本评论加载
	 *
	 * @param replyTime 第一项或者最后一项对应的评论的回复时间
	 * @param loadType  加载类型
	 */
	public void loadComments(String replyTime,int loadType) {
		CommentLoader.load(activity, activity.userId, replyTime,
				2, pageIndex, loadType,
				new CommentLoader.CommentLoadCallback() {
					@Override
					public void onFailure() {
						recyclerView.refreshComplete();
						recyclerView.loadMoreComplete();
						updateEmptyView();
					}
					@Override
					public void onSuccess(int loadType, List<CommentModel> loadComments,List<PraiseModel> praiseInfos,int loadFlag) {
						// loadFlag 0 means newer comments. They are put in front as unread (status
						// 1) and added to the unread count of tab 0.
						if(0 == loadFlag){
							for (CommentModel commentModel : loadComments) {
								commentModel.setReadStatus(1);
							}
							comments.addAll(0,loadComments);
							recyclerView.refreshComplete();
							if(CommentActivity.getInstance() != null){
								CommentActivity.getInstance().getUnreadCounts()[0] += loadComments.size();
								CommentActivity.getInstance().getTabAdapter().updateBadges();
							}
						}else if(1 == loadFlag){
							for (CommentModel commentModel : loadComments) {
								commentModel.setReadStatus(2);
							}
							comments.addAll(loadComments);
						}
						// The cache and firstTimestamp are only updated when the list has items,
						// so an empty result never replaces a saved list.
						if(null != comments && comments.size() > 0){
							if(CommentActivity.getInstance() != null){
								CommentActivity.getInstance().firstTimestamp = comments.get(0).getReplyTime();
							}
							FileKit.save(activity, comments, ".file_comment_book_list" + activity.userId);
						}
						updateEmptyView();
						// A refresh that returns loadFlag 1 ends paging for good: the footer shows
						// no more and load more is turned off.
						if(loadType == 0 && loadFlag == 1){
							recyclerView.setNoMore(true);
							recyclerView.setLoadingMoreEnabled(false);
						}else{
							recyclerView.loadMoreComplete();
							// pageIndex goes up by one after every other successful load,
							// refreshes included.
							pageIndex ++;
						}
						// With no cache, the adapter is created here on the first successful load.
						if (null == adapter) {
							adapter = new CommentAdapter();
							recyclerView.setAdapter(adapter);
						} else {
							adapter.notifyDataSetChanged();
						}
					}
				});
	}
	
	/**
	 * 每次刷新或者加载更多后，需要处理显示界面，无数据的时候，显示无评论，有数据的时候隐藏该界面
	 */
	private void updateEmptyView() {
		// The load failed view also serves as the empty list view.
		if(null == comments || comments.size() <= 0){
			loadFailedView.setVisibility(View.VISIBLE);
		}else{
			loadFailedView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 评论列表适配器
	 */
	class CommentAdapter extends RecyclerView.Adapter{

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			CommentViewHolder commentViewHolder = (CommentViewHolder) holder;
			CommentModel comment = comments.get(position);
			String replyTimeStr = comment.getReplyTime();
			// When the text does not match this pattern, the catch below leaves replyTimeStr
			// unchanged and the raw string is shown.
			SimpleDateFormat sfDateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
			if(!TextUtils.isEmpty(replyTimeStr)){
				Date date;
				try {
					date = sfDateTime.parse(replyTimeStr);
					long time = date.getTime();
					replyTimeStr = MethodUtil.getInstance().formatTime(time);
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
			highlightFirstTwo(commentViewHolder.replyText);
			commentViewHolder.userNameText.setText(comment.getReplyerNickName());
			commentViewHolder.timeText.setText(replyTimeStr);
			commentViewHolder.titleText.setText(comment.getBookName());
			// The text is the reply_you prefix plus the replied content. highlightFirstTwo then
			// colours only the character at index 2.
			commentViewHolder.replyText.setText(getString(R.string.reply_you) +comment.getReplyedContent());
			highlightFirstTwo(commentViewHolder.replyText);
			AvatarLoader.loadAvatar(activity, comment.getUserIcon(), comment.getReplayerID(), commentViewHolder.avatarView);
			String bookIcon = comment.getBookImage();
			if(!TextUtils.isEmpty(bookIcon)){
				Picasso.with(activity).load(bookIcon).placeholder(R.drawable.book_defalt).error(R.drawable.book_defalt).into(commentViewHolder.bookIconView);
			}
			// A star value of 0 shows full marks (5). Any other value is halved before display,
			// so 8 shows as 4.
			if(0 == comment.getBookStar()){
				commentViewHolder.starView.setStar(activity, 5.0f); 
			}else{ 
				commentViewHolder.starView.setStar(activity,comment.getBookStar() / 2); 
			}
			// Any read status other than 2 shows the red dot, including the status 1 given to
			// newly loaded items.
			if(comment.getReadStatus() != 2){
				commentViewHolder.redDotView.setVisibility(View.VISIBLE);
			}else{
				commentViewHolder.redDotView.setVisibility(View.GONE);
			}
			if(!TextUtils.isEmpty(comment.getMyReplyToOtherName())){
				// Text layout: prefix, name, full-width colon "：", content. highlightColon looks
				// for this same full-width colon.
				commentViewHolder.myCommentText.setText(getString(R.string.my_reply) + comment.getMyReplyToOtherName() + "：" + comment.getContent());
				highlightColon(commentViewHolder.myCommentText);
			}else{
				commentViewHolder.myCommentText.setText(getString(R.string.me_text) + comment.getContent());
				highlightFirst(commentViewHolder.myCommentText);
			}
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View contentView = LayoutInflater.from(activity).inflate(R.layout.comment_book_item,parent,false);
			return new CommentViewHolder(contentView);
		}

		@Override
		public int getItemCount() {
			return comments.size();
		}
		
	}
	
	/**
	 * 对第一个文字进行高亮显示
	 * @param textView
	 */
	private void highlightFirst(TextView textView) {
		SpannableString spannableString = new SpannableString(textView.getText().toString());
		// Texts shorter than 2 characters are left without colour.
		if(spannableString.length() >= 2){
			spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#06779A")), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			textView.setText(spannableString);
		}
	}
	
	/**
	 * 对第三个文字进行高亮显示
	 * @param textView
	 */
	private void highlightFirstTwo(TextView textView) {
		SpannableString spannableString = new SpannableString(textView.getText().toString());
		// The span covers index 2 to 3. Texts shorter than 3 characters are left without colour.
		if(spannableString.length() >= 3){
			spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#06779A")), 2, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			textView.setText(spannableString);
		}
	}
	
	/**
	 * 对第一个文字以及第四个文字到冒号之前的文字进行高亮显示
	 * @param textView
	 */
	private void highlightColon(TextView textView) {
		String str = textView.getText().toString();
		// Texts shorter than 7 characters get no colour. Otherwise the first character and the
		// range from index 3 up to the first "：" are coloured.
		if(str.length() >= 7){
			int colonIndex = str.indexOf("：");
			SpannableString spannableString = new SpannableString(str);
			spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#06779A")), 3, colonIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#06779A")), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			textView.setText(spannableString);
		}
	}
	
	/**
	 * 评论列表里面的子项 ViewHolder
	 */
	class CommentViewHolder extends RecyclerView.ViewHolder implements
		View.OnClickListener {

		/**
		 * 该条评论是我写的所有评论的布局
		 */
		private View myCommentLayout;
		
		/**
		 * 评论发送者头像
		 */
		private CircleImageView avatarView;
		
		/**
		 * 评论发送者昵称
		 */
		private TextView userNameText;
		
		/**
		 * 评论的时间
		 */
		private TextView timeText;
		
		/**
		 * 该绘本本人的评论
		 */
		private TextView myCommentText;
		
		/**
		 * 绘本的标题
		 */
		private TextView titleText;
		
		/**
		 * 绘本的头像
		 */
		private RoundedImageView bookIconView;
		
		/**
		 * 被回复的评论
		 */
		private TextView replyText;
		
		/**
		 * 绘本的星级评分
		 */
		private StarView starView;
		
		/**
		 * 回复评论的按钮
		 */
		private ImageView replyButton;

		private RelativeLayout mainLayout;
		
		/**
		 * 小红点
		 */
		private ImageView redDotView;
		
		private LinearLayout parentLayout;
		public CommentViewHolder(View itemView) {
			super(itemView);
			mainLayout = (RelativeLayout) itemView.findViewById(R.id.comment_main);
			myCommentLayout = itemView.findViewById(R.id.ll_my_comment);
			avatarView = (CircleImageView) itemView.findViewById(R.id.iv_avatar);
			userNameText = (TextView) itemView.findViewById(R.id.tv_user_name);
			timeText = (TextView) itemView.findViewById(R.id.tv_time);
			myCommentText= (TextView) itemView.findViewById(R.id.tv_my_comment);
			titleText = (TextView) itemView.findViewById(R.id.tv_title);
			bookIconView = (RoundedImageView) itemView.findViewById(R.id.iv_book_icon);
			replyText = (TextView) itemView.findViewById(R.id.tv_reply_message);
			starView = (StarView) itemView.findViewById(R.id.rb_heart);
			replyButton = (ImageView) itemView.findViewById(R.id.iv_replay);
			redDotView = (ImageView) itemView.findViewById(R.id.iv_red_comment);
			parentLayout = (LinearLayout) itemView.findViewById(R.id.ll_parent_view);
			replyButton.setOnClickListener(this);
			mainLayout.setOnClickListener(this);
			parentLayout.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			if(v == null || getAdapterPosition() == RecyclerView.NO_POSITION){
				return;
			}
			// Adapter positions are one ahead of indices in comments, so 1 is subtracted. For
			// example, adapter position 3 maps to comments.get(2).
			selectedPosition = (getAdapterPosition() - 1);
			switch (v.getId()) {
			case R.id.comment_main:
				showCommentMenu();
				break;
			case R.id.iv_replay:
				showCommentDialog(comments.get(getAdapterPosition() - 1),4);
				break;
			case R.id.ll_parent_view:
				if(comments != null){
					CommentModel comment = comments.get(getAdapterPosition() - 1);
					Intent intent = new Intent(getActivity(),BookDetailActivity.class);
					intent.putExtra("bookGUID", comment.getBookGUID());
					intent.putExtra("download_source_type",0);
					startActivity(intent);
				}
				break;
			default:
				break;
			}
			// Whatever was clicked, an unread item is marked read here and the tab 0 unread count
			// drops by exactly one. Items already at status 2 are skipped, so a second click does
			// not decrement again.
			CommentModel commentModel = comments.get(selectedPosition);
			if(commentModel.getReadStatus() != 2){
				if(CommentActivity.getInstance() != null){
					CommentActivity.getInstance().getUnreadCounts()[0]-- ;
					CommentActivity.getInstance().getTabAdapter().updateBadges();
				}
				comments.get(selectedPosition).setReadStatus(2);
				// notifyItemChanged takes the adapter position, not the comments index.
				adapter.notifyItemChanged(getAdapterPosition());
			}
		}
		
	}
	
	/**
	 * 举报评论
	 * @param reportReason
	 */
	private void reportComment(final String reportReason) {
		if(MethodUtil.getInstance().checkNetAndLogin(activity)){
			JsonRequest informRequest = new JsonRequest(Request.Method.POST, URLS.INFORM_DYNAMIC_COMMENT, null, new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject response) {
					if (!ResponseChecker.hasError(response, activity)){
						Toast.makeText(activity, getString(R.string.report_success), Toast.LENGTH_SHORT).show();
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					MXRDebug.print(error.toString());
				}
			}){
				@Override
				public byte[] getBody() {
					// Volley calls getBody when it sends the request, so the comment is whichever
					// one selectedPosition points to at that moment.
					CommentModel commentModel = comments.get(selectedPosition);
					Map<String, Object> params = new HashMap<String, Object>();
					// userId is read from CommentActivity.getInstance(), not from the attached
					// activity field.
					params.put("userId", CommentActivity.getInstance().userId);
					params.put("reportId", commentModel.getCommentId());
					params.put("reportReason", reportReason);
					return buildBody(params);
				}
			};
			RequestQueueManager.getInstance().addRequest(informRequest);
		}
	}
	
	/**
	 * The case indices match the item order in showReportDialog. Any other index falls back to
	 * others_error.
	 */
	private String getErrorText(int errorIndex){
		String errorText = getString(R.string.others_error);
		switch (errorIndex) {
		case 0:
			errorText = getString(R.string.opinion_error);
			break;
		case 1:
			errorText = getString(R.string.attack_error);
			break;
		case 2:
			errorText = getString(R.string.sexy_error);
			break;
		case 3:
			errorText = getString(R.string.others_error);
			break;
		default:
			break;
		}
		return errorText;
	}
	
	private void reportReply(final String reportReason){
		if(MethodUtil.getInstance().checkNetAndLogin(activity)){
			JsonRequest reportRequest = new JsonRequest(
					Request.Method.POST,
					URLS.COMMENT_REPLY_REPORT, null,
					new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {
							if (!ResponseChecker.hasError(response, activity)){
								Toast.makeText(activity, R.string.accusation_success, Toast.LENGTH_SHORT).show();
							}

						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							MXRDebug.print("error");
						}
					}) {
				@Override
				public byte[] getBody() {
					CommentModel commentModel = comments.get(selectedPosition);
					Map<String, Object> params = new HashMap<String, Object>();
					// Reply reports identify the message by replyMessageID and send msgType as
					// repType.
					params.put("msgId", commentModel.replyMessageID);
					params.put("userId", CommentActivity.getInstance().userId);
					params.put("repType", commentModel.getMsgType());
					params.put("repReason", reportReason);
					return buildBody(params);
				}
			};
			RequestQueueManager.getInstance().addRequest(reportRequest);
		}
	}
	
	/**
	 * 显示举报原因菜单
	 */
	private void showReportDialog(){
		final String[] items = new String[] { getResources().getString(R.string.opinion_error), getResources().getString(R.string.attack_error),
				getResources().getString(R.string.sexy_error), getResources().getString(R.string.others_error) };
		MaterialDialogUtil.getDialogCtrlView(activity).getBuilder().cancelable(true).canceledOnTouchOutside(true).items(items).itemsCallback(new MaterialDialog.ListCallback() {

					@Override
					public void onSelection(MaterialDialog dialog, View view, int which,CharSequence text) {
						// msgType 5 goes to the dynamic comment report endpoint; every other type
						// goes to the reply report endpoint.
						if(comments.get(selectedPosition).getMsgType() == 5){
							reportComment(getErrorText(which));
						}else{
							reportReply(getErrorText(which));
						}
					}
				}).show();
	}

	@Override
	public void onLoadMore() {
		// With an empty list nothing is loaded. Paging continues from the reply time of the
		// oldest, last, item.
		if(!comments.isEmpty()){
			String replyTime = comments.get(comments.size() - 1).getReplyTime();
			loadComments(replyTime,1);
		}
	}

	@Override
	public void onCommentSuccess(int retCode, String message) {
		// Clearing messageDialog turns any later callback for the same dialog into a no-op.
		if (null != messageDialog) {
			messageDialog.dismiss();
			messageDialog = null;
			Toast.makeText(activity, getString(R.string.comment_success), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onCommentFailure(int errCode, String errMessage) {
		if (null != messageDialog) {
			messageDialog.dismiss();
			// When the error message is empty, a generic network failure message is shown.
			if (TextUtils.isEmpty(errMessage)) {
				Toast.makeText(activity, R.string.comment_failed_check_network,Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(activity, errMessage, Toast.LENGTH_SHORT).show();
			}
			messageDialog = null;
		}
	}
}
