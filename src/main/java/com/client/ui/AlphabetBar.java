/*
 * Draws a vertical index strip beside a ListView whose adapter implements SectionIndexer. Call
 * init with that list and an Activity context before the bar is drawn or touched. onDraw divides
 * the height evenly among the adapter's section titles and stores the slot height and top padding.
 * onTouchEvent uses those stored values to turn a touch's y coordinate back into a section index,
 * selects that section's list row, and shows the title in a large label added as a separate
 * window. The label is hidden on release and removed when the bar is detached.
 */
package com.client.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.client.login.R;

public class AlphabetBar extends View {

	public AlphabetBar(Context context) {
		super(context);
	}
	 
	public AlphabetBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	 
	private Context context = null;
	private ListView list = null;
	public void init(ListView list, Context context){
		this.list = list;
		this.context = context;
	}
	 
	// init the data you needed
	private float vPadding = 0;
	private int perHeight = 0;
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		setBackgroundResource(R.drawable.alphabet_bar);
		Paint paint = new Paint();
		paint.setColor(Color.WHITE);// set up the color you like
	 
		int width = getWidth();
		int height = getHeight();
		
	    SectionIndexer indexer = (SectionIndexer) list.getAdapter();
	    String[] secs = (String[]) indexer.getSections();
	    int sectionCount = secs.length;
	    
	    // Text size comes from splitting the height into 26 slots regardless of how many sections
	    // exist, while slot height uses the real count, with 0 treated as 1. Example: height 520
	    // and 28 sections give pm 20, text size 18, perHeight 18, tempPadding 0 and pHeight 16.
	    int pm = height / 26;
	    perHeight = height / (sectionCount == 0? 1 : sectionCount);
	    paint.setTextSize((float) (pm * 0.9));
	    int tempPadding = (int) (perHeight - pm * 0.9) / 2;
	    int pHeight = height - perHeight * sectionCount;
	    // Every title is centred horizontally using the measured width of "k".
	    float centerWidth =  paint.measureText("k");
	    float textWidth =(width - centerWidth)/2;
	    
	    // Half of the height left over by the integer division goes above the first slot; in the
	    // example that is 8. Each baseline is the bottom of its slot, raised by tempPadding.
	    vPadding = pHeight/2;
	    for (int i = 0; i < sectionCount; i++) {
	      canvas.drawText(secs[i]+"", textWidth, (i + 1) * perHeight + vPadding - tempPadding, paint);
	      canvas.save();
	    }
	}
	 private TextView tx = null;
	 @Override
	 public boolean onTouchEvent(MotionEvent event) {
		 float y = event.getY();
		 // Touches inside the top padding are consumed without selecting anything.
		 if(y <= vPadding){
			 return true;
		 }

	    // With vPadding 8 and perHeight 18, y = 100 gives (int)(92 / 18) = 5, the sixth section. A
	    // touch below the last slot is clamped to the last section.
	    int c = (int) ((y - vPadding) / perHeight);
	    
	    SectionIndexer indexer = (SectionIndexer) list.getAdapter();
	    if(c >= indexer.getSections().length){
	    	c = indexer.getSections().length - 1;
	    }
	    int position = indexer.getPositionForSection(c);
	    
	    // The label is created once and added through the Activity's window manager, so context
	    // must be an Activity. The label window takes no focus and keeps the screen on while it is
	    // attached.
	    if (tx == null) {
	      // init the tx params
	      tx = new TextView(context);
	      WindowManager.LayoutParams pop_lp = new WindowManager.LayoutParams();
	      pop_lp.gravity = Gravity.CENTER_HORIZONTAL;
	      pop_lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
	      pop_lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
	      pop_lp.flags = pop_lp.flags
	        | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
	        | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
	      pop_lp.format = PixelFormat.TRANSLUCENT;

	      ((Activity)context).getWindowManager().addView(tx, pop_lp);
	    }
	    // The label is shown for every touch action; only ACTION_UP hides it again.
	    tx.setVisibility(View.VISIBLE);
	    tx.setText(indexer.getSections()[c].toString());
	    //set up the tx textSize
	    tx.setTextSize(45);
	    int cuAction = event.getAction();
	    
	    switch (cuAction) {
	    case MotionEvent.ACTION_DOWN:
	    	tx.setVisibility(View.VISIBLE);
	    	list.setSelection(position);
	    	break;
	    case MotionEvent.ACTION_MOVE:
	    	tx.setVisibility(View.VISIBLE);
    		list.setSelection(position);
	    	break;
	    case MotionEvent.ACTION_UP:
	    	tx.setVisibility(View.GONE);
	    	break;
	    }
	    return super.onTouchEvent(event);
	 }

	 @Override
	 protected void onDetachedFromWindow() {
	    super.onDetachedFromWindow();
	    // The overlay label is a window of its own: it goes with the bar's screen.
	    if (tx != null) {
	      ((Activity)context).getWindowManager().removeView(tx);
	      tx = null;
	    }
	 }
}
