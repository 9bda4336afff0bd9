/*
 * Lets the reader write a comment on one news item and sends it through TasksService. The news
 * item arrives as the "NEWSENTITY" extra. On send, the service gets a request array and a
 * Messenger that wraps mHandler. When the service replies with SEND_RESULT, the handler shows a
 * confirmation toast and closes the screen.
 */
package com.solvario.chinesehln.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solvario.chinesehln.R;
import com.solvario.chinesehln.services.TasksService;
import com.news.entities.NewsEntity;

public class CommentEitorActivity extends Activity implements View.OnClickListener {

	NewsEntity newsEntity;

	ImageView mBackButton;

	EditText mNickName, mComment;

	ImageButton mSendutton;

	TextView mTitleTxt;

	/**
	 * The service replies through the Messenger built on this handler. The toast and finish
	 * therefore run on the thread that created the activity. Other message codes are ignored.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case TasksService.SEND_RESULT:
				Toast.makeText(
						CommentEitorActivity.this,
						CommentEitorActivity.this.getResources().getString(
								R.string.comment_ready_sent), Toast.LENGTH_SHORT)
						.show();
				finish();
				break;
			default:
				break;
			}

		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment_editor);

		mTitleTxt = (TextView) findViewById(R.id.toolbar_title);
		mTitleTxt.setText(R.string.comment_edit_title);
		mSendutton = (ImageButton) findViewById(R.id.send_button);
		mNickName = (EditText) findViewById(R.id.edt_nick_name);
		mComment = (EditText) findViewById(R.id.edt_comment);
		mSendutton.setVisibility(View.VISIBLE);
		mSendutton.setOnClickListener(this);
		mBackButton = (ImageView) findViewById(R.id.back_button);
		mBackButton.setOnClickListener(this);

		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// SHOW_FORCED asks for the soft keyboard as soon as the editor opens.
		inputMethodManager.showSoftInput(mTitleTxt,InputMethodManager.SHOW_FORCED);
		// getExtras() returns null when the intent carries no extras, so every caller has to
		// supply "NEWSENTITY".
		newsEntity = (NewsEntity) getIntent().getExtras().get("NEWSENTITY");
		mTitleTxt.requestFocus();
	}

	@Override
	public void onClick(View v) {

		if (v == mBackButton) {
			finish();
		} else if (mSendutton == v) {
			String comment = mComment.getText().toString();
			String nickName = mNickName.getText().toString();

			// 校验评论是否有填
			if (comment == null || "".equals(comment)) {
				Toast.makeText(this,
						getResources().getString(R.string.comment_verification_message), Toast.LENGTH_SHORT).show();
				return;
			}

			// The array holds, in order: the request type, the news id, the comment text and the
			// nickname.
			String[] requests = new String[] { TasksService.COMMENT_SENT_TYPE,
					newsEntity.getNewsID(), comment, nickName };
			Intent intent = new Intent(this, TasksService.class);
			// The Messenger travels in the intent so the service can send SEND_RESULT back to
			// mHandler.
			Messenger msger = new Messenger(mHandler);
			intent.putExtra("request_send", requests);
			intent.putExtra("Messenger", msger);
			startService(intent);
		}
	}
}
