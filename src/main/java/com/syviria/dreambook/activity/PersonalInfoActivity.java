/*
 * Shows and edits the logged-in user's profile: avatar, nickname, gender, age, grade, interest
 * labels and reading level. The screen is first filled from the user stored by MXRDBManager.
 * Network requests then load the grade table, the user's grade and the label count. Gender, age
 * and grade share one popup list, driven by the fields currentType, selectedValue and pendingField
 * that onClick sets. Confirming sends a POST whose success handler writes the database and calls
 * updateFieldText. An avatar change goes from camera or gallery, through an optional crop, to
 * ImageUpload, whose complete callback posts the resulting URL to the server.
 */
package com.syviria.dreambook.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.syviria.dreambook.R;
import com.syviria.dreambook.adapter.GradeAdapter;
import com.syviria.dreambook.constant.MXRConstant;
import com.syviria.dreambook.constant.URLS;
import com.syviria.dreambook.model.ChildLabel;
import com.syviria.dreambook.model.Grade;
import com.syviria.dreambook.model.ResponseHeader;
import com.syviria.dreambook.model.User;
import com.syviria.dreambook.util.MXRDebug;
import com.syviria.oldapp.dreambook.util.MaterialDialogUtil;
import com.syviria.dreambook.util.MethodUtil;
import com.syviria.dreambook.util.PreferenceUtil;
import com.syviria.dreambook.util.RequestQueueManager;
import com.syviria.dreambook.util.db.DBUserManager;
import com.syviria.dreambook.util.db.MXRDBManager;
import com.syviria.dreambook.util.network.JsonRequest;
import com.syviria.dreambook.util.server.ConnectServerFacade;
import com.syviria.dreambook.util.network.ResponseChecker;
import com.syviria.oldapp.dreambook.util.upload.ImageUpload;
import com.syviria.dreambook.util.ResponseDecoder;
import com.syviria.dreambook.util.DataStatistics;
import com.syviria.oldapp.dreambook.util.FileKit;
import com.syviria.dreambook.util.ARUtil;
import com.syviria.dreambook.view.dialog.NicknameDialog;
import com.syviria.dreambook.view.dialog.MyReadingGrade;
import com.syviria.dreambook.view.widget.GradePopupWindow;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.kobjects.base64.Base64;

public class PersonalInfoActivity extends ToolbarActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener, ImageUpload.ImageUploadListener {

	private ImageView screenBackground;
	private ImageView avatarImage;
	private ImageView accountTypeIcon;
	private TextView currentNickNameText;
	private View avatarLayout;
	private View nicknameLayout;
	private View genderLayout;
	private View gradeLayout;
	private View ageLayout;
	private View emailLayout;
	private View phoneLayout;
	private View attentionLayout;
	private View levelLayout;
	private View accountLayout;
	private View popupContent;
	private View editInfoLayout;
	private View listViewContainer;
	private TextView nicknameText;
	private TextView genderText;
	private ImageView noBindIcon;
	private ImageView rightArrow;
	private TextView phoneText;
	private TextView ageText;
	private TextView gradeText;
	private TextView levelText;
	private TextView attentionText;
	private TextView emailText;
	private View avatarParent;
	private TextView completeButton;
	private View labelLayout;
	private View divider;
	/**
	 * Reading level shown as "LV" plus this number; onCreate derives it from the intent extra
	 * before initViews reads it.
	 */
	private int currentLevel;

	private String age;
	private String currentGrade;
	private File photoFile;
	private String photoPath;
	private String currentAge;
	/**
	 * Last value handed to setPendingValue; fetchGradeInfo passes the grade name it matched.
	 */
	private String pendingValue;
	/**
	 * Label the user has picked in the popup list; the confirm handler in onClick sends it.
	 * setConfirmEnabled(false) resets it to an empty string.
	 */
	private String selectedValue;
	private List<ChildLabel> childLabels;
	private String gradeTitle = null;
	private Dialog progressDialog;
	private Dialog loadingDialog;

	/**
	 * Id paired with selectedValue; changeGrade sends it. For age and gender rows it is always 1.
	 */
	private int selectedId;
	private int accountSource;
	/**
	 * Index of the current value in the list last built; -1 when indexOf finds no match.
	 */
	private int selectedIndex = -1;

	/**
	 * Time of the last accepted click, used by onClick to drop taps that come less than 800 ms
	 * apart.
	 */
	private long lastClickTime = 0;

	private GradeAdapter listAdapter;
	private PopupWindow popupWindow;
	private ArrayList<Grade> gradeList;
	private ArrayList<Grade> genderList;
	private ArrayList<Grade> ageList;
	/**
	 * Which list the shared popup shows: "GradeType", "AgeType" or "GenderType". onItemClick and
	 * the confirm branch in onClick dispatch on it.
	 */
	private String currentType;

	private ListView gradeListView;
	private final int requestCamera = 1;
	private final int requestGallery = 2;
	private final int requestCrop = 4;
	private final int requestGrade = 5;
	private final int requestLabels = 6;
	private ImageUpload uploader;
	private String uploadKey;
	/**
	 * Output location of the crop intent, set in cropImage and read back when request code 3
	 * returns.
	 */
	Uri photoUri;
	/**
	 * Which profile row is being edited (1 nickname, 2 gender, 3 age, 4 phone, 5 grade);
	 * updateFieldText uses it to decide which text view receives a confirmed value.
	 */
	private int pendingField = 0;
	private int userId;
	private MXRConstant.GENDER_TYPE_ENUM gender = MXRConstant.GENDER_TYPE_ENUM.MALE;
	/**
	 * Used only to delay the popup dismissal until its exit animation has played.
	 */
	private Handler handler = new Handler();

	/**
	 * Reads the current displayed text. It is used as the preselected title when opening popups
	 * and when building the grade adapter.
	 */
	private String getViewText(TextView textView) {
		String rv;
		rv = textView.getText().toString();
		return rv;
	}

	/**
	 * Fills every profile row from a stored User; null does nothing. Gender 0 shows the female
	 * label and any other value the male label. Age "15+" is rendered as 15, the year suffix, then
	 * "+"; any other age is the value followed by the suffix.
	 */
	private void showUser(User user) {
		String nickname = null;
		if (user != null) {
			nickname = user.getName();
			if (!TextUtils.isEmpty(nickname) && !"null".equals(nickname)) {
				nicknameText.setText(nickname);
			}
			if (user.getGender() == 0) {
				gender = MXRConstant.GENDER_TYPE_ENUM.FEMALE;
				genderText.setText(R.string.login_female);
			} else {
				gender = MXRConstant.GENDER_TYPE_ENUM.MALE;
				genderText.setText(R.string.login_male);
			}
			age = user.getAge();
			accountSource = user.getAccountSource();
			if ("15+".equals(age)) {
				ageText.setText("15"+getString(R.string.year)+"+");
			} else {
				ageText.setText(age + getString(R.string.year));
			}
			// Account source 0 is an own account: the header shows the account masked, and the
			// phone and email rows are shown according to its form. Any other source hides both
			// rows and shows only the source icon and the name.
			if (accountSource == 0) {
				String account = user.getAccount();
				try {
					// A digits-only account counts as a phone number. It is masked as the first
					// three digits, four asterisks, then digits 7 to 10, so 12345678901 becomes
					// 123****8901. An account shorter than 11 characters throws in substring. The
					// empty catch swallows that, and the remaining view updates in this block are
					// skipped.
					if (!TextUtils.isEmpty(account)
							&& TextUtils.isDigitsOnly(account)
							&& !"null".equals(account)) {
						phoneText.setText(user.getAccount());
						emailLayout.setVisibility(View.GONE);
						phoneLayout.setClickable(false);
						rightArrow.setVisibility(View.INVISIBLE);
						noBindIcon.setVisibility(View.GONE);
						divider.setVisibility(View.GONE);
						currentNickNameText.setText(account.substring(0, 3)
								+ "****"
								+ account.substring(7, 11));
						accountTypeIcon.setVisibility(View.GONE);
					} else {
						currentNickNameText.setText(account.substring(0, 1)
								+ "****"
								+ account.substring(account.indexOf("@"),
										account.length()));
						accountTypeIcon.setVisibility(View.GONE);
						emailText.setText(user.getAccount());
						// A bound phone is shown read-only, with the arrow and the not-bound icon
						// hidden. When none is bound the phone row stays tappable.
						String bindPhone = user.getBindPhone();
						if (!TextUtils.isEmpty(bindPhone)
								&& !"null".equals(bindPhone)) {
							noBindIcon.setVisibility(View.GONE);
							phoneText.setText(user.getBindPhone());
							rightArrow.setVisibility(View.INVISIBLE);
							phoneLayout.setClickable(false);
						}
					}
				} catch (Exception e) {
				}
			} else {
				phoneLayout.setVisibility(View.GONE);
				emailLayout.setVisibility(View.GONE);
				divider.setVisibility(View.GONE);
				// Each known source code gets its own drawable; any other non-zero source falls
				// back to the last drawable.
				if (user.getAccountSource() == 1) {
					accountTypeIcon.setImageResource(R.drawable.select_qq_login);
				} else if (user.getAccountSource() == 2) {
					accountTypeIcon.setImageResource(R.drawable.select_weibo_login);
				} else if (user.getAccountSource() == 11) {
					accountTypeIcon.setImageResource(R.drawable.icon_facebook);
				} else if (user.getAccountSource() == 13) {
					accountTypeIcon.setImageResource(R.drawable.icon_googleplus);
				} else {
					accountTypeIcon.setImageResource(R.drawable.select_wechat_login);
				}
				currentNickNameText.setText(user.getName());
			}
		}
	}

	/**
	 * 显示选择性别、年龄和年级的popupwindow
	 */
	private void showPopup(String type, View view, final View target, String title) {
		// An empty title disables confirm, which also clears selectedValue. Otherwise the current
		// value is preselected, so confirming without a new tap resends it.
		currentType = type;
		if (TextUtils.isEmpty(title)) {
			setConfirmEnabled(false);
		} else {
			setConfirmEnabled(true);
			selectedValue = title;
		}

		// The grade list comes from the server, so loadGrades refills the adapter asynchronously.
		// Age and gender lists are built locally and ready at once.
		if ("GradeType".equals(type)) {
			loadGrades();
		} else {
			initPickerData(type, title);
		}
		// A new popup wraps the shared popupContent view on every call. The list container slides
		// in from the bottom, anchored to ll_parent_layout.
		popupWindow = new GradePopupWindow(this, view);
		Animation push = AnimationUtils.loadAnimation(this, R.anim.push_bottom_in);
		target.startAnimation(push);
		popupWindow.showAtLocation((View) findViewById(R.id.ll_parent_layout),
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);// 显示
		// Any dismissal, including an outside tap, resets the confirm button so a later popup
		// starts disabled.
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				setConfirmEnabled(false);
			}
		});
		// Tapping the popup's root view plays the exit animation and dismisses 200 ms later,
		// letting the animation finish before the window disappears.
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Animation push = AnimationUtils.loadAnimation(PersonalInfoActivity.this, R.anim.push_bottom_out); 
				target.startAnimation(push);
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						popupWindow.dismiss();
					}
				}, 200);
			}
		});
	}

	/**
	 * 初始化年龄或性别列表数据
	 */
	private void initPickerData(String type, String title) {
		// Ages 1 to 15 plus a 15+ entry, each labelled with the year suffix; every entry uses id
		// 1. Lookup of the current title relies on Grade.equals.
		if ("AgeType".equals(type)) {
			ageList = new ArrayList<Grade>();
			ageList.add(new Grade(1, "1" + getResources().getString(R.string.year)));
			ageList.add(new Grade(1, "2" + getResources().getString(R.string.year)));
			ageList.add(new Grade(1, "3" + getResources().getString(R.string.year)));
			ageList.add(new Grade(1, "4" + getResources().getString(R.string.year)));
			ageList.add(new Grade(1, "5" + getResources().getString(R.string.year)));
			ageList.add(new Grade(1, "6" + getResources().getString(R.string.year)));
			ageList.add(new Grade(1, "7" + getResources().getString(R.string.year)));
			ageList.add(new Grade(1, "8" + getResources().getString(R.string.year)));
			ageList.add(new Grade(1, "9" + getResources().getString(R.string.year)));
			ageList.add(new Grade(1, "10" + getResources().getString(R.string.year)));
			ageList.add(new Grade(1, "11" + getResources().getString(R.string.year)));
			ageList.add(new Grade(1, "12" + getResources().getString(R.string.year)));
			ageList.add(new Grade(1, "13" + getResources().getString(R.string.year)));
			ageList.add(new Grade(1, "14" + getResources().getString(R.string.year)));
			ageList.add(new Grade(1, "15" + getResources().getString(R.string.year)));
			ageList.add(new Grade(1, "15" + getResources().getString(R.string.year) + "+"));
			listAdapter = new GradeAdapter(this, ageList, title);
			gradeListView.setAdapter(listAdapter);
			selectedIndex = ageList.indexOf(new Grade(1, title));

		} else if ("GenderType".equals(type)) {
			genderList = new ArrayList<Grade>();
			genderList.add(new Grade(1, getResources().getString(R.string.man)));
			genderList.add(new Grade(1, getResources().getString(R.string.woman)));
			listAdapter = new GradeAdapter(this, genderList, title);
			gradeListView.setAdapter(listAdapter);
			selectedIndex = genderList.indexOf(new Grade(1, title));
		}
		// Scrolls so the matched row appears with one row above it; index 3 calls setSelection(2).
		// Index 0 or -1 does not scroll.
		if (selectedIndex > 0) {
			selectGradeItem(selectedIndex - 1);
		}
	}

	/**
	 * Loads the user's own grade id and profile, then maps the id to a name through the grade
	 * table passed in. It is called only from loadGrades after that table is parsed, because the
	 * mapping needs it.
	 */
	private void fetchGradeInfo(final List<Grade> gradeList) {
		if (ConnectServerFacade.getInstance().checkNetwork(this) == null) {
			showToast(getString(R.string.network_error));
		} else {
			// The user id is turned to a string, run through ResponseDecoder.encode,
			// Base64-encoded and appended to the URL path.
			JsonRequest request = new JsonRequest(Request.Method.GET, URLS.GET_MY_GRADE + Base64.encode(ResponseDecoder.encode((String.valueOf(userId)), true)),
							null, new Response.Listener<JSONObject>() {

								@Override
								public void onResponse(JSONObject jsonObject) {
									// A response that arrives once isAlive is false touches no
									// views and no stored state.
									if (isAlive) {
										if (!ResponseChecker.hasError(jsonObject, PersonalInfoActivity.this)) {
											String gradeinfo = jsonObject.optString("Body");
											String json = ResponseDecoder.decode(gradeinfo);
											childLabels = new ArrayList<ChildLabel>();
											User user = new User();
											JSONObject mJsonObject;
											try {
												// Fields are read from the decoded body. The
												// attention array is parsed before the grade loop,
												// so a missing or non-array "attention" throws
												// JSONException and nothing from this response is
												// applied.
												mJsonObject = new JSONObject(json);
												int nGradeId = mJsonObject.optInt("userGrade");
												int nUserId = mJsonObject.optInt("userID");
												String sUserFullName = mJsonObject.optString("userFullName");
												String sUserNickName = mJsonObject.optString("userNickName");
												int sUserSex = mJsonObject.optInt("userSex");
												String sUserBirthday = mJsonObject.optString("userBirthday");
												String sUserPhone = mJsonObject.optString("userPhone");
												int sUserLevel = jsonObject.optInt("userLevel");
												user.setUserID(nUserId);
												user.setName(sUserNickName);
												user.setGender(sUserSex);
												user.setAge(currentAge);
												user.setAccount(sUserPhone);
												String sAttentionList = mJsonObject.optString("attention");
												JSONArray jArray = new JSONArray(sAttentionList);
												// Every grade whose id equals userGrade updates the
												// grade row, the saved grade id and the pending
												// value. When no id matches, none of these change.
												for (Grade grade: gradeList) {
													if (nGradeId == grade.getGradeID()) {
														gradeText.setText(grade.getGradeName());
														user.setGrade(grade.getGradeName());
														
														ARUtil.getInstance().saveGradeID(PersonalInfoActivity.this, nGradeId, userId);
														setPendingValue(grade.getGradeName());
													}
												}
												// Writes the nickname and profile into the database,
												// then refreshUser redraws the screen from the
												// stored user.
												MXRDBManager.getInstance(PersonalInfoActivity.this).setNickname(user.getName());
												MXRDBManager.getInstance(PersonalInfoActivity.this).saveProfile(user.getGender(), age, user.getGrade());
												refreshUser();
											} catch (JSONException e) {
												e.printStackTrace();
											}
										}
									}
								}
							}, new Response.ErrorListener() {

								@Override
								public void onErrorResponse(VolleyError error) {
									MXRDebug.print("error");
								}
							});
			RequestQueueManager.getInstance().add(request);
		}
	}

	/**
	 * The button is dimmed (alpha 0.4) and made unclickable when disabled, and shown at alpha 0.8
	 * when enabled. Clearing selectedValue on disable stops a stale pick from being sent later.
	 */
	private void setConfirmEnabled(boolean enabled) {
		if (enabled) {
			completeButton.setClickable(true);
			completeButton.setAlpha(0.8f);
		} else {
			selectedValue = "";
			completeButton.setClickable(false);
			completeButton.setAlpha(0.4f);
		}
	}

	/**
	 * 添加标签
	 */
	private void saveLabels(final Integer[] mIntegers) {
		JsonRequest request = new JsonRequest(Request.Method.POST,
				URLS.HANDLE_LABELS, null, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject jsonObject) {
						if (!ResponseChecker.hasError(jsonObject,
								PersonalInfoActivity.this)) {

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
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("attentionList", mIntegers);
				return encodeParams(params);
			}
		};
		RequestQueueManager.getInstance().add(request);
	}

	/**
	 * Offers camera or gallery as the avatar source. Both results return through onActivityResult,
	 * with request codes requestCamera and requestGallery.
	 */
	private void showAvatarDialog(String avatarType, String title) {
		setConfirmEnabled(false);
		// "AvatarType" matches neither branch in initPickerData, so no list is rebuilt here.
		initPickerData(avatarType, title);
		String[] contentList = { getResources().getString(R.string.camera_get), getResources().getString(R.string.gallery_get) };
		MaterialDialogUtil.getDialogCtrlView(PersonalInfoActivity.this).getBuilder().cancelable(true).canceledOnTouchOutside(true).items(contentList).itemsCallback(new MaterialDialog.ListCallback() {

			@Override
			public void onSelection(final MaterialDialog dialog, View view, int which, CharSequence text) {
				if (which == 0) { // 选择拍照获取相片
					try {
						Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						// The camera writes the full-size photo to photoFile; onActivityResult
						// reads it from there.
						takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
						startActivityForResult(takePhotoIntent, requestCamera);

					} catch (android.content.ActivityNotFoundException anfe) {
						Log.e("DreamBook", "IMAGE_CAPTURE ActivityNotFoundException error");
					}
				} else if (which == 1) { // 选择本地获取相片
					try {
						// Single-image picker with no camera tile; the chosen path comes back
						// under "select_result".
						MultiImageSelector.create().showCamera(false).single().origin(new ArrayList<String>())
								.start(PersonalInfoActivity.this, requestGallery);
					} catch (ActivityNotFoundException anfe) {
						Log.e("DreamBook", "Intent.ACTION_GET_CONTENT ActivityNotFoundException error");
					}
				}
			}
		}).show();
	}

	/**
	 * An empty list shows the "please choose" prompt. Otherwise the num_label format string is
	 * filled with the label count, for example 3 labels gives that string formatted with 3.
	 */
	private void showLabelCount(List<ChildLabel> newChildLabels) {
		if (newChildLabels.size() == 0 || newChildLabels == null) {
			attentionText.setText(R.string.please_choose_t);
			attentionText.setVisibility(View.VISIBLE);
		} else {
			attentionText.setText(String.valueOf(getResources().getString(R.string.num_label, newChildLabels.size())));
			attentionText.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Registers this activity for complete and progress callbacks and starts the uploader.
	 * onCreate runs it after initViews, and it must run before any uploadAvatar call, which uses
	 * the uploader field.
	 */
	private void initUploader() {
		uploader = new ImageUpload("userIcon");
		uploader.registerListener(this);
		uploader.start();
	}

	private void initViews() {
		divider = findViewById(R.id.line);
		// The user id and grade are read from the database once here; later requests and the level
		// dialog reuse them.
		userId = MXRDBManager.getInstance(this).getLoginUserID();
		gradeTitle = MXRDBManager.getInstance(this).getGrade();
		// One popup layout is inflated here and reused by every gender, age and grade popup; only
		// its adapter changes.
		popupContent = LayoutInflater.from(this).inflate(R.layout.grade_listview, null, false);
		listViewContainer = popupContent.findViewById(R.id.ll_listView_view);
		popupContent.findViewById(R.id.fl_edit).setOnClickListener(this);
		gradeListView = (ListView) popupContent.findViewById(R.id.lv_grade);
		gradeListView.setOnItemClickListener(this);
		completeButton = (TextView) popupContent.findViewById(R.id.tv_complete);
		
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The toolbar back arrow returns RESULT_OK like onBackPressed, but leaves
				// dismissing any open popup to the activity teardown.
				setResult(RESULT_OK);
				finish();
			}
		});

		// 头像选择器
		photoFile = new File(MXRConstant.PHOTO_TAKE_NAME);
		avatarLayout = findViewById(R.id.ll_img);
		avatarImage = (ImageView) findViewById(R.id.civ_img);

		// 修改昵称
		nicknameLayout = findViewById(R.id.ll_edit_nickname);
		nicknameText = (TextView) findViewById(R.id.tv_edit_nickname);

		// 性别
		genderLayout = findViewById(R.id.ll_edit_gender);
		genderText = (TextView) findViewById(R.id.tv_edit_gender);

		// 年龄
		ageLayout = findViewById(R.id.ll_edit_age);
		ageText = (TextView) findViewById(R.id.tv_age);

		// 账号
		phoneLayout = findViewById(R.id.fl_edit_phonenum);
		phoneText = (TextView) findViewById(R.id.tv_edit_phonenum);
		noBindIcon = (ImageView) findViewById(R.id.iv_no_bind);
		rightArrow = (ImageView) findViewById(R.id.iv_right);

		// 邮箱
		emailLayout = findViewById(R.id.fl_edit_email);
		emailText = (TextView) findViewById(R.id.tv_edit_email);

		// 年级
		gradeLayout = findViewById(R.id.ll_edit_grade);
		gradeText = (TextView) findViewById(R.id.tv_edit_grade);

		// 标签
		attentionLayout = findViewById(R.id.ll_edit_attention);
		attentionText = (TextView) findViewById(R.id.tv_edit_attention1);

		// 阅读等级
		levelText = (TextView) findViewById(R.id.text_my_level);
		// currentLevel is already set by onCreate, so 0 from the intent shows "LV1".
		levelText.setText("LV" + currentLevel);
		labelLayout = findViewById(R.id.ll_label);
		editInfoLayout = findViewById(R.id.ll_edit_information);
		levelLayout = findViewById(R.id.ll_my_level);
		popupContent.findViewById(R.id.tv_dismiss).setOnClickListener(this);
		avatarLayout.setOnClickListener(this);
		nicknameLayout.setOnClickListener(this);
		genderLayout.setOnClickListener(this);
		ageLayout.setOnClickListener(this);
		completeButton.setOnClickListener(this);
		phoneLayout.setOnClickListener(this);
		emailLayout.setOnClickListener(this);
		gradeLayout.setOnClickListener(this);
		attentionLayout.setOnClickListener(this);
		editInfoLayout.setOnClickListener(this);
		levelLayout.setOnClickListener(this);
		accountLayout = findViewById(R.id.fl_current_account);
		accountTypeIcon = (ImageView) findViewById(R.id.iv_account_type);
		currentNickNameText = (TextView) findViewById(R.id.tv_current_nick_name);
		screenBackground = (ImageView) findViewById(R.id.iv_screen_background);
		screenBackground.setOnClickListener(this);
		avatarParent = findViewById(R.id.ll_parent_avatar);
		// This comes after setOnClickListener on completeButton, which makes the view clickable
		// again. Calling it here keeps confirm disabled until an item is picked or a popup opens
		// with a title.
		setConfirmEnabled(false);
		// Draws stored data first, then starts three independent requests: the grade table (which
		// chains into fetchGradeInfo) and the label count.
		refreshUser();
		loadGrades();
		loadLabels();

	}

	/** 上传头像 */
	private void uploadAvatar(String path) {
		// Each upload gets a unique key of "userIcon/", the user id, an underscore and the current
		// millisecond time, for user 42 "userIcon/42_" followed by the time.
		uploadKey = "userIcon/" + userId + "_" + System.currentTimeMillis();
		uploader.add(path, uploadKey);
	}

	/** 打开标签编辑页面 */
	private void openLabelEditor() {
		Intent intent = new Intent(this, EditMyLabelActivity.class);
		startActivityForResult(intent, requestLabels);
	}

	/** 修改昵称 **/
	private void showNicknameDialog(String string) {
		// Any previous dialog is closed before the field is overwritten, so no earlier dialog
		// stays on screen without a reference.
		dismissLoading();
		loadingDialog = new NicknameDialog(this, string);
		loadingDialog.show();
	}

	/**
	 * Uses the stored image path. An empty value, or the markers "register" or "login", shows the
	 * default head. Any other value is loaded by Picasso, with the default head as placeholder and
	 * on error.
	 */
	private void loadAvatar() {
		String avatarUrl = MXRDBManager.getInstance(this).getLoginUserImgPath();
		if (!TextUtils.isEmpty(avatarUrl)) {
			if (avatarUrl.equals("register") || avatarUrl.equals("login")) {
				avatarImage.setImageResource(R.drawable.head_default);
			} else {
				Picasso.with(this).load(avatarUrl).placeholder(R.drawable.head_default).error(R.drawable.head_default).into(avatarImage);
			}
		} else {
			avatarImage.setImageResource(R.drawable.head_default);
		}
	}

	/** 修改头像URL **/
	private void changeAvatarIcon(final String remoteUrl) {
		// Sends the new remote avatar URL as "logo". The database copy is updated separately in
		// complete, whatever this response returns.
		JsonRequest request = new JsonRequest(Request.Method.POST,
				URLS.CHANGE_AVATAR_ICON, null, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject jsonObject) {
						if (isAlive) {
							if (!ResponseChecker.hasError(jsonObject, PersonalInfoActivity.this)) {
								Toast.makeText(PersonalInfoActivity.this, R.string.revise_success, Toast.LENGTH_SHORT).show();
							}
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
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("logo", remoteUrl);
				return encodeParams(params);
			}
		};
		RequestQueueManager.getInstance().add(request);
	}

	/**
	 * Only acts when a popup is showing. It also hides the dim background and resets the confirm
	 * button.
	 */
	private void dismissPopups() {
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
			screenBackground.setVisibility(View.GONE);
			setConfirmEnabled(false);
		}
	}

	private void dismissLoading() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	/**
	 * getUserIfExist may return null; the avatar is still loaded, and showUser then leaves the
	 * other rows as they are.
	 */
	private void refreshUser() {
		User user = MXRDBManager.getInstance(PersonalInfoActivity.this).getUserIfExist();
		loadAvatar();
		showUser(user);
	}

	/**
	 * 获取标签
	 */
	private void loadLabels() {
		// Fetches the user's labels as a JSON array of attentionId and attentionName objects and
		// shows only their count.
		JsonRequest request = new JsonRequest(Request.Method.GET, URLS.GET_MY_LABEL,
				null, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject jsonObject) {
						if (!ResponseChecker.hasError(jsonObject,
								PersonalInfoActivity.this)) {
							String gradeinfo = jsonObject.optString("Body");
							String json = ResponseDecoder.decode(gradeinfo);
							List<ChildLabel> newChildLabels = new ArrayList<ChildLabel>();
							JSONArray jsonArray;
							try {
								jsonArray = new JSONArray(json);
								for (int i = 0; i < jsonArray.length(); i++) {
									ChildLabel mChildLabel = new ChildLabel();
									int attentionId = jsonArray.optJSONObject(
											i).optInt("attentionId");
									String attentionName = jsonArray
											.optJSONObject(i).optString(
													"attentionName");
									mChildLabel.setAttentionId(attentionId);
									mChildLabel.setAttentionName(attentionName);
									newChildLabels.add(mChildLabel);
								}
								showLabelCount(newChildLabels);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						MXRDebug.print("error");
					}
				});
		RequestQueueManager.getInstance().add(request);
	}

	/** 阅读等级 */
	public void showLevelDialog() {
		// gradeTitle is the grade read from the database in initViews; a grade changed on this
		// screen does not update it.
		MyReadingGrade dialogFragment = MyReadingGrade.newInstance(userId, gradeTitle);
		dialogFragment.setActivity(this);
		dialogFragment.show(getSupportFragmentManager(), "myGrade");
	}

	/** 跳至所选年级 */
	public void selectGradeItem(int index) {
		gradeListView.setSelection(index);
	}

	/**
	 * 修改年级
	 */
	public void changeGrade(final int gradeId, final String title) {
		// Posts the login user id, read fresh from the database, and the chosen grade id. On
		// success the grade name goes to the database, the id to ARUtil, and the row text is
		// updated before the popup closes.
		JsonRequest request = new JsonRequest(Request.Method.POST, URLS.CHANGE_GRADE,
				null, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject jsonObject) {
						if (isAlive) {
							if (!ResponseChecker.hasError(jsonObject, PersonalInfoActivity.this)) {
								MXRDBManager.getInstance(PersonalInfoActivity.this).setGrade(title);
								ARUtil.getInstance().saveGradeID(PersonalInfoActivity.this, gradeId, userId);
								// updateFieldText writes the grade row only while pendingField is
								// 5, which onClick sets before opening the grade popup.
								updateFieldText(title);
								Toast.makeText(PersonalInfoActivity.this, R.string.revise_success,
										Toast.LENGTH_SHORT).show();
								dismissPopups();
							}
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
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("userID", MXRDBManager.getInstance(PersonalInfoActivity.this).getLoginUserID());
				params.put("gradeID", gradeId);
				return encodeParams(params);
			}
		};
		RequestQueueManager.getInstance().add(request);
	}

	/**
	 * A non-empty value also becomes selectedValue, so a confirm without a new tap sends it. It
	 * stays there until setConfirmEnabled(false) clears it.
	 */
	public void setPendingValue(String pendingValue) {
		this.pendingValue = pendingValue;
		if (!TextUtils.isEmpty(pendingValue)) {
			selectedValue = pendingValue;
		}
	}

	/**
	 * Starts the system crop with a square 1:1 frame, 300x300 output and JPEG written to small.jpg
	 * on external storage; photoUri is kept for the result. It returns true only when the intent
	 * started. Null uri or no handling activity returns false, and callers then use the uncropped
	 * image.
	 */
	public boolean cropImage(Activity activity, Uri uri) {
		boolean result = false;
		if (uri != null) {
			final Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(uri, "image/*");
			intent.putExtra("crop", "true");
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			intent.putExtra("outputX", 300);
			intent.putExtra("outputY", 300);
			photoUri = Uri.parse("file:///"
					+ Environment.getExternalStorageDirectory().getPath()
					+ "/small.jpg");
			intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
			intent.putExtra("outputFormat",
					Bitmap.CompressFormat.JPEG.toString());
			try {
				// Request code 3 is the one onActivityResult handles as the crop result.
				activity.startActivityForResult(intent, 3);
				result = true;
			} catch (ActivityNotFoundException e) {
				result = false;
			}
		}
		return result;
	}

	/**
	 * progressDialog holds the dialog returned by showToast, so this closes the last toast dialog.
	 */
	public void dismissDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/**
	 * Posts the login user id as a string and sex as 0 or 1. On success the row shows the woman
	 * label for 0 and the man label for anything else, then the database and popup are updated.
	 */
	public void updateSex(final int sex) {
		JsonRequest request = new JsonRequest(Request.Method.POST, URLS.USER_URL
				+ "/update/sex", null, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject jsonObject) {
				if (isAlive) {
					if (!ResponseChecker.hasError(jsonObject, PersonalInfoActivity.this)) {
						if (sex == 0) {
							updateFieldText(getResources().getString(R.string.woman));
						} else {
							updateFieldText(getResources().getString(R.string.man));
						}
						MXRDBManager.getInstance(PersonalInfoActivity.this).setGender(sex);
						Toast.makeText(PersonalInfoActivity.this, R.string.revise_success,
								Toast.LENGTH_SHORT).show();
						dismissPopups();
					}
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
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("userId", String.valueOf(MXRDBManager.getInstance(PersonalInfoActivity.this).getLoginUserID()));
				params.put("sex", sex);
				return encodeParams(params);
			}
		};
		RequestQueueManager.getInstance().add(request);
	}

	/**
	 * Applies a confirmed value to the row chosen by pendingField and logs a matching analytics
	 * action. A pendingField of 0 or any unlisted value changes nothing.
	 */
	public void updateFieldText(String title) {
		DataStatistics analytics = DataStatistics.getInstance(this);
		switch (pendingField) {
		case 1:
			analytics.addUmengAction("onNicknameChanged");
			nicknameText.setText(title);
			// Own accounts keep the masked account in the header, so only non-own accounts show
			// the new nickname there.
			if (accountSource != 0) {
				currentNickNameText.setText(title);
			}
			break;
		case 2:
			analytics.addUmengAction("onGenderChanged");
			genderText.setText(title);
			break;
		case 3:
			analytics.addUmengAction("onAgeChanged");
			age = title;
			// Age "15+" displays as 15, the year suffix, then "+". Other ages display as the value
			// followed by the suffix, the same rule as showUser.
			if ("15+".equals(title)) {
				ageText.setText("15"+getString(R.string.year)+"+");
			} else {
				ageText.setText(age + getString(R.string.year));
			}
			break;
		case 4:
			analytics.addUmengAction("onPhoneBound");
			phoneText.setText(title);
			// Once a phone is bound the row is locked, matching how showUser displays a bound
			// phone.
			phoneLayout.setClickable(false);
			rightArrow.setVisibility(View.INVISIBLE);
			noBindIcon.setVisibility(View.GONE);
			break;
		case 5:
			analytics.addUmengAction("onGradeChanged");
			gradeText.setText(title);
			break;
		}
	}

	/**
	 * 获取年级table
	 */
	public void loadGrades() {
		if (ConnectServerFacade.getInstance().checkNetwork(this) == null) {
			showToast(getString(R.string.network_error));
		} else {
			JsonRequest request = new JsonRequest(Request.Method.GET, URLS.GET_GRADE,
					null, new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject jsonObject) {
							if (isAlive) {
								if (!ResponseChecker.hasError(jsonObject, PersonalInfoActivity.this)) {
									String gradeinfo = jsonObject.optString("Body");
									String json = ResponseDecoder.decode(gradeinfo);
									gradeList = new ArrayList<Grade>();
									JSONArray jsonArray;
									try {
										jsonArray = new JSONArray(json);
										for (int i = 0; i < jsonArray.length(); i++) {
											JSONObject jsonobject = jsonArray.getJSONObject(i);
											Grade grade = new Grade();
											int gradeID = jsonobject.optInt("gradeID");
											String gradeName = jsonobject.optString("gradeName");
											grade.setGradeID(gradeID);
											grade.setGradeName(gradeName);
											gradeList.add(grade);
										}
										listAdapter = new GradeAdapter(PersonalInfoActivity.this, gradeList, getViewText(gradeText));
										gradeListView.setAdapter(listAdapter);
										selectedIndex = gradeList.indexOf(new Grade(1, getViewText(gradeText)));
										if (selectedIndex > 0) {
											selectGradeItem(selectedIndex - 1);
										}
										// Chained here because fetchGradeInfo needs the freshly
										// parsed table to turn the user's grade id into a name.
										fetchGradeInfo(gradeList);
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							}
						}

					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							MXRDebug.print("error");
						}
					});
			RequestQueueManager.getInstance().add(request);
		}
	}

	public void showToast(String result) {
		if (!TextUtils.isEmpty(result)) {
			// The returned dialog is kept so dismissDialog can close it in onDestroy; empty text
			// shows nothing.
			progressDialog = MethodUtil.getInstance().showToast(PersonalInfoActivity.this, result);
		}
	}

	@Override
	public void complete(String path, boolean isSuccess) {
		if (isSuccess) {
			changeAvatarIcon(MXRConstant.AVATAR_IMAGE_URL + path);
			MXRDBManager.getInstance(this).updateUserImagePath(MXRConstant.AVATAR_IMAGE_URL + path);
		}
	}
	
	@Override
	public void progress(String path, double percent) {
	}

	/**
	 * The age parameter is the label without the year suffix. On success it is stored and shown,
	 * the popup closes, a "refresh_banner" broadcast goes out, the ".file_advert" file is removed
	 * and "adv_click" is reset to false. A server error shows its message instead.
	 */
	public void saveAge(final String age) {
		if (ConnectServerFacade.getInstance().checkNetwork(this) == null) {
			Toast.makeText(this, R.string.network_error, Toast.LENGTH_SHORT).show();
		} else {
			JsonRequest request = new JsonRequest(Request.Method.POST, URLS.SAVE_AGE, null, new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject jsonObject) {
					if (isAlive) {
						if (!ResponseChecker.hasError(jsonObject, PersonalInfoActivity.this)) {
							MXRDBManager.getInstance(PersonalInfoActivity.this).updateUserAge(age);
							updateFieldText(age);
							Toast.makeText(PersonalInfoActivity.this, R.string.revise_success, Toast.LENGTH_SHORT).show();
							dismissPopups();
							Intent intent = new Intent();
							intent.setAction("refresh_banner");
							sendBroadcast(intent);
							FileKit.remove(PersonalInfoActivity.this, ".file_advert");
							PreferenceUtil.putBoolean(PersonalInfoActivity.this, "adv_click", false);
						} else {
							ResponseHeader responseHeader = ResponseChecker
									.getHeader(jsonObject);
							MethodUtil.getInstance().showToast(PersonalInfoActivity.this, responseHeader.getErrMsg());
						}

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
					HashMap<String, Object> params = new HashMap<String, Object>();
					String ageRequest = age;
					// "15+" is sent as "16"; any other age is sent as given, so "7" stays "7".
					if (ageRequest.equals("15+")) {
						params.put("age", "16");
					} else {
						params.put("age", ageRequest);
					}
					return encodeParams(params);
				}
			};
			RequestQueueManager.getInstance().add(request);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK results are handled; cancelled results only reach the superclass call.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case requestCamera:
				DataStatistics.getInstance(this).changeUserHeadImage();
				photoPath = photoFile.getAbsolutePath();
				// The camera saved the full photo to photoFile, and cropping is tried on that file
				// first. If no crop activity exists, a thumbnail bitmap in the "data" extra is
				// shown while the full file path is uploaded.
				boolean handledCrop = cropImage(this, Uri.fromFile(photoFile));
				if (!handledCrop && data != null) {
					Bitmap bitmap = data.getParcelableExtra("data");
					if (bitmap != null) {
						avatarImage.setImageBitmap(bitmap);
						uploadAvatar(photoPath);
					}
				}
				break;
			case requestGallery:
				DataStatistics.getInstance(this).changeUserHeadImage();
				if (data != null) {
					List<String> path = data.getStringArrayListExtra("select_result");
					if (path == null || path.size() == 0) {
						Toast.makeText(this, getString(R.string.resource_path_not_found), Toast.LENGTH_SHORT).show();
						return;
					} else {
						photoPath = path.get(0);	// 获取图片路径
						// Without a crop activity, only existing files ending in jpg or png are
						// used. The bitmap comes from ARUtil.createChangedImage and is rotated
						// when the file reports 90, 180 or 270 degrees; other values leave it as
						// is.
						boolean handledGalleryCrop = cropImage(this, Uri.fromFile(new File(photoPath)));
						if (!handledGalleryCrop && !TextUtils.isEmpty(photoPath) && (photoPath.endsWith("jpg") || photoPath.endsWith("png"))) {
							File file = new File(photoPath);
							if (file.exists()) {
								Bitmap bitmap = null;
								bitmap = ARUtil.getInstance().createChangedImage(photoPath);
								if (bitmap != null) {
									// 按图片旋转角度纠正方向
									int n = ARUtil.getInstance().getImageOrientation(photoPath);
									switch (n) {
										case 90:
											bitmap = ARUtil.getInstance().rotate(bitmap, n);
											break;
										case 180:
											bitmap = ARUtil.getInstance().rotate(bitmap, n);
											break;
										case 270:
											bitmap = ARUtil.getInstance().rotate(bitmap, n);
											break;
									}
								}
								avatarImage.setImageBitmap(bitmap);
								uploadAvatar(photoPath);
							}
						}
					}
				}
				break;
			case 3: // 裁剪图片返回
				// The upload path is the crop output file. The preview uses the returned "data"
				// bitmap when present, otherwise the decoded output file. A decode failure is
				// swallowed and nothing is uploaded.
				photoPath = new File(photoUri.getPath()).getPath();
				if (data != null) {
					Bitmap bitmap = data.getParcelableExtra("data");
					if (bitmap != null) {
						avatarImage.setImageBitmap(bitmap);
						uploadAvatar(photoPath);
					} else {
						Bitmap originalBitmap = null;
						try {
							originalBitmap = BitmapFactory.decodeStream( getContentResolver().openInputStream(photoUri));
						} catch (Exception e) {
						}
						if (originalBitmap != null) {
							avatarImage.setImageBitmap(originalBitmap); 
							uploadAvatar(photoPath);
						}
					}
				}
				break;
			case requestLabels:
				// The label editor returns the full chosen list under "list". Its count is shown
				// at once and its attention ids are posted in list order.
				List<ChildLabel> currentLabelList = (List<ChildLabel>) data
						.getSerializableExtra("list");
				showLabelCount(currentLabelList);
				Integer[] mIntegers = new Integer[currentLabelList.size()];
				for (int i = 0; i < currentLabelList.size(); i++) {

					mIntegers[i] = currentLabelList.get(i).getAttentionId();
				}
				saveLabels(mIntegers);
				break;

			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// Closes any open popup before finishing and reports RESULT_OK to the caller.
		setResult(RESULT_OK);
		dismissPopups();
		finish();
	}

	@Override
	public void onClick(View v) {
		// Debounces taps: after an accepted tap at 1000 ms, a tap at 1500 ms is ignored and does
		// not move lastClickTime, and one at 1800 ms is accepted.
		if (System.currentTimeMillis() - lastClickTime >= 800) {
			lastClickTime = System.currentTimeMillis();
			if (v != null) {
				switch (v.getId()) {
				case R.id.ll_img:
					showAvatarDialog("AvatarType", "");
					break;
				case R.id.ll_edit_nickname:
					pendingField = 1;
					showNicknameDialog(nicknameText.getText().toString());
					break;
				case R.id.ll_edit_gender:
					pendingField = 2;
					// The stored gender field is refreshed from the database before the gender
					// popup opens.
					if (MXRDBManager.getInstance(this).getGender() == 0) {
						gender = MXRConstant.GENDER_TYPE_ENUM.FEMALE;
					} else {
						gender = MXRConstant.GENDER_TYPE_ENUM.MALE;
					}
					showPopup("GenderType", popupContent, listViewContainer, 
							getViewText(genderText));
					break;
				case R.id.ll_edit_age:
					pendingField = 3;
					showPopup("AgeType", popupContent, listViewContainer, 
							age);
					break;
				case R.id.ll_edit_grade:
					pendingField = 5;
					currentGrade = MXRDBManager.getInstance(this).getGrade();
					showPopup("GradeType",popupContent, listViewContainer, 
							getViewText(gradeText));
					break;
				case R.id.ll_edit_attention:
					DataStatistics.getInstance(this).addUmengAction("onLabelsClicked");
					openLabelEditor();
					break;
				case R.id.tv_complete:
					// currentType is only set by showPopup, and confirm is unclickable until a
					// popup or list pick enables it.
					if (currentType.equals("AgeType")) {
						// Strips the character 岁 from the picked label, for example 15岁+ becomes
						// 15+, which saveAge then sends as 16.
						String ageRequest = selectedValue.replace("岁", ""); 
						saveAge(ageRequest);
					} else if (currentType.equals("GradeType")) {
						if (gradeList != null) {
							// Looks up the id of the picked grade name; with no match, selectedId
							// keeps the value from the last list tap.
							for (Grade grade : gradeList) {
								if (selectedValue.equals(grade.getGradeName())) {
									selectedId = grade.getGradeID();
								}
							}
						}
						changeGrade(selectedId, selectedValue);
					} else if (currentType.equals("GenderType")) {
						// Only a pick equal to the woman label sends 0; every other value sends 1.
						if (getResources().getString(R.string.woman).equals(selectedValue)) {
							updateSex(0);
						} else {
							updateSex(1);
						}
					}
					break;
				case R.id.ll_my_level:
					DataStatistics.getInstance(this).addUmengAction("onLevelClicked");
					showLevelDialog();
					break;
				case R.id.iv_screen_background:
					dismissPopups();
					break;
				case R.id.tv_dismiss:
					dismissPopups();
					break;
				case R.id.btn_cancel:
					dismissPopups();
					break;
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_info_layout);
		// A missing extra gives 0. Values below 5 are raised by one and 5 or more are kept, so 0
		// becomes 1, 4 becomes 5 and 7 stays 7.
		currentLevel = getIntent().getIntExtra("currentLevel", 0);
		if(currentLevel < 5){  
			currentLevel++;
		}
		
		// initViews must come first: it sets up the views, and initUploader registers the listener
		// before any avatar can be picked.
		initViews();
		initUploader();
	}

	@Override
	protected void onDestroy() {
		// Unregistering stops upload callbacks from reaching this activity once it is destroyed.
		uploader.unregisterListener(this);
		super.onDestroy();
		dismissDialog();
	}
	
	@Override
	public void onItemClick(AdapterView<?> adapter, View target, int position,
			long id) {
		// Reads the tapped row from whichever list currentType says the adapter holds. The adapter
		// is told the new name so it redraws the highlight, and confirm is enabled for any
		// non-empty name.
		switch (adapter.getId()) {
		case R.id.lv_grade:
			if (currentType.equals("GradeType")) {
				selectedId = gradeList.get(position).getGradeID();
				selectedValue = gradeList.get(position).getGradeName();
			} else if (currentType.equals("AgeType")) {
				selectedId = ageList.get(position).getGradeID();
				selectedValue = ageList.get(position).getGradeName();
			} else if (currentType.equals("GenderType")) {
				selectedId = genderList.get(position).getGradeID();
				selectedValue = genderList.get(position).getGradeName();
			}
			listAdapter.setSelectedName(selectedValue);
			listAdapter.notifyDataSetChanged();
			if (!TextUtils.isEmpty(selectedValue)) {
				setConfirmEnabled(true);
			}
			break;
		}
	}

	@Override
	public void onPanelClosed(int featureId, Menu menu) {

		super.onPanelClosed(featureId, menu);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Ends the analytics page session started in onResume.
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
