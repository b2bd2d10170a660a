/*
 * Loads one letter by its guid from a SOAP web service and shows it with its reply, its follow-up
 * questions and its attachments, then lets the user rate the reply. onCreate reads the guid and
 * status extras and binds the views. ServerLoadData then calls AppGetLetterInfoByWeb, and
 * ShowServerData parses the XML answer into itemData, twoQuestionData and listDataAccessory before
 * it builds the follow-up rows and the attachment list. A letter that is not public stays hidden
 * unless the stored user_guid equals its AdGuid; otherwise AccessDialog asks for a seek code,
 * which GetSeekCode checks. Rating runs GetDegreeDataByQueGuid, then MyRatingScroe, then
 * GetQueGuidBySeekCode, then PutScore, and these share the seam flag and rating_score.
 */
package com.fenlerix.android.zhengwumoblie;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Xml;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenlerix.android.adapter.AccessoryAdapter;
import com.fenlerix.android.appframework.network.WebServiceHelper;
import com.fenlerix.android.appframework.utils.ProgressDialogUtils;
import com.fenlerix.android.utils.DensityUtil;
import com.fenlerix.android.utils.SpUtils;
import com.fenlerix.android.utils.SysExitUtil;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.ksoap2.serialization.SoapObject;
import org.xmlpull.v1.XmlPullParser;

import fenlerix.mobile.governmentwebsite.jiaozhou.R;

/**
 * The activity is its own click listener for the back, home, comment, follow-up and submit-score
 * views; the dialog buttons and the attachment list use their own listeners.
 */
public class EmailMessageActivity extends Activity implements View.OnClickListener {

	private LinearLayout linback, linaccessory;
	private Button but_home, but_putRatingScroe;
	private TextView text_title, text_letterfrom, text_fromdate, text_content,
			text_dutyperson, text_respdate, text_respcontent;
	/**
	 * letter_Guid is compared with the guids the server returns for seek codes, and status decides
	 * whether ShowServerData shows the letter body at once.
	 */
	private String letter_Guid, status;
	/**
	 * Created fresh at each "elements" start tag and filled from its "element" children; it stays
	 * null until a letter result has been parsed, and the click and rating code that reads it
	 * relies on that.
	 */
	private HashMap<String, Object> itemData = null;
	/**
	 * ShowServerData appends one map per non-empty "nextcontent" block and one per non-empty
	 * "attachment" block; nothing in this class clears them.
	 */
	private List<HashMap<String, Object>> twoQuestionData = null,
			listDataAccessory;
	private LinearLayout lin_mian, lin_oncomment, lin_twoquestion, lin_comment,
			linPutQuestion;
	/**
	 * Created only when at least one attachment was parsed; the item click listener reads entries
	 * back through it.
	 */
	private AccessoryAdapter accessoryAdapter;

	// 附件
	private ListView listViewAccessory;
	// 评价
	private RatingBar ratingbar;
	/**
	 * These views, with edit_seekcode, hold the seek-code prompt and hints; they are hidden for
	 * the letter's submitter and when a score already exists.
	 */
	private TextView text_rating, text_seekcode, text_tips, text_satisfaction;
	/**
	 * rating_score holds the whole-number part of the current rating as text, for example "4".
	 * getQueGuidBySeekCode is reused to hold the raw result of three different service calls.
	 */
	private String rating_score, getQueGuidBySeekCode;
	private EditText edit_seekcode;
	// 当前用户是否为信件提交人（无需输入验证码即可评价）
	private boolean seam;
	/**
	 * Scrolled to the bottom after the comment section is shown, so the rating controls come into
	 * view.
	 */
	private ScrollView scrollview;

	/**
	 * The seek-code dialog for letters that are not public; GetSeekCode dismisses it once a code
	 * matches this letter.
	 */
	private Dialog dialog_accesscode;
	private EditText edit_accesscode;

	/**
	 * Handles message code 1: it closes the progress dialog if one is showing and toasts the
	 * String in msg.obj. The service callbacks report their outcomes this way, and the same
	 * handler runs the delayed scroll tasks.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (ProgressDialogUtils.isShow()) {
					ProgressDialogUtils.dismissProgressDialog();
				}
				Toast.makeText(EmailMessageActivity.this, (String) msg.obj,
						Toast.LENGTH_SHORT).show();

				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * The guid and status extras must be read before ServerLoadData runs, because its request and
	 * its result handling use them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.emailmessage);
		Intent intent = getIntent();
		// 获取信件guid
		letter_Guid = intent.getStringExtra("letterguid");
		status = intent.getStringExtra("status");
		SysExitUtil.AddActivity(this);
		// 默认当前用户不是信件提交人
		seam = false;
		// 初始化评分定义默认5分
		rating_score = "5";
		lin_mian = (LinearLayout) findViewById(R.id.lin_emian);
		// The lists are created before any loading so ShowServerData can append to them straight
		// away.
		twoQuestionData = new ArrayList<HashMap<String, Object>>();
		listDataAccessory = new ArrayList<HashMap<String, Object>>();
		// Views must be bound before ServerLoadData, because its callback writes straight into
		// them.
		InitView();
		// Starts the letter request with a progress dialog; the other flags are passed through to
		// ShowServerData.
		ServerLoadData(true, true, false, true, true);

	}

	/**
	 * Looks up every view from the emailmessage layout and attaches click listeners to the back,
	 * home, comment, follow-up and submit-score controls.
	 */
	private void InitView() {
		// 后退按钮
		linback = (LinearLayout) findViewById(R.id.linback);
		linback.setOnClickListener(this);
		// 信件标题
		text_title = (TextView) findViewById(R.id.letter_title);
		// 信件来自
		text_letterfrom = (TextView) findViewById(R.id.letterfrom);
		// 信件来自时间
		text_fromdate = (TextView) findViewById(R.id.fromdate);
		// 信件内容
		text_content = (TextView) findViewById(R.id.content);
		but_home = (Button) findViewById(R.id.bar_home);
		but_home.setOnClickListener(this);
		// 负责人
		text_dutyperson = (TextView) findViewById(R.id.dutyperson);
		// 答复时间
		text_respdate = (TextView) findViewById(R.id.respdate);
		// 答复内容
		text_respcontent = (TextView) findViewById(R.id.respcontent);
		// 评论留言
		lin_oncomment = (LinearLayout) findViewById(R.id.lin_oncomment);
		lin_oncomment.setOnClickListener(this);
		// 继续提问
		lin_twoquestion = (LinearLayout) findViewById(R.id.twoquestion);
		lin_twoquestion.setOnClickListener(this);
		// 评论
		lin_comment = (LinearLayout) findViewById(R.id.lin_comment);

		// 评论评分
		ratingbar = (RatingBar) findViewById(R.id.ratingBar);
		// The listener keeps rating_score and the rating label in step with the bar.
		ratingbar.setOnRatingBarChangeListener(new RatingBarChangeListener());
		text_rating = (TextView) findViewById(R.id.text_rating);
		// 评论提交按钮
		but_putRatingScroe = (Button) findViewById(R.id.putscroe);
		but_putRatingScroe.setOnClickListener(this);
		// 查询验证码
		edit_seekcode = (EditText) findViewById(R.id.seekcode);
		// 验证码文字提示
		text_seekcode = (TextView) findViewById(R.id.text_seekcode);
		// 提示文字
		text_tips = (TextView) findViewById(R.id.tips);
		text_satisfaction = (TextView) findViewById(R.id.text_satisfaction);
		// 滚动条
		scrollview = (ScrollView) findViewById(R.id.scrollview);
		// 循环显示追问内容
		linPutQuestion = (LinearLayout) findViewById(R.id.linputquestion);
		listViewAccessory = (ListView) findViewById(R.id.accessory);
		linaccessory = (LinearLayout) findViewById(R.id.linaccessory);

	}

	/**
	 * 显示评分区域，信件提交人无需输入验证码
	 */
	private void MyRatingScroe() {
		// Takes the seek-code path when no user guid is stored, when it differs from the letter's
		// AdGuid, or when AdGuid is empty. Example: stored guid "abc" with AdGuid "abc" goes to
		// the else branch, which sets seam so that later submission skips the code check.
		if (SpUtils.getString(this, "user_guid", "").equals("")
				|| SpUtils.getString(this, "user_guid", "") == null
				|| !SpUtils.getString(this, "user_guid", "").equals(itemData.get("AdGuid"))
				|| itemData.get("AdGuid").equals("")
				|| itemData.get("AdGuid") == null) {
			// 当前用户不是信件提交人，需要输入验证码才能评分
			lin_comment.setVisibility(View.VISIBLE);
			// The scroll is posted 100 ms later so it runs after the newly visible comment section
			// has been laid out; scrolling at once could stop short of the new content.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					scrollview.fullScroll(ScrollView.FOCUS_DOWN);
				}
			}, 100);
		} else {
			// 当前用户是信件提交人,不需要输入验证码
			seam = true;
			// The submitter rates without a seek code, so the code field and its hints are hidden
			// and only the rating bar and submit button stay visible.
			text_seekcode.setVisibility(View.GONE);
			edit_seekcode.setVisibility(View.GONE);
			text_tips.setVisibility(View.GONE);
			text_satisfaction.setVisibility(View.GONE);
			lin_comment.setVisibility(View.VISIBLE);
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					scrollview.fullScroll(ScrollView.FOCUS_DOWN);
				}
			}, 100);
		}
	}

	/**
	 * 查询评分
	 */
	private void GetDegreeDataByQueGuid() {
		// Asks the service whether this letter already has a score. If it does, the score is shown
		// read-only; if not, MyRatingScroe opens rating entry.
		HashMap<String, String> properties = new HashMap<String, String>();
		properties.put("queGuid", letter_Guid);
		WebServiceHelper.callWebService("http://govmail.example/WebService/ZFXXWebService.asmx", "GetDegreeDataByQueGuid",
				properties, new WebServiceHelper.WebServiceCallBack() {
					@Override
					public void callBack(SoapObject result) {
						if (result != null) {
							getQueGuidBySeekCode = result.getProperty(
									"GetDegreeDataByQueGuidResult").toString();

							// A result that is exactly "anytype" leaves the screen unchanged, so
							// the comment section is not opened.
							if (!getQueGuidBySeekCode.equals("anytype")) {
								// vale stays empty when no element with id satisfactionDegree is
								// found or parsing throws, and both of those cases lead to
								// MyRatingScroe.
								String vale = "";
								try {
									InputStream InputStreamXml = new ByteArrayInputStream(
											getQueGuidBySeekCode
													.getBytes("UTF-8"));
									XmlPullParser pullParser = Xml
											.newPullParser();
									pullParser.setInput(InputStreamXml, "UTF-8");
									int event = pullParser.getEventType();
									while (event != XmlPullParser.END_DOCUMENT) {
										switch (event) {
										case XmlPullParser.START_TAG:
											// 查询标签
											if ("element".equals(pullParser
													.getName())) {
												// Each "element" tag is expected to carry an id
												// attribute; if it lacks one, the call throws, and
												// the catch below ends the parse.
												if (pullParser
														.getAttributeValue(null,
																"id")
														.equals("satisfactionDegree")) {
													// nextText returns the element's text and moves the
													// parser to its end tag, so the loop goes on with
													// the next sibling.
													vale = pullParser
															.nextText();
												}
											}
											break;
										case XmlPullParser.END_TAG:
											break;
										default:
											break;
										}

										event = pullParser.next();
									}

								} catch (Exception e) {
									e.printStackTrace();
								}

								// 评分值
								if (vale.equals("")) {
									MyRatingScroe();
								} else {
									text_rating.setText("评价数值: " + vale + "分");
									// Indicator mode makes the bar display-only, so an existing
									// score cannot be changed, and the submit button is hidden as
									// well.
									ratingbar.setIsIndicator(true);
									// vale must be a whole-number string; for example "4" shows
									// four stars. This conversion sits outside the try, so a value
									// that is not a number would throw here.
									ratingbar.setRating(Integer.valueOf(vale));
									lin_comment.setVisibility(View.VISIBLE);
									text_seekcode.setVisibility(View.GONE);
									edit_seekcode.setVisibility(View.GONE);
									text_tips.setVisibility(View.GONE);
									text_satisfaction.setVisibility(View.GONE);
									but_putRatingScroe.setVisibility(View.GONE);
									handler.postDelayed(new Runnable() {
										@Override
										public void run() {
											scrollview
													.fullScroll(ScrollView.FOCUS_DOWN);
										}
									}, 100);
								}

							}

						} else {

							// A null SOAP result is treated like "no score yet" and opens rating
							// entry.
							MyRatingScroe();
						}

					}
				});
	}

	/**
	 * Dispatches by view id. The follow-up and comment branches read itemData or start requests,
	 * so they assume the letter has been loaded.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.linback:
			// Removes this activity from SysExitUtil's list before finishing; onDestroy makes the
			// same call.
			SysExitUtil.RemoveActivity(this);
			finish();
			break;
		case R.id.bar_home:
			SysExitUtil.FinishActivity();
			break;
		case R.id.lin_oncomment:
			// 评论留言
			GetDegreeDataByQueGuid();
			break;
		case R.id.twoquestion:
			// 只有可以继续提问时才打开继续提问界面
			if (itemData.get("isCanGoon").toString().equals("1")) {
				// 当前用户不是信件提交人
				if (SpUtils.getString(this, "user_guid", "").equals("")
						|| SpUtils.getString(this, "user_guid", "") == null
						|| !SpUtils.getString(this, "user_guid", "").equals(itemData.get("AdGuid")
								.toString())) {
					// Both branches start TwoQuestionActivity with the same extras; only LIN
					// differs, being true when the stored user guid equals the letter's AdGuid.
					// isCanGoon must be exactly "1" to get here.
					Intent intent = new Intent(EmailMessageActivity.this,
							TwoQuestionActivity.class);
					intent.putExtra("LIN", false);
					intent.putExtra("DutyPerson", itemData.get("DutyPerson")
							.toString());
					intent.putExtra("FileFrom", itemData.get("FileFrom")
							.toString());
					intent.putExtra("Title", itemData.get("Title").toString());
					intent.putExtra("LetterGuid", this.letter_Guid);
					startActivity(intent);
				} else {
					// 当前用户是信件提交人
					Intent intent = new Intent(EmailMessageActivity.this,
							TwoQuestionActivity.class);
					intent.putExtra("LIN", true);
					intent.putExtra("DutyPerson", itemData.get("DutyPerson")
							.toString());
					intent.putExtra("FileFrom", itemData.get("FileFrom")
							.toString());
					intent.putExtra("Title", itemData.get("Title").toString());
					intent.putExtra("LetterGuid", this.letter_Guid);
					startActivity(intent);
				}
			} else {
				// Shown when isCanGoon is anything other than "1"; the message says the previous
				// question has not been answered yet.
				Toast.makeText(EmailMessageActivity.this, "对不起，您上次的提问内容还未答复，不能继续提问.",
						Toast.LENGTH_SHORT).show();

			}
			break;
		case R.id.putscroe:
			// Submission goes through the seek-code check first, and `true` asks it to show a
			// progress dialog.
			GetQueGuidBySeekCode(true);
			break;
		}
	}

	/**
	 * 查询查询码
	 */
	private void GetQueGuidBySeekCode(final boolean is) {
		// Non-submitters must type a seek code. The service maps it to a letter guid, and PutScore
		// runs only when that guid equals letter_Guid. An empty field only toasts a prompt, and no
		// request is sent.
		if (!seam) {
			if (edit_seekcode.getText().toString().equals("")) {
				Message msg = new Message();
				msg.what = 1;
				msg.obj = "请输入验证码";
				handler.sendMessage(msg);
			} else {
				if (is) {
					ProgressDialogUtils.showProgressDialog(this,
							"正在提交评论...");
				}
				HashMap<String, String> properties = new HashMap<String, String>();
				properties.put("seekCode", edit_seekcode.getText().toString());
				WebServiceHelper.callWebService("http://govmail.example/WebService/ZFXXWebService.asmx",
						"GetQueGuidBySeekCode", properties,
						new WebServiceHelper.WebServiceCallBack() {
							@Override
							public void callBack(SoapObject result) {
								if (result != null) {
									getQueGuidBySeekCode = result.getProperty(
											"GetQueGuidBySeekCodeResult")
											.toString();
									// "false" means the code is unknown. A different guid means
									// the code belongs to another letter; for example, a code that
									// maps to "g2" while viewing "g1" gets the "verification code
									// wrong" toast.
									if (getQueGuidBySeekCode.equals("false")) {
										Message msg = new Message();
										msg.what = 1;
										msg.obj = "验证码不正确";
										handler.sendMessage(msg);
									} else {
										// 返回信件的guid和从服务器返回的guid进行对比
										if (getQueGuidBySeekCode
												.equals(letter_Guid)) {
											// The dialog is closed before PutScore because
											// PutScore opens its own dialog only when seam is
											// true, so for a non-submitter none is shown while the
											// score is saved.
											if (ProgressDialogUtils.isShow())
												ProgressDialogUtils
														.dismissProgressDialog();
											PutScore(true);
										} else {
											Message msg = new Message();
											msg.what = 1;
											msg.obj = "验证码错误";
											handler.sendMessage(msg);
											// On a mismatch the dialog is closed twice, once by
											// the handler and once here; the isShow check in the
											// handler keeps the first close from acting on a
											// dialog that is already gone.
											ProgressDialogUtils
													.dismissProgressDialog();
										}
									}

								} else {

									// A null result means the call itself failed; the toast says
									// submission failed and the dialog is closed.
									Toast.makeText(EmailMessageActivity.this,
											"提交失败！", Toast.LENGTH_SHORT).show();
									ProgressDialogUtils.dismissProgressDialog();
								}
							}
						});
			}
		} else {
			// 如果是信件发信人，则不需要查询查询码
			PutScore(true);
		}
	}

	/**
	 * 提交评论
	 */
	private void PutScore(final boolean is) {
		// A score of "0" is rejected before anything is sent. Because the listener keeps only the
		// integer part, a 0.5 rating also becomes "0" and is rejected.
		if (this.rating_score.equals("0")) {
			Message msg = new Message();
			msg.what = 1;
			msg.obj = "评论不能为0分";
			handler.sendMessage(msg);
		} else {
			// Builds the infoXml payload by string concatenation: one element holding queGuid,
			// satisfactionDegree and seekCode attributes. The seek code passes through
			// TextUtils.htmlEncode so characters such as < or & keep the XML well formed. For the
			// submitter the code field is hidden, so its current text is sent.
			String xml = "<?xml version=\"1.0\" encoding=\"utf-8\" ?>";
			xml = xml + "<root><element des=\"信件信息\">";
			// 问题唯一标示Guid
			xml = xml
					+ "<attribute id=\"queGuid\" des=\"问题唯一标示\">"
					+ this.letter_Guid + "</attribute>";
			xml = xml + "<attribute id=\"satisfactionDegree\" des=\"评分\">"
					+ this.rating_score + "</attribute>";
			// 查询码
			xml = xml + "<attribute id=\"seekCode\" des=\"查询码\">"
					+ TextUtils.htmlEncode(edit_seekcode.getText().toString()) + "</attribute>";
			xml = xml + "</element></root>";
			// Only the submitter path needs a dialog here; the non-submitter path has already
			// closed its own before calling this method.
			if (seam) {
				ProgressDialogUtils.showProgressDialog(this, "正在提交评论...");
			}
			HashMap<String, String> properties = new HashMap<String, String>();
			properties.put("infoXml", xml);
			WebServiceHelper.callWebService("http://govmail.example/WebService/ZFXXWebService.asmx", "SaveDegreeData",
					properties, new WebServiceHelper.WebServiceCallBack() {
						@Override
						public void callBack(SoapObject result) {
							if (result != null) {
								String Result = result.getProperty(
										"SaveDegreeDataResult").toString();
								// The dialog is closed before the result is judged, so either
								// toast appears without a spinner behind it.
								ProgressDialogUtils.dismissProgressDialog();
								// Only the exact string "true" counts as success; any other value
								// shows the failure toast.
								if (Result.equals("true")) {

									Message msg = new Message();
									msg.what = 1;
									msg.obj = "评论成功";
									handler.sendMessage(msg);

								} else {
									Message msg = new Message();
									msg.what = 1;
									msg.obj = "评论失败";
									handler.sendMessage(msg);
								}

							} else {

								Toast.makeText(EmailMessageActivity.this,
										"提交失败！", Toast.LENGTH_SHORT).show();
								ProgressDialogUtils.dismissProgressDialog();
							}
						}
					});
		}
	}

	/**
	 * 从服务器获取信件详情
	 * 
	 * @param showLoading
	 *            是否显示进度条
	 */
	private void ServerLoadData(boolean clearLocal, boolean showLoading,
			boolean notifyChange, boolean setAdapter, boolean refresh) {

		// The arguments are copied into final locals so the anonymous callback can capture them.
		if (showLoading) {
			ProgressDialogUtils.showProgressDialog(this, "正在获取数据...");
		}
		final boolean fClearLocal = clearLocal;
		final boolean fRefresh = refresh;
		final boolean showLoad = showLoading;
		final boolean notify = notifyChange;
		final boolean setAda = setAdapter;
		HashMap<String, String> properties = new HashMap<String, String>();
		properties.put("letterGuid", this.letter_Guid);
		// adGuid is the stored user guid, or an empty string when none is saved.
		properties.put("adGuid", SpUtils.getString(this, "user_guid", ""));
		WebServiceHelper.callWebService("http://govmail.example/WebService/ZFXXWebService.asmx",
				"AppGetLetterInfoByWeb", properties, new WebServiceHelper.WebServiceCallBack() {
					@Override
					public void callBack(SoapObject result) {
						if (result != null) {
							String Result = result.getProperty(
									"AppGetLetterInfoByWebResult").toString();
							// "anytype{}" is treated as an empty answer, so nothing is shown,
							// though the progress dialog is still closed below.
							if (!Result.equals("anytype{}")) {

								// 显示数据
								ShowServerData(Result, fClearLocal, setAda,
										notify, fRefresh);

							}
						} else {

							Toast.makeText(EmailMessageActivity.this,
									"获取数据失败！", Toast.LENGTH_SHORT).show();
						}
						// The dialog is closed after either outcome, but only if this call opened
						// it.
						if (showLoad)
							ProgressDialogUtils.dismissProgressDialog();
					}
				});
	}

	/**
	 * @param result
	 *            显示数据
	 */
	private void ShowServerData(String result, boolean clearLocal,
			boolean setAda, boolean notify, boolean fRefresh) {
		// 解析xml数据
		try {
			// Walks the XML once with a pull parser. Letter fields go into itemData and straight
			// into their TextViews, while follow-ups and attachments are collected in maps that
			// are added to the lists at their closing tags. After the loop it decides visibility
			// and builds the follow-up and attachment views. Any exception stops everything after
			// the point of failure.
			InputStream InputStreamXml = new ByteArrayInputStream(
					result.getBytes("UTF-8"));
			XmlPullParser pullParser = Xml.newPullParser();
			pullParser.setInput(InputStreamXml, "UTF-8");
			int event = pullParser.getEventType();
			// QTwo and accessory are the follow-up and attachment being filled; each matching
			// start tag replaces the map, and the matching end tag adds it to its list.
			HashMap<String, Object> QTwo = null, accessory = null;
			while (event != XmlPullParser.END_DOCUMENT) {
				switch (event) {
				case XmlPullParser.START_TAG:
					if ("elements".equals(pullParser.getName())) {
						itemData = new HashMap<String, Object>();
					} else if ("nextcontent".equals(pullParser.getName())) {
						QTwo = new HashMap<String, Object>();
					} else if ("attachment".equals(pullParser.getName())) {
						accessory = new HashMap<String, Object>();
					}
					// 查询标签
					if ("element".equals(pullParser.getName())) {
						if (pullParser.getAttributeValue(null, "id").equals(
								"Title")) {
							itemData.put("Title", pullParser.nextText());
							text_title.setText(itemData.get("Title").toString());
						} else if (pullParser.getAttributeValue(null, "id")
								.equals("FileFrom")) {
							itemData.put("FileFrom", pullParser.nextText());
							text_letterfrom.setText(itemData.get("FileFrom")
									.toString());
						} else if (pullParser.getAttributeValue(null, "id")
								.equals("SeekCode")) {
							itemData.put("SeekCode", pullParser.nextText());

						} else if (pullParser.getAttributeValue(null, "id")
								.equals("IsSecret")) {
							itemData.put("IsSecret", pullParser.nextText());

						} else if (pullParser.getAttributeValue(null, "id")
								.equals("AdGuid")) {
							itemData.put("AdGuid", pullParser.nextText());
						} else if (pullParser.getAttributeValue(null, "id")
								.equals("ReceiveDate")) {
							itemData.put("enReceiveDatedtime",
									pullParser.nextText());
							text_fromdate.setText(itemData.get(
									"enReceiveDatedtime").toString());
						} else if (pullParser.getAttributeValue(null, "id")
								.equals("Content")) {
							itemData.put("Content", pullParser.nextText());
							text_content.setText(itemData.get("Content")
									.toString());
						} else if (pullParser.getAttributeValue(null, "id")
								.equals("DutyPerson")) {
							itemData.put("DutyPerson", pullParser.nextText());
							text_dutyperson.setText(itemData.get("DutyPerson")
									.toString());
						} else if (pullParser.getAttributeValue(null, "id")
								.equals("RespDate")) {
							itemData.put("RespDate", pullParser.nextText());
							text_respdate.setText(itemData.get("RespDate")
									.toString());
						} else if (pullParser.getAttributeValue(null, "id")
								.equals("RespContent")) {
							itemData.put("RespContent", pullParser.nextText());
							text_respcontent.setText(itemData.get(
									"RespContent").toString());
						} else if (pullParser.getAttributeValue(null, "id")
								.equals("isCanGoon")) {
							// isCanGoon is stored as text; the follow-up button compares it with
							// "1".
							itemData.put("isCanGoon", pullParser.nextText());
						}
					}
					// These child tags fill QTwo, so they must appear inside a "nextcontent"
					// block, since QTwo is null before the first one. Some keys differ in case
					// from the tags, for example "person", "respcontent" and "issuestatus", and
					// ShowTwoQuestion reads them under those names.
					if ("receivedate".equals(pullParser.getName())) {
						if (pullParser.getAttributeValue(null, "id").equals(
								"ReceiveDate")) {
							QTwo.put("ReceiveDate", pullParser.nextText());
						}
					} else if ("content".equals(pullParser.getName())) {
						if (pullParser.getAttributeValue(null, "id").equals(
								"Content")) {
							QTwo.put("Content", pullParser.nextText());
						}
					} else if ("dutyperson".equals(pullParser.getName())) {
						if (pullParser.getAttributeValue(null, "id").equals(
								"DutyPerson")) {
							QTwo.put("DutyPerson", pullParser.nextText());
						}
					} else if ("person".equals(pullParser.getName())) {
						if (pullParser.getAttributeValue(null, "id").equals(
								"Person")) {
							QTwo.put("person", pullParser.nextText());
						}
					} else if ("respdate".equals(pullParser.getName())) {
						if (pullParser.getAttributeValue(null, "id").equals(
								"RespDate")) {
							QTwo.put("RespDate", pullParser.nextText());
						}
					} else if ("respcontent".equals(pullParser.getName())) {
						if (pullParser.getAttributeValue(null, "id").equals(
								"RespContent")) {
							QTwo.put("respcontent", pullParser.nextText());
						}
					}

					else if ("issuestatus".equals(pullParser.getName())) {
						if (pullParser.getAttributeValue(null, "id").equals(
								"IssueStatus")) {
							QTwo.put("issuestatus", pullParser.nextText());
						}
					}
					// 获取附件列表
					if ("filename".equals(pullParser.getName())) {
						if (pullParser.getAttributeValue(null, "id").equals(
								"filename")) {
							accessory.put("filename", pullParser.nextText());
						}
					}

					else if ("fileurl".equals(pullParser.getName())) {
						if (pullParser.getAttributeValue(null, "id").equals(
								"fileurl")) {
							accessory.put("fileurl", pullParser.nextText());
						}
					}

					break;
				case XmlPullParser.END_TAG:
					// A block with no recognised children is not added; for example an empty
					// "nextcontent" adds nothing to twoQuestionData.
					if ("nextcontent".equals(pullParser.getName())) {
						if (QTwo.size() > 0) {
							twoQuestionData.add(QTwo);
						}
					} else if ("attachment".equals(pullParser.getName())) {
						if (accessory.size() > 0) {
							listDataAccessory.add(accessory);
						}
					}

					break;
				default:
					break;
				}
				event = pullParser.next();

			}
			// 判断邮件是否需要查询码查看
			if (status.equals("公开")) {
				// 公开邮件
				lin_mian.setVisibility(View.VISIBLE);
			} else {
				// 非公开邮件
				if (SpUtils.getString(this, "user_guid", "").equals(
						itemData.get("AdGuid").toString())
						&& !SpUtils.getString(this, "user_guid", "").equals("")) {
					// A letter that is not public is shown at once only to its submitter: the
					// stored guid must equal AdGuid and must not be empty.
					lin_mian.setVisibility(View.VISIBLE);
				} else {
					// Everyone else sees the body hidden until a matching seek code is entered in
					// the dialog.
					lin_mian.setVisibility(View.GONE);
					// 显示验证码界面
					AccessDialog(getResources().getString(
							R.string.questiondialogprompt));
				}
			}
			// 循环显示追问邮件内容
			ShowTwoQuestion();
			// 添加附件列表
			AddAccessory();
		} catch (Exception e) {
			// A parse or view-building failure is only printed, so the screen keeps whatever was
			// filled in before the failure.
			e.printStackTrace();
		}
	}

	/**
	 * 循环显示追问内容
	 */
	private void ShowTwoQuestion() {
		// Builds one vertical container with six rows per follow-up: a heading, the send time, the
		// question text, the replying department, the reply time and the reply text. The container
		// is then appended to linPutQuestion, so each call adds another container.
		LinearLayout mainlLayout = new LinearLayout(this);
		LayoutParams mainlp = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		mainlLayout.setGravity(Gravity.CENTER_VERTICAL);
		mainlLayout.setOrientation(LinearLayout.VERTICAL);
		mainlLayout.setLayoutParams(mainlp);
		for (int i = 0; i < twoQuestionData.size(); i++) {

			// 循环显示第几次信件
			LinearLayout numlLayout = new LinearLayout(this);
			LayoutParams numlp = new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
			numlLayout.setGravity(Gravity.CENTER_VERTICAL);
			numlLayout.setOrientation(LinearLayout.HORIZONTAL);
			numlLayout.setLayoutParams(numlp);
			numlLayout.setPadding(DensityUtil.px2dip(this, 5), 0,
					DensityUtil.px2dip(this, 5), 0);
			TextView mtv = new TextView(this);
			mtv.setId(0);
			mtv.setPadding(DensityUtil.px2dip(this, 5),
					DensityUtil.px2dip(this, 15), 0,
					DensityUtil.px2dip(this, 25));
			mtv.setTextColor(getResources().getColor(R.color.dark));
			mtv.setGravity(Gravity.CENTER_VERTICAL);
			mtv.setTextSize(18);
			mtv.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT, 0));
			// Numbering starts at 2 because the main letter above counts as the first question: i
			// = 0 gives "第2次提问" and i = 1 gives "第3次提问".
			int numsize = i + 2;
			mtv.setText("第" + numsize + "次提问");
			numlLayout.addView(mtv);

			// 循环显示邮件内容
			LinearLayout lLayout = new LinearLayout(this);
			LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
			lLayout.setBackgroundColor(Color.WHITE);
			lLayout.setGravity(Gravity.CENTER_VERTICAL);
			lLayout.setOrientation(LinearLayout.HORIZONTAL);
			lLayout.setLayoutParams(lp);
			lLayout.setPadding(DensityUtil.px2dip(this, 5), 0,
					DensityUtil.px2dip(this, 5), 0);
			TextView tv = new TextView(this);
			tv.setId(0);
			tv.setPadding(DensityUtil.px2dip(this, 5),
					DensityUtil.px2dip(this, 15), 0,
					DensityUtil.px2dip(this, 15));
			tv.setTextColor(getResources().getColor(R.color.dark));
			tv.setGravity(Gravity.CENTER_VERTICAL);
			tv.setTextSize(18);
			tv.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT, 0));
			tv.setText("发件时间：");
			TextView tv1 = new TextView(this);
			tv1.setId(0);
			tv1.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT, 0));
			// Each follow-up map needs ReceiveDate, Content, person, RespDate and respcontent, and
			// DutyPerson when person is empty. A missing key throws on toString, and
			// ShowServerData's catch then skips the remaining rows and the attachment list.
			tv1.setText(twoQuestionData.get(i).get("ReceiveDate").toString());
			tv1.setTextSize(18);
			tv1.setPadding(DensityUtil.px2dip(this, 5),
					DensityUtil.px2dip(this, 15), 0,
					DensityUtil.px2dip(this, 15));

			lLayout.addView(tv);
			lLayout.addView(tv1);

			LinearLayout lLayout1 = new LinearLayout(this);
			LayoutParams lp1 = new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
			lLayout1.setGravity(Gravity.CENTER_VERTICAL);
			lLayout1.setOrientation(LinearLayout.VERTICAL);
			lLayout1.setLayoutParams(lp1);
			TextView tv2 = new TextView(this);
			tv2.setId(0);
			tv2.setPadding(DensityUtil.px2dip(this, 5),
					DensityUtil.px2dip(this, 20), 0,
					DensityUtil.px2dip(this, 20));
			tv2.setTextColor(getResources().getColor(R.color.dark));
			tv2.setGravity(Gravity.CENTER_VERTICAL);
			tv2.setTextSize(18);
			tv2.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT, 0));
			tv2.setText("信件内容");
			TextView tv3 = new TextView(this);
			tv3.setId(0);
			tv3.setPadding(DensityUtil.px2dip(this, 5),
					DensityUtil.px2dip(this, 10), 0,
					DensityUtil.px2dip(this, 5));
			tv3.setTextColor(getResources().getColor(R.color.dark));
			tv3.setGravity(Gravity.CENTER_VERTICAL);
			tv3.setTextSize(17);
			tv3.setLineSpacing(5, 1);
			tv3.setTextColor(Color.BLACK);
			tv3.setBackgroundColor(Color.WHITE);
			tv3.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT, 0));
			tv3.setText(twoQuestionData.get(i).get("Content").toString());
			lLayout1.addView(tv2);
			lLayout1.addView(tv3);

			LinearLayout lLayout2 = new LinearLayout(this);
			LayoutParams lp2 = new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
			lLayout2.setGravity(Gravity.CENTER_VERTICAL);
			lLayout2.setOrientation(LinearLayout.HORIZONTAL);
			lLayout2.setPadding(0, DensityUtil.px2dip(this, 25), 0, 0);
			lLayout2.setLayoutParams(lp2);
			TextView tv4 = new TextView(this);
			tv4.setId(0);
			tv4.setTextColor(getResources().getColor(R.color.dark));
			tv4.setGravity(Gravity.CENTER_VERTICAL);
			tv4.setTextSize(18);
			tv4.setPadding(DensityUtil.px2dip(this, 7), 0, 0, 0);
			tv4.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.MATCH_PARENT, 0));
			tv4.setText("答复部门：");
			tv4.setBackgroundColor(Color.WHITE);

			TextView tv5 = new TextView(this);
			tv5.setId(0);
			tv5.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT, 0));
			// The person value is preferred when it is non-empty; otherwise the department falls
			// back to DutyPerson.
			if (!twoQuestionData.get(i).get("person").toString().equals("")) {
				tv5.setText(twoQuestionData.get(i).get("person").toString());
			} else {
				tv5.setText(twoQuestionData.get(i).get("DutyPerson").toString());
			}
			tv5.setTextSize(17);
			tv5.setBackgroundColor(Color.WHITE);
			lLayout2.addView(tv4);
			lLayout2.addView(tv5);

			// 显示答复时间
			LinearLayout lLayout3 = new LinearLayout(this);
			LayoutParams lp3 = new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
			lLayout3.setGravity(Gravity.CENTER_VERTICAL);
			lLayout3.setOrientation(LinearLayout.HORIZONTAL);
			lLayout3.setBackgroundColor(Color.WHITE);
			lLayout3.setLayoutParams(lp3);
			TextView tv6 = new TextView(this);
			tv6.setId(0);
			tv6.setTextColor(getResources().getColor(R.color.dark));
			tv6.setGravity(Gravity.CENTER_VERTICAL);
			tv6.setTextSize(18);
			tv6.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT, 0));
			tv6.setText("答复时间：");
			tv6.setPadding(DensityUtil.px2dip(this, 7), 0, 0, 0);
			tv6.setBackgroundColor(Color.WHITE);

			TextView tv7 = new TextView(this);
			tv7.setId(0);
			tv7.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT, 0));
			tv7.setText(twoQuestionData.get(i).get("RespDate").toString());
			tv7.setTextSize(18);
			tv7.setBackgroundColor(Color.WHITE);
			lLayout3.addView(tv6);
			lLayout3.addView(tv7);

			// 循环显示追问回答内容
			LinearLayout lLayout4 = new LinearLayout(this);
			LayoutParams lp4 = new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
			lLayout4.setGravity(Gravity.CENTER_VERTICAL);
			lLayout4.setOrientation(LinearLayout.VERTICAL);
			lLayout4.setLayoutParams(lp4);
			lLayout4.setPadding(0, DensityUtil.px2dip(this, 20), 0, 0);
			TextView tv8 = new TextView(this);
			tv8.setId(0);
			tv8.setPadding(DensityUtil.px2dip(this, 5), 0, 0,
					DensityUtil.px2dip(this, 20));
			tv8.setTextColor(getResources().getColor(R.color.dark));
			tv8.setGravity(Gravity.CENTER_VERTICAL);
			tv8.setTextSize(18);
			tv8.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT, 0));
			tv8.setText("答复信息");
			TextView tv9 = new TextView(this);
			tv9.setId(0);
			tv9.setPadding(DensityUtil.px2dip(this, 7),
					DensityUtil.px2dip(this, 10), 0,
					DensityUtil.px2dip(this, 5));
			tv9.setTextColor(getResources().getColor(R.color.dark));
			tv9.setGravity(Gravity.CENTER_VERTICAL);
			tv9.setTextSize(17);
			tv9.setLineSpacing(7, 1);
			tv9.setTextColor(Color.BLACK);
			tv9.setBackgroundColor(Color.WHITE);
			tv9.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT, 0));

			tv9.setText(twoQuestionData.get(i).get("respcontent").toString());

			lLayout4.addView(tv8);
			lLayout4.addView(tv9);

			// The rows are added in display order, so changing this order changes the on-screen
			// layout of each follow-up.
			mainlLayout.addView(numlLayout);
			mainlLayout.addView(lLayout);
			mainlLayout.addView(lLayout1);
			mainlLayout.addView(lLayout2);
			mainlLayout.addView(lLayout3);
			mainlLayout.addView(lLayout4);

		}
		// This runs even with no follow-ups, in which case it adds an empty container.
		linPutQuestion.addView(mainlLayout);

	}

	/**
	 * 添加附件
	 */
	private void AddAccessory() {
		// The attachment section stays hidden when nothing was parsed, and in that case the
		// adapter is never created.
		if (listDataAccessory.size() > 0) {
			accessoryAdapter = new AccessoryAdapter(this.listDataAccessory,
					this);
			listViewAccessory.setAdapter(accessoryAdapter);
			listViewAccessory.setOnItemClickListener(accessoryOnitemClick);
			// Called after the adapter is set, so the child rows exist when the list height is
			// worked out.
			SysExitUtil.setListViewHeightBasedOnChildren(listViewAccessory);
			linaccessory.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Opens the tapped attachment's fileurl with an ACTION_VIEW intent. The position maps straight
	 * to the adapter's item, and startActivity throws if no installed app can handle the URL.
	 */
	private AdapterView.OnItemClickListener accessoryOnitemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			String url = ((HashMap<String, Object>) accessoryAdapter
					.getItem(arg2)).get("fileurl").toString();

			Intent viewIntent = new Intent("android.intent.action.VIEW",
					Uri.parse(url));
			startActivity(viewIntent);
		}
	};

	/**
	 * 显示输入验证码
	 */
	private void AccessDialog(String dialogMsg) {

		// Builds the seek-code dialog. Confirm sends the code to GetSeekCode, while the close
		// button or the back key dismisses the dialog and finishes the activity, because the
		// letter cannot be viewed without a code.
		dialog_accesscode = new AlertDialog.Builder(this).create();

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View vView = inflater.inflate(R.layout.accesscode, null);
		Button back = (Button) vView.findViewById(R.id.dialogclose);
		edit_accesscode = (EditText) vView.findViewById(R.id.edit_accesscode);
		Button putaccess = (Button) vView.findViewById(R.id.putaccesscode);
		TextView textPrompt = (TextView) vView.findViewById(R.id.textPrompt);
		textPrompt.setText(dialogMsg);
		putaccess.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty code only toasts "查询码不能为空", and no request is sent.
				if (edit_accesscode.getText().toString().equals("")) {
					Toast.makeText(EmailMessageActivity.this, "查询码不能为空",
							Toast.LENGTH_SHORT).show();
				} else {
					GetSeekCode(true);
				}
			}
		});
		back.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog_accesscode.dismiss();
				finish();
			}
		});
		// Only the first back press (repeat count 0) closes the screen. Returning false lets the
		// dialog's default key handling still run.
		dialog_accesscode.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK
						&& event.getRepeatCount() == 0) {
					dialog_accesscode.dismiss();
					finish();
				}
				return false;
			}
		});

		// The custom view is set after show() because AlertDialog installs its own layout when it
		// is first shown, which would replace a view set earlier.
		dialog_accesscode.show();
		// 清除该标志,使对话框中的输入框可以弹出软键盘
		dialog_accesscode.getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		dialog_accesscode.setContentView(vView);
	}

	/**
	 * 通过查询码获取信件guid
	 */
	private void GetSeekCode(final boolean is) {
		// Checks the code typed in the dialog. "false" or "anytype" counts as an unknown code; a
		// guid equal to letter_Guid closes the dialog and reveals the letter; any other guid or a
		// null result toasts "查询码错误" and leaves the dialog open for another try.
		if (is) {
			ProgressDialogUtils.showProgressDialog(this, "正在验证...");
		}
		HashMap<String, String> properties = new HashMap<String, String>();
		properties.put("seekCode", edit_accesscode.getText().toString());
		WebServiceHelper.callWebService("http://govmail.example/WebService/ZFXXWebService.asmx", "GetQueGuidBySeekCode",
				properties, new WebServiceHelper.WebServiceCallBack() {
					@Override
					public void callBack(SoapObject result) {
						if (result != null) {
							getQueGuidBySeekCode = result.getProperty(
									"GetQueGuidBySeekCodeResult").toString();
							if (getQueGuidBySeekCode.equals("false")
									|| getQueGuidBySeekCode.equals("anytype")) {
								ProgressDialogUtils.dismissProgressDialog();
								Toast.makeText(EmailMessageActivity.this,
										"查询码错误", Toast.LENGTH_SHORT).show();

							} else {
								// 返回信件的guid和从服务器返回的guid进行对比
								if (getQueGuidBySeekCode.equals(letter_Guid)) {
									ProgressDialogUtils.dismissProgressDialog();
									dialog_accesscode.dismiss();
									lin_mian.setVisibility(View.VISIBLE);

								} else {
									Toast.makeText(EmailMessageActivity.this,
											"查询码错误", Toast.LENGTH_SHORT).show();
									ProgressDialogUtils.dismissProgressDialog();
								}
							}

						} else {
							Toast.makeText(EmailMessageActivity.this, "查询码错误",
									Toast.LENGTH_SHORT).show();
							ProgressDialogUtils.dismissProgressDialog();
						}
					}
				});
	}

	/**
	 * Keeps rating_score as the integer part of the bar's value.
	 */
	private class RatingBarChangeListener implements
			RatingBar.OnRatingBarChangeListener {
		@Override
		public void onRatingChanged(RatingBar ratingBar, float rating,
				boolean fromUser) {
			// 去掉小数部分
			int dot = String.valueOf(rating).lastIndexOf('.');
			rating_score = String.valueOf(rating).substring(0, dot);
			text_rating.setText("评分:  " + rating_score + "分");
		}
	}

	/**
	 * Removes this activity from SysExitUtil's list when the activity is destroyed.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		SysExitUtil.RemoveActivity(this);
	}
}
