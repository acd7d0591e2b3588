/*
 * Dialog assembled by a nested Builder. The Builder stores the title, message, two button texts
 * and their listeners, then inflates the customdialog layout in create and fills it. Empty texts
 * hide their views, so a dialog with no negative button shows only the positive one. Each button
 * passes the dialog and its BUTTON_POSITIVE or BUTTON_NEGATIVE constant to its listener, or
 * dismisses the dialog when no listener was set.
 */
package com.Tortavex.iKuihua.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.Tortavex.iKuihua.R;

/** 提示框：标题、内容和确定/取消按钮 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * Every setter returns the builder for chaining. Each call to create builds a new dialog from
	 * the current settings.
	 */
	public static class Builder {
		private Context context;
		private String title;
		private String message;
		private CharSequence positiveButtonText;
		private CharSequence negativeButtonText;
		private DialogInterface.OnClickListener positiveButtonClickListener;
		private DialogInterface.OnClickListener negativeButtonClickListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setPositiveButton(int positiveButtonText, DialogInterface.OnClickListener listener) {
			// The label is a resource id resolved immediately through the builder's context.
			this.positiveButtonText = context.getText(positiveButtonText);
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(int negativeButtonText, DialogInterface.OnClickListener listener) {
			this.negativeButtonText = context.getText(negativeButtonText);
			this.negativeButtonClickListener = listener;
			return this;
		}

		public CustomDialog create() {
			CustomDialog dialog = new CustomDialog(context, R.style.Dialog);
			View layout = LayoutInflater.from(context).inflate(R.layout.customdialog, null);
			setText((TextView) layout.findViewById(R.id.title), title);
			setText((TextView) layout.findViewById(R.id.message), message);
			setButton(dialog, layout.findViewById(R.id.positiveButton), positiveButtonText,
					positiveButtonClickListener, DialogInterface.BUTTON_POSITIVE);
			setButton(dialog, layout.findViewById(R.id.negativeButton), negativeButtonText,
					negativeButtonClickListener, DialogInterface.BUTTON_NEGATIVE);
			dialog.setContentView(layout);
			return dialog;
		}

		/** 没有内容的文字不显示 */
		private void setText(TextView view, CharSequence text) {
			view.setText(text);
			// TextUtils.isEmpty treats null and "" alike, so a title or message that was never set
			// stays hidden.
			view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
		}

		/** 按钮把对话框本身交给监听，没有监听时只关闭对话框 */
		private void setButton(final CustomDialog dialog, View button, CharSequence text,
				final DialogInterface.OnClickListener listener, final int which) {
			setText((Button) button, text);
			button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// With a listener set, the dialog stays open unless the listener dismisses it
					// itself.
					if (listener != null) {
						listener.onClick(dialog, which);
					} else {
						dialog.dismiss();
					}
				}
			});
		}
	}
}
