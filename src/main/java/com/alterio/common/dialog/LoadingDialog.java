/*
 * Keeps one shared loading dialog, built lazily from named layout, style and animation resources,
 * with a rotating image and no back-key cancel. show builds it if needed, displays it and records
 * the start time; hideLoading dismisses it and drops the reference; the handler dismisses it once
 * thirty seconds have passed.
 */
package com.alterio.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alterio.autoupdate.ResourceUtil;
import com.alterio.lovedance.commonlibrary.R;

public class LoadingDialog
{
	private static final int DIALOG_MAX_DURATION = 30 * 1000;
	private static Dialog m_dialog=null;
	private static long startTimestap;
	
	/**
	 * Any message triggers the check, which dismisses only after thirty seconds. For example,
	 * shown at 1000 and checked at 25000 gives 24000 ms, so it stays.
	 */
	private static Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			long currStamp = System.currentTimeMillis();
			long durMs = currStamp - startTimestap;
			
			if (m_dialog != null && m_dialog.isShowing() && durMs >= DIALOG_MAX_DURATION)
			{
				m_dialog.dismiss();
			}
		}
	};
	/**
	 * Returns null for a null context.
	 */
	private static Dialog creatDialog(Context context)
	{
		Dialog dialog = null;
		
		if (context != null)
		{
			LayoutInflater inflater = LayoutInflater.from(context);
			View v = inflater.inflate(ResourceUtil.getLayoutId(context, "ddl_loading_472"), null);// 得到加载view
			
			RelativeLayout layout = (RelativeLayout) v.findViewById(ResourceUtil.getId(context, "ddl_loading_layout_472"));// 加载布局
			ImageView img = (ImageView) v.findViewById(ResourceUtil.getId(context, "ddl_loading_img_472"));// 获取ImageView上的动画背景
			Animation animation = AnimationUtils.loadAnimation(context, context.getResources().getIdentifier("loading_animation_472", "anim", context.getPackageName()));// 加载动画
			
			dialog = new Dialog(context, ResourceUtil.getStyleId(context, "loading_dialog_472"));// 创建自定义样式dialog
			dialog.setCancelable(false);// 不可以用“返回键”取消
			dialog.setContentView(layout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));// 设置布局
			
			// 使用ImageView显示动画
			img.startAnimation(animation);
		}
		
		return dialog;
	}
	
	public static void hideLoading()
	{
		if (m_dialog != null)
		{
			m_dialog.dismiss();
			// Clearing the field makes the next show build a new dialog for its context.
			m_dialog = null;
		}
	}
	
	public static void show(Context context)
	{
		if (m_dialog == null)
		{
			m_dialog = creatDialog(context);
		}

	    // With a null context the field stays null, so isShowing throws and the catch calls
	    // hideLoading, which then does nothing.
	    try{
	  		if (!m_dialog.isShowing())
	  		{
	  			m_dialog.show();
	  			// The time is set only when the dialog becomes visible, so calling show again on a
	  			// visible dialog does not restart the thirty seconds.
	  			startTimestap = System.currentTimeMillis();
	  		}
	  	}catch(Exception e)
	  	{
	  		hideLoading();
	  	}
  	}
}
