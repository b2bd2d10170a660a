/*
 * Fills in and sends letters through the WriteLetter1 form, reached both in the mailbox tab
 * through GovermentEmail.writeletter and on the write screen through activity.writeletter.
 * MailboxCase supplies start, count, title and a server mailbox that holds five letters before
 * each test. Camera and gallery results are fed straight into the form's onActivityResult with
 * request codes 1 and 2. The tests cover an anonymous letter with photos and its query code, a
 * logged-in private letter, a reply arriving after the form is gone, field validation with server
 * failures, and the attachment limits.
 */
package com.fenlerix.android.zhengwumoblie;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.fenlerix.android.appframework.utils.ProgressDialogUtils;
import com.fenlerix.android.fragment.WriteLetter1;
import com.fenlerix.android.utils.SpUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Random;

import fenlerix.mobile.governmentwebsite.jiaozhou.R;
import standin.MailboxService;

/** Writing a letter (WriteLetter1) in the mailbox tab and on the write screen. */
public class WriteLetter1Test extends MailboxCase {

	private static void set(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static String text(Activity activity, int id) {
		return ((EditText) activity.findViewById(id)).getText().toString();
	}

	/** Picks a question type from the dialog the type field opens. */
	private static void pickType(Activity activity, int row) throws Exception {
		activity.findViewById(R.id.edit_type).performClick();
		// The type list is loaded before the dialog fills, so the wait is for a dialog that holds
		// messageList.
		waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.messageList) != null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((ListView) dialog.findViewById(R.id.messageList)).performItemClick(null, row, row);
		assertFalse(dialog.isShowing());
	}

	/** A JPEG in the gallery: a picture of noise, w by h. */
	private static Uri jpeg(String name, int w, int h) throws Exception {
		// Fills w times h opaque pixels with random colours; noise compresses poorly, so the JPEG
		// grows with the picture's area.
		int[] pixels = new int[w * h];
		// Seeding with w makes every picture of a given width identical from call to call.
		Random random = new Random(w);
		for (int i = 0; i < pixels.length; i++) {
			// 0xff000000 makes each pixel opaque, and nextInt(0x1000000) picks any 24-bit colour.
			pixels[i] = 0xff000000 | random.nextInt(0x1000000);
		}
		File file = new File(Environment.getExternalStorageDirectory(), name);
		FileOutputStream out = new FileOutputStream(file);
		Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 100, out);
		out.close();
		return Uri.fromFile(file);
	}

	private static ListView files(Activity activity) {
		return (ListView) activity.findViewById(R.id.addfujian);
	}

	@Test
	public void anonymousLetterWithPhotosGetsItsQueryCodeAndIsShown() throws Exception {
		// A mounted card is needed before photos can be stored as attachments.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		GovermentEmail activity = start(GovermentEmail.class, "CurrentItem", "1");
		WriteLetter1 form = GovermentEmail.writeletter;
		activity.findViewById(R.id.recvunit).performClick();
		Intent pick = shadowOf(activity).getNextStartedActivity();
		assertEquals(AddresseeActivity.class.getName(), pick.getComponent().getClassName());
		AddresseeActivity addressee = Robolectric.buildActivity(AddresseeActivity.class, pick).setup().get();
		ExpandableListView depts = (ExpandableListView) addressee.findViewById(R.id.listview_department);
		waitUntil(() -> depts.getExpandableListAdapter() != null);
		// Choosing this entry fills the recipient with 交通运输局 asynchronously and closes the
		// department screen.
		depts.performItemClick(null, 3, 0);
		waitUntil(() -> text(activity, R.id.recvunit).equals("交通运输局"));
		assertTrue(addressee.isFinishing());
		pickType(activity, 2);
		assertEquals("投诉", text(activity, R.id.edit_type));
		set(activity, R.id.emailuser, "张三");
		set(activity, R.id.phonenumber, "13800000000");
		set(activity, R.id.email_title, "公交站牌损坏");
		set(activity, R.id.email_contents, "三里河公园站站牌被撞坏]]>请修");

		// 拍照（附件菜单）、相册各一张，删去照片
		activity.findViewById(R.id.xfujian).performClick();
		// The attachment button opens a popup menu whose first item starts the camera.
		View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((ViewGroup) menu.findViewById(R.id.popup_items)).getChildAt(0).performClick();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
		// A camera result carries its picture as a Bitmap in the data extra under request code 1.
		form.onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)));
		activity.findViewById(R.id.linPic).performClick();
		assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
		// A gallery result carries the picture's URI under request code 2.
		form.onActivityResult(2, Activity.RESULT_OK, new Intent().setData(jpeg("gallery.jpg", 60, 40)));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.linfujian).getVisibility());
		assertEquals(2, files(activity).getAdapter().getCount());
		// Deleting row 0 drops the camera photo, leaving only gallery.jpg.
		files(activity).getAdapter().getView(0, null, files(activity)).findViewById(R.id.photo_del).performClick();
		assertEquals("gallery.jpg", files(activity).getAdapter().getItem(0));

		activity.findViewById(R.id.linSend).performClick();
		// The send shows a progress dialog until the server answers.
		waitUntil(() -> !ProgressDialogUtils.isShow());
		// The newly stored letter is the last one in the server's list.
		MailboxService.Letter letter = server.mailbox.letters.get(server.mailbox.letters.size() - 1);
		AlertDialog code = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("请牢记查询码：" + letter.seekCode, EmailMessageActivityTest.texts(code.findViewById(R.id.dialogtip)).trim());
		// The query code shown to the writer is a positive number.
		assertTrue(Integer.parseInt(letter.seekCode) > 0);
		code.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
		// Unsent by a logged-in user, the letter keeps public on, type 3, and its content arrives
		// unchanged even with the ]]> sequence inside.
		assertEquals("张三|公交站牌损坏|交通运输局|3|13800000000|true|三里河公园站站牌被撞坏]]>请修", letter.writer + "|" + letter.title + "|"
				+ letter.dept + "|" + letter.type + "|" + letter.mobile + "|" + letter.open + "|" + letter.content);
		assertEquals("", letter.userGuid);
		// The upload is the small_ copy saved under GovernmentMobile/Picture; each attachment
		// entry's second element is its key into server.mailbox.files.
		byte[] sent = Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "GovernmentMobile/Picture/small_gallery.jpg").toPath());
		assertArrayEquals(sent, server.mailbox.files.get(letter.attachments.get(0)[1]));

		// 新信件排在列表最前，打开详情带附件
		GovermentEmailActivitiy list = start(GovermentEmailActivitiy.class);
		ListView rows = (ListView) list.findViewById(R.id.pullsreachListView);
		waitUntil(() -> count(rows) > 0);
		assertEquals("公交站牌损坏", title(rows, 0));
		EmailMessageActivity detail = EmailMessageActivityTest.open(letter.guid, "公开");
		// The detail lists the attachment under its original file name.
		assertEquals("gallery.jpg\n", EmailMessageActivityTest.texts(detail.findViewById(R.id.accessory)));
	}

	@Test
	public void loggedInWriterSendsAPrivateLetterFromTheWriteScreen() throws Exception {
		EmailMessageActivityTest.login("u-1001");
		SpUtils.setString(RuntimeEnvironment.getApplication(), "nick_name", "王先生");
		WirteLetterActivity1 activity = start(WirteLetterActivity1.class);
		assertEquals("王先生", text(activity, R.id.emailuser));
		// A logged-in writer's name comes from nick_name, and the field cannot be edited.
		assertFalse(activity.findViewById(R.id.emailuser).isEnabled());
		set(activity, R.id.recvunit, "教育局");
		pickType(activity, 0);
		// Tapping the switch turns public off, so the letter is stored as not open.
		activity.findViewById(R.id.switchButton_public).performClick();
		set(activity, R.id.email_title, "校车安排");
		set(activity, R.id.email_contents, "希望增加校车班次。");
		assertEquals("提交问题成功", EmailMessageActivityTest.tap(activity.findViewById(R.id.linSend)));
		assertTrue(activity.isFinishing());
		MailboxService.Letter letter = server.mailbox.letters.get(server.mailbox.letters.size() - 1);
		assertEquals("u-1001|王先生|校车安排|1|false", letter.userGuid + "|" + letter.writer + "|" + letter.title + "|" + letter.type + "|" + letter.open);
	}

	@Test
	public void replyAfterLeavingTheFormIsDropped() throws Exception {
		EmailMessageActivityTest.login("u-1001");
		ActivityController<WirteLetterActivity1> controller = Robolectric.buildActivity(WirteLetterActivity1.class).setup();
		WirteLetterActivity1 activity = controller.get();
		set(activity, R.id.recvunit, "教育局");
		pickType(activity, 0);
		set(activity, R.id.emailuser, "王先生");
		set(activity, R.id.email_title, "校车安排");
		set(activity, R.id.email_contents, "希望增加校车班次。");
		activity.findViewById(R.id.linSend).performClick();
		// The screen is destroyed while the send is still in flight.
		controller.pause().stop().destroy();
		waitUntil(() -> !ProgressDialogUtils.isShow());
		// The server still stores the letter: the five seeded letters plus this one make six.
		assertEquals(6, server.mailbox.letters.size());
	}

	@Test
	public void emptyFieldsAreRefusedAndFailuresSaid() throws Exception {
		WirteLetterActivity1 activity = start(WirteLetterActivity1.class);
		View send = activity.findViewById(R.id.linSend);
		// Fields are checked in order: recipient, type, user name, title, content, and for a
		// complaint (row 2) the phone number last.
		assertEquals("收件单位不能为空", EmailMessageActivityTest.tap(send));
		set(activity, R.id.recvunit, "交通运输局");
		assertEquals("问题类型不能为空", EmailMessageActivityTest.tap(send));
		pickType(activity, 2);
		assertEquals("用户名不能为空", EmailMessageActivityTest.tap(send));
		set(activity, R.id.emailuser, "张三");
		assertEquals("标题不能为空", EmailMessageActivityTest.tap(send));
		set(activity, R.id.email_title, "站牌");
		assertEquals("内容不能为空", EmailMessageActivityTest.tap(send));
		set(activity, R.id.email_contents, "站牌坏了");
		assertEquals("您发的是投诉件，请填写手机号", EmailMessageActivityTest.tap(send));
		set(activity, R.id.phonenumber, "13800000000");
		// None of the refused sends reached the server.
		assertEquals(5, server.mailbox.letters.size());
		// 信箱没有的收信单位：服务不收，回空结果
		set(activity, R.id.recvunit, "不存在的部门");
		assertEquals("提交问题失败！", EmailMessageActivityTest.tap(send));
		server.stop();
		set(activity, R.id.recvunit, "交通运输局");
		assertEquals("提交问题失败！", EmailMessageActivityTest.tap(send));
		// Neither failed send stored a letter.
		assertEquals(5, server.mailbox.letters.size());
		// Opening the type list with the server stopped reports a fetch failure and leaves no
		// progress dialog showing.
		assertEquals("获取数据失败", EmailMessageActivityTest.tap(activity.findViewById(R.id.edit_type)));
		assertFalse(ProgressDialogUtils.isShow());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void photosNeedTheCardAndStayUnderTwoMegabytes() throws Exception {
		WirteLetterActivity1 activity = start(WirteLetterActivity1.class);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Intent big = new Intent().setData(jpeg("big.jpg", 950, 3000));
		// 存不下的图片（图片文件夹建不成）不加为附件
		File blocked = new File(Environment.getExternalStorageDirectory(), "GovernmentMobile");
		assertTrue(blocked.createNewFile());
		activity.writeletter.onActivityResult(2, Activity.RESULT_OK, big);
		// The unsaved picture is not added as an attachment.
		assertEquals(0, files(activity).getAdapter().getCount());
		blocked.delete();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		// With the card removed the picture is refused with a toast.
		activity.writeletter.onActivityResult(2, Activity.RESULT_OK, big);
		assertEquals("没有检测到SD卡", ShadowToast.getTextOfLatestToast());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		activity.writeletter.onActivityResult(2, Activity.RESULT_OK, big);
		assertEquals(1, files(activity).getAdapter().getCount());
		// The limit covers the attachments together: one big.jpg is accepted, a second is refused
		// and the count stays at one.
		activity.writeletter.onActivityResult(2, Activity.RESULT_OK, big);
		assertEquals("发送附件最大2M", ShadowToast.getTextOfLatestToast());
		assertEquals(1, files(activity).getAdapter().getCount());
		files(activity).getAdapter().getView(0, null, files(activity)).findViewById(R.id.photo_del).performClick();
		// Deleting the only attachment hides the attachment area.
		assertEquals(View.GONE, activity.findViewById(R.id.linfujian).getVisibility());
		activity.writeletter.onActivityResult(2, Activity.RESULT_OK, big);
		assertEquals(1, files(activity).getAdapter().getCount());
		// Clearing earlier toasts means the size message checked next must come from the last
		// result.
		ShadowToast.reset();
		activity.writeletter.onActivityResult(2, Activity.RESULT_OK, big);
		assertEquals("发送附件最大2M", ShadowToast.getTextOfLatestToast());
	}
}
