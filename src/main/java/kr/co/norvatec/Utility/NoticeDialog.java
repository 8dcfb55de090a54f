/*
 * A DialogView subclass that builds its layout in code and then hands it to CreateDialog. The
 * layout is a vertical container split 5 to 1 between an empty top area and a bottom strip holding
 * a 50 by 50 pixel checkbox. The show, cancel and dismiss hooks do nothing.
 */
package kr.co.norvatec.Utility;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.LinearLayout;

public class NoticeDialog extends DialogView {

	public NoticeDialog(Context context) {
		super(context);
	}
	
	public NoticeDialog(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void init(Context context) {
		//1. 전체 Layout 설정
		LinearLayout main = new LinearLayout(context);		
		main.setBackgroundColor(Color.RED);
		main.setOrientation(LinearLayout.VERTICAL);	
		LayoutParams mainParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		main.setLayoutParams(mainParams);
		
		//2. main Layout의 Boder 모양 5:1의 비율로 입력. 
		//3. main Layout의 Top 
		LinearLayout mainTop = new LinearLayout(context);		
		mainTop.setBackgroundColor(Color.RED);
		// Zero height with weight 5, against the bottom's weight 1, gives the top five sixths of
		// the height; in a 600 px container that is 500 px top and 100 px bottom.
		LayoutParams mainTopParams = new LayoutParams(LayoutParams.MATCH_PARENT, 0, 5f);
		mainTop.setLayoutParams(mainTopParams);
		mainTop.setBackgroundColor(Color.BLUE);
		main.addView(mainTop);

		//4. main Layout의 Bottom
		LinearLayout mainBottom = new LinearLayout(context);		
		LayoutParams mainBottomParams = new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f);
		mainBottom.setLayoutParams(mainBottomParams);
		CheckBox mainBottomCheckBox = new CheckBox(context);
		// These LayoutParams sizes are raw pixels, not density-independent units.
		mainBottomCheckBox.setLayoutParams(new  LayoutParams(50, 50));
		mainBottom.addView(mainBottomCheckBox);
		main.addView(mainBottom);
		

		//*** 5. 최종 View를 다이얼로그에 출력
		CreateDialog(main);
		
		// The final colors are applied after the dialog is created; mainBottom gets its green only
		// here.
		main.setBackgroundColor(Color.RED);
		mainTop.setBackgroundColor(Color.BLUE);
		mainBottom.setBackgroundColor(Color.GREEN);		
	}

	@Override
	protected void OnShowDialog() {
	}

	@Override
	protected void OnCancelDialog() {
	}

	@Override
	protected void OnDismissDialog() {

	}

}
