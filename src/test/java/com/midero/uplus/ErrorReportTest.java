package com.midero.uplus;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.midero.uplus.activity.FeedbackActivity;
import com.midero.uplus.activity.MainActivity;
import com.midero.uplus.activity.SettingsAct;
import com.midero.uplus.activity.ShowExaminationDetailActivity;
import com.midero.uplus.model.FeedbackRecord;
import com.midero.uplus.service.UserInfoManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Collections;

public class ErrorReportTest extends UplusTestCase {

	/**
	 * In Beijing's real paper the first problem's menu opens the report dialog titled with the paper and
	 * the problem. An empty text and one over 250 characters are refused; the report sent reaches the
	 * server with the problem's id, and the feedback screen lists it with the team's answer naming the title.
	 */
	@Test
	public void reportErrorInProblem() throws Exception {
		MainActivity main = newUser();
		ShowExaminationDetailActivity exam = ExamPaperTest.sit(ExamPaperTest.papersWith(main, "2015年北京市中考数学试卷").get()).get();
		exam.findViewById(R.id.menu_btn).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.commit_error).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("2015年北京市中考数学试卷第1题", ((TextView) dialog.findViewById(R.id.feed_back_info)).getText().toString());
		// Sent with the text still empty, so the empty-text toast is expected.
		dialog.findViewById(R.id.common_dialog_right_btn).performClick();
		assertEquals("请输入反馈内容", toast());
		((TextView) dialog.findViewById(R.id.feed_back_edit)).setText(String.join("", Collections.nCopies(251, "错")));
		dialog.findViewById(R.id.common_dialog_right_btn).performClick();
		assertEquals("反馈内容不能超过250字", toast());
		((TextView) dialog.findViewById(R.id.feed_back_edit)).setText("答案应该是B");
		dialog.findViewById(R.id.common_dialog_right_btn).performClick();
		// The report goes through the server, so the success toast is awaited.
		waitFor(() -> "提交成功，谢谢你的反馈".equals(toast()));
		String userId = UserInfoManager.getInstance().getCurrentUserInfo().getAccountId();
		// The server keeps each report as the problem's id, a space, then the text; Z101 is the
		// paper's first problem.
		assertEquals(Arrays.asList("Z101 答案应该是B"), server.getErrorReports(userId));

		SettingsAct settings = tab(main, R.id.settings_btn);
		settings.findViewById(R.id.feedback).performClick();
		ListView list = (ListView) next(FeedbackActivity.class).findViewById(R.id.feedback_server_lin);
		shadowOf(Looper.getMainLooper()).idle();
		// Item 0 is the user's own report, and item 1 is the team's reply that names the dialog's
		// title.
		assertEquals("答案应该是B", ((FeedbackRecord) list.getAdapter().getItem(0)).getText());
		assertEquals("感谢你指出“2015年北京市中考数学试卷第1题”中的问题，我们会尽快核实修正。", ((FeedbackRecord) list.getAdapter().getItem(1)).getText());
	}
}
