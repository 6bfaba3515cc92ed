/*
 * Runs a shuffled quiz fetched from the server for the logged-in user, one ExamFragment page per
 * question, and turns the result into shareable images and a results screen. loadExam decodes the
 * exam, shuffles questions and answers, caches it on disk and posts message 1, which hands the
 * list to the pager. Each answer reported through onAnswerChecked advances the pager until the
 * last question, which triggers submitAnswers. Later stages run as numbered messages on mHandler
 * (2, 5 after a submit; 4, 3 after the help button; 6 when no exam parses), each capturing views
 * to image files after a short delay.
 */
package com.syviria.dreambook.activity;

import com.alibaba.android.arouter.facade.annotation.Route;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.syviria.dreambook.R;
import com.syviria.dreambook.constant.MXRConstant;
import com.syviria.dreambook.constant.URLS;
import com.syviria.dreambook.fragment.ExamFragment;
import com.syviria.dreambook.model.Answer;
import com.syviria.dreambook.model.ExamTest;
import com.syviria.dreambook.model.PassThrough;
import com.syviria.dreambook.model.Question;
import com.syviria.dreambook.model.StoreBook;
import com.syviria.dreambook.util.MethodUtil;
import com.syviria.dreambook.util.ARUtil;
import com.syviria.oldapp.dreambook.util.FileKit;
import com.syviria.dreambook.util.IPUtil;
import com.syviria.oldapp.dreambook.util.MaterialDialogUtil;
import com.syviria.oldapp.dreambook.util.MxrSafeHandler;
import com.syviria.dreambook.util.MXRDebug;
import com.syviria.dreambook.util.PreferenceUtil;
import com.syviria.dreambook.util.RequestQueueManager;
import com.syviria.dreambook.util.ResponseDecoder;
import com.syviria.oldapp.dreambook.util.StringKit;
import com.syviria.dreambook.util.db.MXRDBManager;
import com.syviria.oldapp.dreambook.util.share.ShareUtil;
import com.syviria.dreambook.util.network.JsonRequest;
import com.syviria.dreambook.util.network.ResponseChecker;
import com.syviria.oldapp.dreambook.view.widget.CircleImageView;
import com.syviria.dreambook.view.widget.RoundAngleImageView;
import com.syviria.react.MissionCompleteActivity;
import com.syviria.react.ReactParamBuilder;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import org.json.JSONException;
import org.json.JSONObject;

@Route(path = "/oldApp/ExamActivity")
public class ExamActivity extends AppCompatActivity implements
		ViewPager.OnPageChangeListener, View.OnClickListener,
		ExamFragment.AnswerListener, MxrSafeHandler.HandlerUser {

	private TextView title;
	private TextView toobarTitle;
	private TextView shareTitleText;

	private ViewPager mViewPager;

	private Toolbar mToolbar;

	/**
	 * Set by loadExam and by the delayed reload in message 5; the pager, scoring, submit body and
	 * all share messages read questions through it.
	 */
	public ExamTest examTest;

	private ExamPagerAdapter mPagerAdapter;
	private MxrSafeHandler mHandler;
	private FrameLayout mainFram;
	private ImageView shareQrcode;
	private ImageView editIcon;
	private ImageView screenHot;
	private TextView tvChange;
	private RelativeLayout screenLayout;
	private MaterialProgressBar mexamProgressBar;
	private int statusBarHeight;
	private int toolbarHeight;
	private String avatorUrl;
	private String nickname;
	private LinearLayout payoutLine;
	private LinearLayout linLayImg;
	private TextView answerTypeText;
	private TextView shareExamQuestionText;
	/**
	 * Starts as an empty list so the adapter count is zero until message 1 points it at examTest's
	 * question list; onAnswerChecked treats empty or null as "no exam loaded".
	 */
	private List<Question> questions = null;
	/**
	 * Live fragments keyed by pager position, added in instantiateItem and removed in destroyItem.
	 */
	private SparseArray<ExamFragment> fragments = null;
	private ExamTest emptyExam = new ExamTest();
	private String defaultStatus = "0";
	private String clientIp;
	private String qaId = "7";
	private PassThrough passthrough;
	private StoreBook storeBook;
	private int userId;
	private CircleImageView circleImageView;
	private ImageView passThroungImage;
	private ImageView passShareQrcode;
	private RelativeLayout linPassthroungImage;
	private TextView passUserName;
	private TextView passText;
	private RelativeLayout linPassthroungImage1;
	int selectItem = 1;
	/**
	 * Request code for the login dialog; onActivityResult reopens the dialog when this request
	 * returns without RESULT_OK.
	 */
	private int loginRequestCode = 1;

	/**
	 * Only acts when no user is logged in: it shows the login dialog, and its button closes the
	 * activity.
	 */
	private void showNetworkErrorDialog() {
		if (!MethodUtil.getInstance().isUserLogin(this)) {
			MaterialDialogUtil.showLoginDialog(this, loginRequestCode,
					new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							finish();
						}
					});
		}
	}

	/**
	 * Set in onCreate right after loading starts and sent as "startTime" with the answers.
	 */
	private long startTime;
	/**
	 * Looks up the client IP off the main thread; the submit body reads clientIp at send time and
	 * takes whatever value it holds then.
	 */
	private void loadClientIp() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				clientIp = IPUtil.getInstance().getIP();
			}
		}).start();
	}

	/**
	 * With a null view the whole window decor is captured; otherwise only the given view. The
	 * bitmap is written as PNG at quality 100 to path.
	 */
	private void saveViewAsImage(View view, String path) {
		Bitmap bitmap = null;
		if (view == null) {
			View screenView = this.getWindow().getDecorView();
			screenView.setDrawingCacheEnabled(false);
			screenView.buildDrawingCache();
			bitmap = screenView.getDrawingCache();
		} else {
			view.setDrawingCacheEnabled(true);
			view.buildDrawingCache();
			bitmap = Bitmap.createBitmap(view.getDrawingCache());
			view.setDrawingCacheEnabled(false);
		}

		if (bitmap != null) {
			try {
				File file = new File(path);
				// Creates missing parent folders so the output stream can be opened.
				if (!file.getParentFile().exists()) {
					file.getParentFile().mkdirs();
				}
				FileOutputStream fos = new FileOutputStream(file);
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
				fos.flush();
				fos.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Binds the hidden share-card views that setAnswerToImage fills and captureAnswerShare
	 * snapshots.
	 */
	private void bindShareViews() {
		linLayImg = (LinearLayout) findViewById(R.id.answer_linear);
		payoutLine = (LinearLayout) findViewById(R.id.share_out_relative);
		answerTypeText = (TextView) findViewById(R.id.answer_type);
		shareExamQuestionText = (TextView) findViewById(R.id.share_exam_quwstion);
	}

	/**
	 * Rebuilds the share card for the question on screen: its text, its answers and a label for
	 * how many answers are correct. Any earlier content is cleared first so repeated taps never
	 * stack answers.
	 */
	private void setAnswerToImage() {
		linLayImg.removeAllViews();

		// The pager index doubles as the index into examTest's question list; both follow the same
		// shuffled order.
		int currentPosition = mViewPager.getCurrentItem();
		if (examTest != null && examTest.getQuestionList()!= null && examTest.getQuestionList().size() > 0) {
			Question question = examTest.getQuestionList().get(currentPosition);
			shareExamQuestionText.setText(question.getQuestionContent().getWord());
			List<Answer> answers = question.getAnswer();
			int answerType = question.getAnswerType();

			// Number of correct answers; 2 or more selects the multi-answer label, 0 or 1 the
			// single-choice label.
			int count = 0;
			for (int i = 0; i < answers.size(); i++) {
				if (answers.get(i).getCorrect() == 1) {
					count++;
				}
			}
			// Types other than 0 and 1 use one picture grid with four slots.
			if (answerType != 0 && answerType != 1) {
				View imageView = LayoutInflater.from(this).inflate(
						R.layout.share_out_pic, null);
				RoundAngleImageView imageViewFirst = (RoundAngleImageView) imageView
						.findViewById(R.id.answer_content_image_first);
				RoundAngleImageView imageViewSe = (RoundAngleImageView) imageView
						.findViewById(R.id.answer_content_image_se);
				RoundAngleImageView imageViewTh = (RoundAngleImageView) imageView
						.findViewById(R.id.answer_content_image_th);
				RoundAngleImageView imageViewFo = (RoundAngleImageView) imageView
						.findViewById(R.id.answer_content_image_fo);

				TextView textF = (TextView) imageView
						.findViewById(R.id.exam_an_text_first);
				TextView textS = (TextView) imageView
						.findViewById(R.id.exam_an_text_se);
				TextView textT = (TextView) imageView
						.findViewById(R.id.exam_an_text_th);
				TextView textFo = (TextView) imageView
						.findViewById(R.id.exam_an_text_fo);
				// The four slots are filled only when there are exactly four answers; otherwise
				// the grid keeps its layout defaults.
				if (answers.size() == 4) {
					Picasso.with(this)
							.load(answers.get(0).getAnswerContent().getPic())
							.error(R.drawable.ic_launcher).into(imageViewFirst);
					Picasso.with(this)
							.load(answers.get(1).getAnswerContent().getPic())
							.error(R.drawable.ic_launcher).into(imageViewSe);
					Picasso.with(this)
							.load(answers.get(2).getAnswerContent().getPic())
							.error(R.drawable.ic_launcher).into(imageViewTh);
					Picasso.with(this)
							.load(answers.get(3).getAnswerContent().getPic())
							.error(R.drawable.ic_launcher).into(imageViewFo);
				}

				// Only type 3 shows a caption under each picture; other picture types hide all
				// four.
				if (answerType == 3) {
					textF.setVisibility(View.VISIBLE);
					textS.setVisibility(View.VISIBLE);
					textT.setVisibility(View.VISIBLE);
					textFo.setVisibility(View.VISIBLE);
					if (answers.size() == 4) {
						textF.setText(answers.get(0).getAnswerContent()
								.getWord());
						textS.setText(answers.get(1).getAnswerContent()
								.getWord());
						textT.setText(answers.get(2).getAnswerContent()
								.getWord());
						textFo.setText(answers.get(3).getAnswerContent()
								.getWord());
					}
				} else {
					textF.setVisibility(View.GONE);
					textS.setVisibility(View.GONE);
					textT.setVisibility(View.GONE);
					textFo.setVisibility(View.GONE);
				}
				linLayImg.addView(imageView);

			} else {
				// Here the type is 0 or 1: one text row is inflated per answer, in the current
				// shuffled order.
				View answerView = null;
				for (int i = 0; i < answers.size(); i++) {
					if (answerType == 0 || answerType == 1) {
						answerView = LayoutInflater.from(this).inflate(
								R.layout.share_out_word, null);
						TextView text = (TextView) answerView
								.findViewById(R.id.answers_text);
						text.setText(answers.get(i).getAnswerContent()
								.getWord());
					}
					linLayImg.addView(answerView);
				}
			}
			// Example: two correct answers give the answer_num text formatted with 2.
			if (count > 1) {
				answerTypeText.setText(getString(R.string.answer_num, count));
			} else {
				answerTypeText.setText(getString(R.string.single_check));
			}
		}
	}

	/**
	 * Binds every view and attaches the pager adapter; getCount is zero until the exam arrives, so
	 * no pages exist yet.
	 */
	private void initMainViews() {
		bindShareViews();
		this.mToolbar = (Toolbar) this.findViewById(R.id.toolbar);
		this.passThroungImage = (ImageView) this
				.findViewById(R.id.pass_through_image);
		this.mexamProgressBar = (MaterialProgressBar) this
				.findViewById(R.id.exam_progressBar);
		this.title = (TextView) this.findViewById(R.id.tv_share_get_help);
		this.linPassthroungImage = (RelativeLayout) this.findViewById(R.id.pass_through_dream);
		this.passText = (TextView) this.findViewById(R.id.pass_text);
		this.linPassthroungImage1 = (RelativeLayout) this.findViewById(R.id.pass_through_layout);
		this.circleImageView = (CircleImageView) this
				.findViewById(R.id.pass_through_head_image);
		this.passUserName = (TextView) this.findViewById(R.id.pass_user_name);
		this.passShareQrcode = (ImageView) this
				.findViewById(R.id.pass_through_share_qrcode);
		this.mainFram = (FrameLayout) this.findViewById(R.id.main_framelayout);
		this.mViewPager = (ViewPager) this.findViewById(R.id.vp_practice);
		this.toobarTitle = (TextView) this
				.findViewById(R.id.exam_title_text);
		this.shareTitleText = (TextView) this.findViewById(R.id.share_title);
		this.toobarTitle.setText(getString(R.string.first_text));
		this.shareTitleText.setText(getString(R.string.first_text));
		this.mPagerAdapter = new ExamPagerAdapter(
				this.getSupportFragmentManager());
		this.mViewPager.setAdapter(this.mPagerAdapter);

		this.editIcon = (ImageView) this.findViewById(R.id.iv_edit);
		this.tvChange = (TextView) this.findViewById(R.id.help_btn);
		this.screenHot = (ImageView) this.findViewById(R.id.screen_hot);
		this.shareQrcode = (ImageView) this.findViewById(R.id.iv_share_qrcode);
		this.screenLayout = (RelativeLayout) this
				.findViewById(R.id.screen_layout);
		this.editIcon.setOnClickListener(this);
		this.tvChange.setOnClickListener(this);
		this.mViewPager.addOnPageChangeListener(this);
		// Sets the first page without animation; message 1 resets it again after data arrives.
		this.mViewPager.setCurrentItem(0, false);
	}

	private void readQaIdFromIntent(){
		Intent intent = this.getIntent();
		if (intent != null && intent.hasExtra("qaId")) {
			// Opened by route with no "qaId", the default "7" stays.
			qaId = String.valueOf(intent.getIntExtra("qaId", 0));
		}
	}

	/**
	 * Fetches the exam for qaId, shows the progress bar until a result or error, and routes the
	 * outcome through mHandler.
	 */
	private void loadExam() {
		mexamProgressBar.setVisibility(View.VISIBLE);
		JsonRequest jsonRequest = new JsonRequest(Request.Method.GET, URLS.EXAM + qaId,
				null, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject jsonObject) {
						// ResponseChecker handles the error case itself; here only the progress
						// bar is hidden.
						if (ResponseChecker.isError(jsonObject, ExamActivity.this))
							mexamProgressBar.setVisibility(View.GONE);
						else {
							// The payload sits encoded in "Body" and is decoded into JSON before
							// parsing.
							String s = ResponseDecoder
									.decode(jsonObject.optString("Body"));
							try {
								JSONObject jo = new JSONObject(s);
								examTest = ExamTest.parseItem(jo);
								// A body that parses to no exam triggers message 6, which shows a
								// notice and closes the screen.
								if (examTest == null) {
									mHandler.sendEmptyMessage(6);
								} else {
									// Message 1 is only queued here, and it reads the same list
									// objects, so the shuffles below change the order the pager
									// shows.
									mHandler.sendEmptyMessage(1);
									Collections.shuffle(examTest.getQuestionList());
									for(int i=0;i<examTest.getQuestionList().size();i++)
									{
										Collections.shuffle(examTest.getQuestionList().get(i).getAnswer());
									}
									// Stores the shuffled exam under a key per user id; message 5
									// reads it back to restart the quiz.
									FileKit.save(
											ExamActivity.this, examTest,
											".file_exam" + userId);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError volleyError) {
						// Network failure only hides the progress bar; the pager stays empty.
						mexamProgressBar.setVisibility(View.GONE);
						MXRDebug.print("error");
					}
				});
		RequestQueueManager.getInstance().addRequest(jsonRequest);
	}

	/**
	 * 生成题目的分享页面
	 */
	private void captureAnswerShare() {
		// Snapshots the filled share card to the buffer file and sends the same bitmap in message
		// 4, where it is placed into the screenshot frame.
		payoutLine.setDrawingCacheEnabled(true);
		payoutLine.buildDrawingCache();
		Bitmap bitmap = Bitmap.createBitmap(payoutLine.getDrawingCache());
		payoutLine.setDrawingCacheEnabled(false);
		if (bitmap != null) {
			try {
				File file = new File(MXRConstant.EXAM_TEXT_OUT_BUFFER);
				if (!file.getParentFile().exists()) {
					file.getParentFile().mkdirs();
				}
				FileOutputStream fos = new FileOutputStream(file);
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
				fos.flush();
				fos.close();
				Bundle bdn = new Bundle();
				bdn.putParcelable("share_out", bitmap);
				// Message 4 expects the bitmap under the key "share_out".
				Message msg = Message.obtain();
				msg.what = 4;
				msg.setData(bdn);
				mHandler.sendMessage(msg);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 生成最后的梦想卡片
	 */
	private void captureDreamImage() {
		// Saves the main frame as the dream image that message 3 passes to the share call.
		mainFram.setDrawingCacheEnabled(true);
		mainFram.buildDrawingCache();
		Bitmap bitmap = Bitmap.createBitmap(mainFram.getDrawingCache());
		mainFram.setDrawingCacheEnabled(false);
		if (bitmap != null) {
			try {
				File file = new File(MXRConstant.EXAM_DREAM);
				if (!file.getParentFile().exists()) {
					file.getParentFile().mkdirs();
				}
				FileOutputStream fos = new FileOutputStream(file);
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
				fos.flush();
				fos.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Sizes the toolbar, installs it as action bar and makes its navigation button close the
	 * activity.
	 */
	private void setupToolbar() {
		statusBarHeight = ARUtil.getInstance().getStatusBarHeight(this);
		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mToolbar
				.getLayoutParams();
		// Height is 0 before the first layout pass, as when called from onCreate, so the dimension
		// resource is used instead.
		if (mToolbar.getHeight() != 0)
			toolbarHeight = mToolbar.getHeight();
		else
			toolbarHeight = (int) getResources().getDimension(
					R.dimen.login_register_56);
		// On API 21 and above the toolbar grows by the status bar height and is padded down by the
		// same amount. Example: status bar 72 px and toolbar 168 px give a 240 px toolbar with 72
		// px top padding.
		if (Build.VERSION.SDK_INT >= 21) {
			layoutParams.height = statusBarHeight + toolbarHeight;
			mToolbar.setPadding(0, statusBarHeight, 0, 0);
		} else {
			layoutParams.height = toolbarHeight;
		}
		setSupportActionBar(mToolbar);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}
		mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ExamActivity.this.finish();
			}
		});
	}

	/**
	 * 答题完毕后提交答案
	 */
	private void submitAnswers() {
		// Scores the answers, stores the accuracy on examTest and posts all answers; a parsed
		// reply triggers message 2.
		int count = 0;
		for (Question question : questions) {
			// A multi-answer question counts only when the number of chosen correct answers equals
			// getMultiCount; wrong choices do not reduce that tally.
			if (question.getMultiCount() > 1) {
				int multiOrTrue = 0;
				for (Answer answer : question.getAnswer()) {
					if (answer.getCorrect() == 1 && answer.isChoose()) {
						multiOrTrue++;
					}
				}
				if (multiOrTrue == question.getMultiCount()) {
					count++;
				}
			} else {
				// Single-answer question: each chosen correct answer adds one.
				for (Answer answer : question.getAnswer()) {
					if (answer.getCorrect() == 1 && answer.isChoose()) {
						count++;
					}
				}
			}
		}
		// US locale fixes "." as the decimal separator, which the truncation below searches for.
		NumberFormat nf = NumberFormat.getInstance(Locale.US);
		nf.setMaximumFractionDigits(2);
		String strAccuracy = nf.format(count / (float) questions.size() * 100);
		// Any fraction is cut off, not rounded. Example: 2 of 3 correct gives 66.666…, formatted
		// as "66.67", stored as 66; 0 of 3 gives "0" and stays 0.
		if (strAccuracy.contains(".") && !"0".equals(strAccuracy)
				&& !"100".equals(strAccuracy)) {
			strAccuracy = strAccuracy.substring(0, strAccuracy.indexOf("."));
		}
		// The accuracy is stored before the request is queued so getBody reads it.
		examTest.setAccuracy(Integer.parseInt(strAccuracy));

		String url = URLS.COMMITE_ANSWER;
		JsonRequest jsonRequest = new JsonRequest(Request.Method.POST, url, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject jsonObject) {
						// Errors are handled by ResponseChecker; nothing more happens here and no
						// result screen follows.
						if (ResponseChecker.isError(jsonObject,
								ExamActivity.this)) {
							// exam failure
						} else {
							String s = ResponseDecoder.decode(jsonObject
									.optString("Body"));
							try {
								JSONObject jo = new JSONObject(s);
								passthrough = PassThrough.parseItem(jo);
								// Message 2 reads passthrough, so it is sent only when parsing
								// gave a result.
								if (passthrough != null) {
									mHandler.sendEmptyMessage(2);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						MXRDebug.print("error");
						Toast.makeText(ExamActivity.this, getString(R.string.network_error), Toast.LENGTH_SHORT).show();
					}
				}) {
			@Override
			public byte[] getBody() {
				// Built when the request is sent; each question reports its chosen answer ids, its
				// right flag as 1 or 0, and its id.
				Map<String, Object> params = new HashMap<String, Object>();

				params.put("accuracy", examTest.getAccuracy());
				// End time is the moment the body is built, paired with startTime from onCreate.
				params.put("endTime", System.currentTimeMillis());
				params.put("ip", clientIp);
				params.put("isPk", 1);
				params.put("qaInfoId", examTest.getQaId());
				params.put("startTime", startTime);

				List<Map<String, Object>> questionDetail = new ArrayList<Map<String, Object>>();
				for (Question question : examTest.getQuestionList()) {
					Map<String, Object> m = new HashMap<String, Object>();
					List<Integer> ids = new ArrayList<Integer>();
					for (Answer answer : question.getAnswer()) {
						if (answer.isChoose()) {
							ids.add(answer.getAnswerId());
						}
					}
					m.put("answerIds", ids);
					if (question.isRighr()) {
						m.put("isRight", 1);
					}else{
						m.put("isRight", 0);
					}
					m.put("questionId", question.getQuestionId());
					questionDetail.add(m);
				}
				params.put("questionDetail", questionDetail);
				return encodeBody(params);
			}
		};

		RequestQueueManager.getInstance().addRequest(jsonRequest);
	}

	/**
	 * Reads the login user's avatar and name for the results screen, then starts loading the exam.
	 */
	public void loadUserInfo() {
		avatorUrl = MXRDBManager.getInstance(this).getLoginUserImgPath();
		nickname = MXRDBManager.getInstance(this).getLoginUserName();
		loadExam();
	}

	/**
	 * Called by a fragment once its question is answered; marks the question on screen right or
	 * wrong, then either submits or moves on.
	 */
	@Override
	public void onAnswerChecked(boolean isTrue) {
		if (questions != null && questions.size() != 0) {
			int position = mViewPager.getCurrentItem();
			if (isTrue) {
				examTest.getQuestionList().get(position).setRighr(true);
			} else {
				examTest.getQuestionList().get(position).setRighr(false);
			}
			final int item = mViewPager.getCurrentItem();
			// Answering the last page submits; any other page advances after 600 ms without
			// animation.
			if (item + 1 == questions.size()) {
				// 提交答案
				submitAnswers();
			} else {
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						if (item < questions.size()) {
							mViewPager.setCurrentItem(item + 1, false);
						}
					}
				}, 600);
			}
		}
	}

	/**
	 * Returns the live list, not a copy, so callers see later reloads and shuffles.
	 */
	public List<Question> getQuestions() {
		return this.questions;
	}

	/**
	 * Dispatches the numbered stages; message 4 is handled in the first block, the rest in the
	 * second switch.
	 */
	@Override
	public void handleMessage(Message msg) {
		if (msg.getData() != null) {
			switch (msg.what) {
			// Puts the answer snapshot and a QR code into the screenshot frame, then after one
			// second saves that frame and sends message 3.
			case 4:
				Bundle data = msg.getData();
				if (examTest == null || examTest.getQuestionList() == null
						|| examTest.getQuestionList().size() == 0) {
					return;
				}
				screenHot
						.setImageBitmap((Bitmap) data.getParcelable("share_out"));
				shareQrcode.setImageBitmap(MethodUtil.getInstance().createQRCode("http://page.vendor.example/1516796053357/index.html"));
				mexamProgressBar.setVisibility(View.VISIBLE);
				// The delay gives the views filled above time to lay out and draw before they are
				// captured.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						saveViewAsImage(screenLayout, MXRConstant.EXAM_TEXT_OUT);
						mHandler.sendEmptyMessage(3);
					}
				}, 1000);
				break;
			}
		}

		switch (msg.what) {
		// Exam loaded: hands the list to the adapter and fills the result card with the user's
		// name, avatar and QR code.
		case 1:
			mexamProgressBar.setVisibility(View.GONE);
			// The adapter reads this field, and notifyDataSetChanged with POSITION_NONE rebuilds
			// every page.
			this.questions = this.examTest.getQuestionList();
			if (mPagerAdapter != null) {
				mPagerAdapter.notifyDataSetChanged();
			}
			this.title
					.setText(getString(R.string.exam_find_help));
			String nickName = MXRDBManager.getInstance(this).getLoginUserName();
			if (StringKit.isNotEmpty(nickName))
				this.passUserName.setText(nickName);
			String avaterUrl = MXRDBManager.getInstance(this).getLoginUserImgPath();
			if (StringKit.isNotEmpty(avaterUrl))
				Picasso.with(this)
						.load(MXRDBManager.getInstance(this)
								.getLoginUserImgPath())
						.error(R.drawable.message_dreamer_default)
						.into(this.circleImageView);
			this.passShareQrcode.setImageBitmap(MethodUtil.getInstance().createQRCode("http://page.vendor.example/1516796053357/index.html"));

			// Jumps to the first question without animation.
			this.mViewPager.setCurrentItem(0, false);
			break;

		// Submit succeeded: records selected answer positions, fills the result card and, after
		// one second, saves two images then sends message 5.
		case 2:
			List<Question> questionList = examTest.getQuestionList();
			for (int i = 0; i < questionList.size(); i++) {
				List<Integer> answerIds = new ArrayList<Integer>();
				for (int j = 0; j < questionList.get(i).getAnswer().size(); j++) {
					if (questionList.get(i).getAnswer().get(j).isChoose()) {
						// Stores the position in the shuffled answer list, not the answer id sent
						// in the request body.
						answerIds.add(j);
					}
				}
				questionList.get(i).setSelectedIndexArray(answerIds);
			}

			this.passthrough.setQuestionArray(questionList);
			this.passThroungImage.setImageResource(R.drawable.pass_through_icon);
			// Only scores above 60 use the formatted pass text; exactly 60 uses the second text.
			if (examTest.getAccuracy() > 60) {
				String formatResStr = getString(R.string.pass_text_share,examTest.getQaName(),examTest.getAccuracy());
				this.passText.setText(Html.fromHtml(formatResStr));
			}
			else {
				this.passText.setText(getString(R.string.pass_text_share_two,examTest.getQaName()));
			}

			mexamProgressBar.setVisibility(View.VISIBLE);
			// Both card images are saved before message 5 launches the results screen.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					saveViewAsImage(linPassthroungImage1, MXRConstant.PASS_THROUGH_OUT);
					saveViewAsImage(linPassthroungImage, MXRConstant.PASS_THROUGH_DREAM);
					mHandler.sendEmptyMessage(5);
				}
			}, 1000);

			break;

		// Share: fills storeBook from the recommended book and shares the saved exam image
		// together with the dream image.
		case 3:
			mexamProgressBar.setVisibility(View.GONE);
			if (examTest == null || examTest.getRecommendBook() == null) {
				return;
			}
			storeBook.setSdkShareType(1);
			storeBook.setBookIconRealPath(examTest.getRecommendBook()
					.getBookIconUrl());
			storeBook.setBookDesc(getString(R.string.exam_dynamic));
			storeBook.setBookName(examTest.getRecommendBook().getBookName());
			storeBook.setGUID(examTest.getRecommendBook().getBookGuid());
			storeBook.setQaId(examTest.getQaId());
			storeBook.setStars(examTest.getRecommendBook().getBookStar());
			ShareUtil.getInstance().setBookGuid(examTest.getRecommendBook().getBookGuid());
			ShareUtil.getInstance().setExamShare(true);
			// EXAM_TEXT_OUT was written in message 4 and EXAM_DREAM by captureDreamImage, both
			// before this message is sent.
			ShareUtil.getInstance().shareExam(this, storeBook, MXRConstant.EXAM_TEXT_OUT, " ",
					MXRConstant.SHARE_TITLE, "", MXRConstant.EXAM_DREAM, null,
					"exam");
			break;

		// Opens the results screen with request code 7, then after 3600 ms restarts the quiz from
		// the saved copy.
		case 5:
			String reactParam = ReactParamBuilder.build(examTest, passthrough, avatorUrl, userId,nickname);
			Intent intent = new Intent(ExamActivity.this, MissionCompleteActivity.class);
			intent.putExtra(".react_param", reactParam);
			startActivityForResult(intent, 7);
			// Reloads the exam cached by loadExam, reshuffles questions and answers, and resets
			// the pager so a new round can start.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					examTest = (ExamTest) FileKit.getObject(ExamActivity.this,
									".file_exam" + userId);
					questions.clear();
					questions = examTest.getQuestionList();
					Collections.shuffle(questions);
					for(int i=0;i<questions.size();i++)
					{
						Collections.shuffle(questions.get(i).getAnswer());
					}
					if (mPagerAdapter != null) {
						mPagerAdapter.notifyDataSetChanged();
						mViewPager.setCurrentItem(0, false);
					}
					mexamProgressBar.setVisibility(View.GONE);
				}
			}, 3600);
			break;

		// No exam to show: returns RESULT_OK to the caller and closes.
		case 6:
			Toast.makeText(this, getString(R.string.exam_xiajia), Toast.LENGTH_SHORT).show();
			setResult(RESULT_OK);
			finish();
			break;
		}
	}

	/**
	 * Order matters: userId forms the cache file key, questions and fragments must exist before
	 * the adapter is set, and mHandler must exist before loading starts.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exam_layout);
		userId = MXRDBManager.getInstance(this).getLoginUserID();
		storeBook = new StoreBook();
		this.questions = new ArrayList<Question>();
		this.fragments = new SparseArray<ExamFragment>();
		this.mHandler = new MxrSafeHandler(this);
		// qaId is read before loadUserInfo starts the request that uses it.
		this.readQaIdFromIntent();
		this.initMainViews();
		this.loadUserInfo();
		startTime = System.currentTimeMillis();
		loadClientIp();
		setupToolbar();
		showNetworkErrorDialog();
	}

	/**
	 * The edit icon closes the screen; the help button builds the share card and captures it.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_edit:
			finish();
			break;
		// The card is filled first, then both captures run one second later so the new views are
		// drawn before the snapshot.
		case R.id.help_btn:
			setAnswerToImage();
			mexamProgressBar.setVisibility(View.VISIBLE);
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					captureDreamImage();
					captureAnswerShare();
				}
			}, 1000);
			break;
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	/**
	 * Titles show the 1-based question number; example: page index 2 shows 3.
	 */
	@Override
	public void onPageSelected(final int position) {
		this.toobarTitle.setText(getString(
				R.string.first_text_two, position + 1));
		this.shareTitleText.setText(getString(
				R.string.first_text_two, position + 1));
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Any result with RESULT_OK, including the results screen launched with code 7, closes this
	 * activity; a login that returns without it reopens the login dialog.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			this.finish();
		} else if (requestCode == loginRequestCode) {
			showNetworkErrorDialog();
		}
	}

	/**
	 * Resets the ".share_no_upload_img" preference to false when the screen closes.
	 */
	@Override
	protected void onDestroy() {
		PreferenceUtil.putBoolean(this, ".share_no_upload_img", false);
		super.onDestroy();
	}

	/**
	 * Feeds one ExamFragment per question and tracks live fragments in fragments.
	 */
	private class ExamPagerAdapter extends FragmentPagerAdapter {

		public ExamPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		/**
		 * Drops the fragment from the position map once the pager has destroyed it.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
			fragments.remove(position);
		}

		/**
		 * A NullPointerException thrown by the superclass here is logged and not rethrown.
		 */
		@Override
		public void finishUpdate(ViewGroup container) {
			try {
				super.finishUpdate(container);
			} catch (NullPointerException nullPointerException) {
				Log.d("FragmentPagerAdapter",
						"Catch the NullPointerException in FragmentPagerAdapter.finishUpdate");
			}
		}

		/**
		 * Zero pages while questions is null or empty.
		 */
		@Override
		public int getCount() {
			return questions == null ? 0 : questions.size();
		}

		/**
		 * Fragments receive only their position.
		 */
		@Override
		public Fragment getItem(int position) {
			return ExamFragment.newInstance(position);
		}

		/**
		 * POSITION_NONE makes every notifyDataSetChanged rebuild all pages, so a reload or
		 * reshuffle replaces the questions shown.
		 */
		@Override
		public int getItemPosition(Object obj) {
			return PagerAdapter.POSITION_NONE;
		}

		/**
		 * Runs for new and restored fragments alike, so each gets the listener and is recorded
		 * under its position.
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ExamFragment f = (ExamFragment) super.instantiateItem(container,
					position);
			f.setAnswerListener(ExamActivity.this);
			fragments.append(position, f);
			return f;
		}
	}
}
