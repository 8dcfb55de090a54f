/*
 * An abstract LinearLayout that owns an Android Dialog and forwards its show, cancel and dismiss
 * events to hooks that subclasses implement. Both constructors call init, where a subclass builds
 * its view and then calls CreateDialog or CreatDialog. Until one of those runs, mDialog stays null
 * and Show, Hide, Dismiss and Cancel do nothing. Each create call makes a transparent, untitled,
 * full-screen dialog, sets its content, then stretches the window and wires the listeners.
 * isCancel records whether the last close came through cancellation.
 */
package kr.co.norvatec.Utility;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

public abstract class DialogView extends LinearLayout
{
	/**
	 * Null until a create method runs, and replaced by a new Dialog on every create call.
	 */
	protected Dialog mDialog;
	/**
	 * Cleared by Show and set by Cancel or the cancel listener, so after a close it tells a cancel
	 * apart from a plain dismiss.
	 */
	protected boolean isCancel = false;
	
	public Context mContext;

	public static final float DIALOG_DIM_AMOUNT = 0.3f;
	
	public DialogView(Context context)
	{
		super(context);
		mContext = context;
		// init runs before the subclass's own field initializers, so an implementation must not
		// rely on those fields being set yet.
		init(context);
	}

	public DialogView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mContext = context;
		init(context);
	}

	public Dialog getDialog()
	{
		return mDialog;
	}

	/**
	 * Dialog Instance Create. 구조에 있는 View화면 삽입 AddView를 따로설정 안해줘도 됨.
	 * 
	 * @param view
	 */
	public void CreateDialog(View view)
	{
		NewDialogSetting();

		// requestWindowFeature in NewDialogSetting must run before setContentView, which is why
		// the setup is split into two steps around this call.
		mDialog.setContentView(view);

		DialogParamSetting();
	}

	public void CreatDialog(int dialogID)
	{
		NewDialogSetting();

		mDialog.setContentView(dialogID);

		DialogParamSetting();
	}

	/**
	 * 전체적인 다이얼로그 모양도 바꿀수 있지만 기본적으로 투명 처리할경우에만 쓰인다. 필요시 오픈
	 * 
	 */
	private void NewDialogSetting()
	{
		// Built on mContext, so the dialog belongs to whatever context this view was constructed
		// with.
		mDialog = new Dialog(mContext);
		mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		// 전체 화면 적용
		mDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	/**
	 * Dialog 파라미터 설정 변경시 수정해주면됨
	 * WindowManager.LayoutParams, 참조 하면 기능을 쉽게파악 할수있음.
	 */
	private void DialogParamSetting()
	{
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		// Starting from a copy keeps the window's other attributes and overrides only the size and
		// dim amount.
		params.copyFrom(mDialog.getWindow().getAttributes());
		params.width = WindowManager.LayoutParams.FILL_PARENT;
		params.height = WindowManager.LayoutParams.FILL_PARENT;
		params.dimAmount = DIALOG_DIM_AMOUNT;
		mDialog.getWindow().setAttributes(params);

		mDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			@Override
			public void onCancel(DialogInterface dialog)
			{
				// The flag is set first, so OnCancelDialog and any later isCancel query both see
				// the close as a cancel.
				isCancel = true;
				dialog.dismiss();
				OnCancelDialog();
			}
		});

		mDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
		{
			@Override
			public void onDismiss(DialogInterface dialog)
			{
				OnDismissDialog();
			}
		});

		mDialog.setOnShowListener(new DialogInterface.OnShowListener()
		{
			@Override
			public void onShow(DialogInterface dialog)
			{
				OnShowDialog();
			}
		});
	}

	public void Show()
	{
		// Cleared on each show so that a cancel from an earlier showing does not carry over.
		isCancel = false;

		if (mDialog != null) mDialog.show();
	}

	public void Hide()
	{
		// hide only makes the window invisible: the dialog is kept, and no dismiss callback fires.
		if (mDialog != null) mDialog.hide();
	}

	/**
	 * onDismiss 함수 호출
	 * 
	 */
	public void Dismiss()
	{
		if (mDialog != null) mDialog.dismiss();
	}

	/**
	 * onCancel 함수 호출
	 * 
	 */
	public void Cancel()
	{
		// Set before cancel so isCancel already reads true before the cancel listener runs.
		isCancel = true;
		if (mDialog != null) mDialog.cancel();
	}

	public boolean isCancel()
	{
		return isCancel;
	}

	/**
	 * Called from both constructors. An implementation builds its content here and calls a create
	 * method, or the dialog never exists.
	 */
	protected abstract void init(Context context);

	protected abstract void OnShowDialog();

	protected abstract void OnCancelDialog();

	protected abstract void OnDismissDialog();

}
