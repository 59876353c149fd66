package com.client.listener;

import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.client.login.R;
import com.client.user.CallActivity;
import com.client.user.MainActivity;

//自定义的OnTouchListener类,处理顶部右侧图标按钮
public class TopRightIvTouhListener implements View.OnTouchListener {

	private Context context;
	private Class<?> cls;

	public TopRightIvTouhListener(Context context, Class<?> cls) {
		this.context = context;
		this.cls = cls;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int vid = v.getId() ;
		// Every view this listener is attached to must be an ImageView, or the cast fails.
		ImageView iv = (ImageView)v;
		// Only the view with id CallActivity.TOPRIGHT_ID reacts. Events on other views are ignored
		// but still consumed.
		switch (vid) {
		// 顶部右侧按钮
		case CallActivity.TOPRIGHT_ID:
			// 按下时显示按下的图片
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				// 图片更改
				iv.setScaleType(ImageView.ScaleType.FIT_XY);
				iv.setImageResource(R.drawable.diallog_btn_press);
			// 抬起时执行点击事件
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				// 图片更改
				iv.setScaleType(ImageView.ScaleType.FIT_XY);
				// context must be a MainActivity. The result comes back to it with request code
				// 4098.
				iv.setImageResource(R.drawable.diallog_btn_nor);
				// 执行跳转
				Intent intent = new Intent(context, cls);
				((MainActivity) context).startActivityForResult(intent,
						4098);
			} else {
				// 图片更改
				iv.setScaleType(ImageView.ScaleType.FIT_XY);
				// A cancelled press shows the normal image again; a move keeps the pressed one.
				iv.setImageResource(event.getAction() == MotionEvent.ACTION_CANCEL ? R.drawable.diallog_btn_nor : R.drawable.diallog_btn_press);
			}
			break;
		default:
			break;

		}
		// Returning true consumes every event, which keeps ACTION_UP arriving after ACTION_DOWN.
		return true;
	}

}
