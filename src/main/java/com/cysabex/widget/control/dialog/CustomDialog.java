/*
 * Builds modal dialogs whose content is inflated from layouts found through UiTool.getResId by
 * resource type and name. A bind method must run first: bindShareLayout or bindNoTitleLayout fills
 * the shared view field, and setLeftButton and setConfirmClickLis search that view, so calling
 * them earlier fails on a null view. Displaydialog chains these steps into a one-call message box.
 */
package com.cysabex.widget.control.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velteren.common.config.AcpConfig;
import com.velteren.common.util.UiTool;

public class CustomDialog extends Dialog {
	public TextView btnright;
	public EditText yzpwd;
	private View view;
	/**
	 * Kept from the constructor because the bind methods inflate with it.
	 */
	private Context context;

	public CustomDialog(Context context, boolean cancelable,
			OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		this.context = context;

	}

	public CustomDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	/**
	 * Neither the back key nor an outside touch closes this dialog, so a button handler must call
	 * dismiss.
	 */
	public CustomDialog(Context context) {
		super(context, UiTool.getResId("style", "control_custom_dialog"));
		setCanceledOnTouchOutside(false);
		setCancelable(false);
		this.context = context;
	}

	/**
	 * Same as the one-argument constructor but with the second dialog style.
	 */
	public CustomDialog(Context context, String no) {
		super(context, UiTool.getResId("style", "control_custom_dialog2"));
		setCanceledOnTouchOutside(false);
		setCancelable(false);
		this.context = context;
	}

	/**
	 * Needs a bound layout containing diaBtnLeft; the given label replaces its text.
	 */
	public void setLeftButton(String str, View.OnClickListener onClickListener) {
		view.findViewById(UiTool.getResId("id", "diaBtnLeft")).setOnClickListener(onClickListener);
		((TextView) view.findViewById(UiTool.getResId("id", "diaBtnLeft"))).setText(str);
	}

	public void setRightButton(String str, View.OnClickListener onClickListener) {
	}

	/**
	 * Every share target goes to one listener, which must tell them apart by the clicked view.
	 */
	public void bindShareLayout(View.OnClickListener onClickListener) {
		view = LayoutInflater.from(context).inflate(
				UiTool.getResId("layout", "control_customdialog_share"), null);
		view.findViewById(UiTool.getResId("id", "tv_cancel")).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						dismiss();
					}
				});
		view.findViewById(UiTool.getResId("id", "layout_share"))
				.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		// Adds the view to the window's content instead of replacing it, unlike bindNoTitleLayout.
		addContentView(view, new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		view.findViewById(UiTool.getResId("id", "layout_share_wxhy")).setOnClickListener(onClickListener);
		view.findViewById(UiTool.getResId("id", "layout_share_pyq")).setOnClickListener(onClickListener);
		view.findViewById(UiTool.getResId("id", "layout_share_sinawb")).setOnClickListener(onClickListener);
		view.findViewById(UiTool.getResId("id", "layout_share_qq")).setOnClickListener(onClickListener);
		view.findViewById(UiTool.getResId("id", "layout_share_qzone")).setOnClickListener(onClickListener);
		view.findViewById(UiTool.getResId("id", "layout_share_copy")).setOnClickListener(onClickListener);
	}

	/**
	 * Exceptions from building or showing are caught and dropped, so the caller sees no failure.
	 */
	public static void Displaydialog(Context context, String message){
		try
		{ final CustomDialog dialog= new CustomDialog(context);
		dialog.bindNoTitleLayout(message);
		dialog.show();
		// Wiring after show works because bindNoTitleLayout already created the view.
		dialog.setLeftButton("确   定", new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		}catch(Exception e){
			
		}
	}
	
	@SuppressWarnings("deprecation")
	public void bindNoTitleLayout(String message) {
		view = LayoutInflater.from(context).inflate(
				UiTool.getResId("layout", "control_customdialog3"), null);
		((TextView) view.findViewById(UiTool.getResId("id", "dialogMsg"))).setText(message);
		View layoutDialog = view.findViewById(UiTool.getResId("id", "layoutDialog"));
		// Panel width is 90% of the stored screen width, e.g. 1080 gives 972 pixels.
		layoutDialog.setLayoutParams(new LinearLayout.LayoutParams((int) (AcpConfig.S_scrWidth * 0.9), ViewGroup.LayoutParams.WRAP_CONTENT));
		getWindow().setGravity(Gravity.CENTER);
		// The window fills the screen so the narrower panel sits centered inside it.
		getWindow().setLayout(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		getWindow().setContentView(view);
	}

	/**
	 * Needs a bound layout containing dialogBtn.
	 */
	public void setConfirmClickLis(View.OnClickListener onClickListener) {

		view.findViewById(UiTool.getResId("id", "dialogBtn")).setOnClickListener(onClickListener);
	}
}
