/*
 * Builds an update dialog from an AlertDialog.Builder whose custom layout holds a content text and
 * a subtitle text. It is a plain class, not a subclass of Activity. The setters fill those texts
 * or set the builder's title and buttons, and show creates and displays a dialog from the builder.
 */
package com.solvario.chinesehln.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solvario.chinesehln.R;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class MessageActivity {

	TextView mContent, mSubtitle;
	AlertDialog.Builder mBuilder;
	Activity mActivity;

	public MessageActivity(Activity activity) {
		this.mActivity = activity;
		LayoutInflater inflater = mActivity.getLayoutInflater();
		View layout = inflater.inflate(R.layout.activity_message, (ViewGroup) mActivity.findViewById(R.id.dialog));
		mContent = (TextView) layout.findViewById(R.id.content_id);
		mSubtitle = (TextView) layout.findViewById(R.id.subtitle);
		mBuilder = new AlertDialog.Builder(activity).setView(layout);
	}

	public void show() {
		// Each call creates and shows a new dialog from the builder; the layout leaves the one
		// before, since a view sits in one parent at a time.
		View layout = (View) mContent.getParent();
		if (layout.getParent() != null) {
			((ViewGroup) layout.getParent()).removeView(layout);
		}
		mBuilder.show();
	}

	/**
	 * The title and buttons go to the builder, so they apply only to dialogs shown after the call;
	 * the two text setters change the shared layout directly.
	 */
	public void setTitle(String title) {
		mBuilder.setTitle(title);
	}
	
	public void setSubTitle(String subTitle) {
		mSubtitle.setText(subTitle);
	}

	public void setContent(String content) {
		mContent.setText(content);
	}

	public void setOkButton(DialogInterface.OnClickListener listener) {
		mBuilder.setPositiveButton(R.string.update_now, listener);
	}

	public void setNoButton(DialogInterface.OnClickListener listener) {
		mBuilder.setNegativeButton(R.string.update_later, listener);
	}

}
