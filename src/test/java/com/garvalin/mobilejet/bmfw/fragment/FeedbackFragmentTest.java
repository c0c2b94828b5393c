/*
 * Drives the feedback page: an empty submit must raise the prompt toast, and a written one the
 * success toast and a return to the "more" tab. A second submit must have its sending dialog
 * closed, though the activity is recreated before the reply arrives.
 */
package com.garvalin.mobilejet.bmfw.fragment;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import com.garvalin.mobilejet.R;
import com.garvalin.mobilejet.bmfw.BmfwTestBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Feedback: an empty text gets the app's own message; a written one is sent and the page closes. */
public class FeedbackFragmentTest extends BmfwTestBase {

	@Test
	public void anEmptyTextIsRefusedAndAWrittenOneIsSent() throws Exception {
		signIn();
		openMall();
		more(R.id.tickling);
		View page = shown("feedbackFragment").getView();
		page.findViewById(R.id.right_act_btn).performClick();
		// The toast is read at once, without runUntil, so the empty-input refusal must be raised
		// within the click itself.
		assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
		((EditText) page.findViewById(R.id.et_input)).setText("希望多开几家水果店。");
		page.findViewById(R.id.right_act_btn).performClick();
		runUntil(() -> "留言成功".equals(ShadowToast.getTextOfLatestToast()));
		shown("more");

		more(R.id.tickling);
		View again = shown("feedbackFragment").getView();
		((EditText) again.findViewById(R.id.et_input)).setText("再来一条");
		again.findViewById(R.id.right_act_btn).performClick();
		// The dialog is captured before recreation, so the wait below targets the dialog shown by
		// the first activity instance.
		Dialog sending = ShadowDialog.getLatestDialog();
		mallController.recreate(); // the screen turns before the answer comes
		runUntil(() -> !sending.isShowing());
	}
}
