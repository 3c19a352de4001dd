/*
 * A LinearLayout whose onMeasure reads the window's visible display frame and the default display
 * height, then measures as a plain LinearLayout with the specs it was given.
 */
package com.evvodor.chess.common.controls;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class LinearLayoutThatDetectsSoftKeyboard extends LinearLayout
{
	public interface KeyboardListener
	{
	}
 
	public LinearLayoutThatDetectsSoftKeyboard(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		@SuppressWarnings("unused")
		int proposedHeight = View.MeasureSpec.getSize(heightMeasureSpec);
		// The cast requires the view's context to be an Activity; any other Context throws
		// ClassCastException on the first measure.
		Activity activity = (Activity)getContext();
		Rect rect = new Rect();
		activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);

		@SuppressWarnings("unused")
		int screenHeight =activity.getWindowManager().getDefaultDisplay().getHeight();
		
		// The specs are passed on unchanged, so the layout comes out as for a plain LinearLayout.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
	}
	
	public void setListener(KeyboardListener l)
	{
	}
}
