/*
 * Shows a full-screen, non-cancelable loading dialog with a paged image carousel, rotating tips, a
 * two-frame cartoon that rides along the progress bar, and download texts the caller updates.
 * initDialog must run first. It inflates the layout, and onCreate then finds the views, builds the
 * page size and starts three self-rescheduling Handler loops. downloadImages then adds MD5-checked
 * cached images and starts background downloads for missing or mismatched ones. Finished downloads
 * are appended by AsyncImageTask to imageViews and mContainer, which the page loop cycles through,
 * and colseDialog stops the loops and clears the pages.
 */
package com.alterio.autoupdate;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.alterio.lovedance.commonlibrary.R;
import com.alterio.util.CommonUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class WelcomeLoadingView {
	private Context context;

	private Dialog dialog;
	/**
	 * Called on back-key release instead of a dialog cancel; null until setOnCancelListener, and
	 * reset to null by colseDialog.
	 */
	private DialogInterface.OnCancelListener cancelListener;
	private ProgressBar loadingBar;
	private TextView progressText;
	private TextView downloadText;
	private TextView tipText;
	private TextView speedText;
	private TextView pressText;
	private ProgressBar progressBar;
	
	/**
	 * Lines of AutoUpdate.config.tips split at newlines in onCreate; stays null when no tips are
	 * configured, which stops the tip loop.
	 */
	private String[] tips;
	/**
	 * Milliseconds between carousel page changes; TIPS_DELAYED is the gap between tip changes.
	 */
	private final int DELAYED = 15000;
	private final int TIPS_DELAYED = 5000;

	private DisplayMetrics metrics = new DisplayMetrics();
	/**
	 * Carousel pages in display order: the ddl_splash page from onCreate first, then verified
	 * cached files, then downloads as they finish.
	 */
	private List<ImageView> imageViews = new ArrayList<ImageView>();

	private MyHorizontalScrollView myhsv;
	private int index = 0;
	private int tipsIndex = 0;

	/**
	 * Window-sized page layout built in onCreate and shared by every page, so it must exist before
	 * downloadImages runs or any download completes.
	 */
	private LinearLayout.LayoutParams params;
	private LinearLayout mContainer;

	/**
	 * Splash folder that AsyncImageTask passes to getImageURI; downloadImages and initImageView
	 * build the same path themselves.
	 */
	private File cache = new File(AutoUpdate.getSDPath() + File.separator + XMLConfig.DIR1 + File.separator
			+ XMLConfig.DIR2 + File.separator + "splash/");
	
	private ImageView ivStar;
	private ImageView ivSmallStar;
	private ImageView ivCartoon;
	private LinearLayout llCartoon;
		
	private TextSwitcher tsTip;
	
	public WelcomeLoadingView(Context con) {
		context = con;
		dialog = new Dialog(context, ResourceUtil.getStyleId(context, "dialog"));

		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Back is handled on key-up only: it notifies cancelListener and is consumed, so
				// it never reaches the dialog; back key-down and all other keys return false and
				// get default handling.
				if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
					if(cancelListener != null)
						cancelListener.onCancel(dialog);
				}else{
					return false;
				}
				return true;
			}
		});
	}
	
	/**
	 * Starts one background download into cache; the view joins the carousel only if the task
	 * returns a Uri.
	 */
	private void asyncloadImage(ImageView imageView, String url) {
		new AsyncImageTask(imageView).execute(url);
	}
	
	private void downloadImages() {
		String md5Pics[] = AutoUpdate.config.md5Pic;
		File cache = new File(AutoUpdate.getSDPath() + File.separator + XMLConfig.DIR1 + File.separator
				+ XMLConfig.DIR2 + File.separator + "splash/");
		if (!cache.exists()) {
			// mkdir creates only the last folder, so the parent folders must already exist.
			cache.mkdir();
		}

		// Starts at 1, so md5Pics[i] is the expected hash of pic{i}.png and element 0 is never
		// read here.
		for (int i = 1; i < md5Pics.length; i++) {
			if(md5Pics[i] == null) {
				continue;
			}
			
			File pic = new File(cache, "pic" + i + ".png");
			
			if(pic.exists()) {
				try {
					// A mismatch deletes the stale file so it is fetched again below, and a match
					// skips to the next picture; an IOException while hashing also falls through
					// to the download.
					if(MD5Util.getFileMD5String(pic).equalsIgnoreCase(md5Pics[i]) == false) {
						pic.delete();
					}else{
						continue;
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
			if (CommonUtils.isNotEmpty(AutoUpdate.config.picurl)) {
				// For i = 2 the request ends in pic2.png, and getImageURI reads the digit before
				// the dot back as md5Pic index 2.
				asyncloadImage(new ImageView(context), AutoUpdate.config.picurl + "pic" + i + ".png");
			}
		}

		// Runs right after the downloads are started, not after they finish; later downloads are
		// added by AsyncImageTask.onPostExecute.
		initImageView();
	}

	private int getWinHeight() {
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		return dm.heightPixels;
	}

	private int getWinWidth() {
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}
	
	/**
	 * Adds a page for each pic{i}.png whose MD5 matches md5Pic[i]; missing, mismatched or
	 * unreadable files get no page.
	 */
	private void initImageView() {
		for (int i = 1; i < AutoUpdate.config.md5Pic.length; i++) {
			ImageView imageView = new ImageView(context);

			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			File file = new File(AutoUpdate.getSDPath() + File.separator + XMLConfig.DIR1 + File.separator
					+ XMLConfig.DIR2 + File.separator + "splash/pic" + i + ".png");
				
			if (file.exists()) {
				try {
					String md5String = MD5Util.getFileMD5String(file);
					
					if (md5String == null
							|| !md5String.equalsIgnoreCase(AutoUpdate.config.md5Pic[i])) {
						continue;
					}else{
						imageView = setImage(imageView, AutoUpdate.getSDPath() + File.separator
								+ XMLConfig.DIR1 + File.separator + XMLConfig.DIR2 + File.separator + "splash/pic" + i + ".png");
						// FIT_XY replaces the CENTER_CROP set above, stretching the bitmap to the
						// window-sized params.
						imageView.setScaleType(ImageView.ScaleType.FIT_XY);
						imageViews.add(imageView);
						imageView.setLayoutParams(params);
						mContainer.addView(imageView);
					}
				} catch (IOException e) {
					e.printStackTrace();
					continue;
				}
			}
		}
	}
	
	@SuppressWarnings("deprecation")
	private void setDrawableSize(Drawable drawable) {
        int w = (int) (drawable.getIntrinsicWidth() * metrics.density);
        int h = (int) (drawable.getIntrinsicHeight() * metrics.density);
        if(w>metrics.widthPixels){
	        h = drawable.getIntrinsicHeight()*metrics.widthPixels/drawable.getIntrinsicWidth();
	        w = metrics.widthPixels;
        }
        drawable.setBounds(0, 0, w, h);
    }
	private ImageView setImage(ImageView iv,String path)  //路径为 SDCard 下完整路径 如 /SDCard/"名字"
    {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// RGB_565 stores 2 bytes per pixel with no alpha instead of 4, halving memory for these
		// full-screen bitmaps.
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		
		// decodeFile returns null when the file cannot be decoded, which leaves the view empty.
		iv.setImageBitmap(BitmapFactory.decodeFile(path, opt));
		return iv;
    }

	/**
	 * Handler() binds to the looper of the thread that constructs this object, so all three loops
	 * run on that thread.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			Log.i("test", "==index:" + index);
			// Wraps to page 0 after the last page: with 3 pages it shows 0, 1, 2, 0 and so on, one
			// step every DELAYED ms, and pages added later join the cycle as the size grows.
			if (index >= imageViews.size()) {
				index = 0;
			}
			myhsv.gotoPage(index);
			index++;
			sendEmptyMessageDelayed(0, DELAYED);
		}
	};
	
	private Handler mTipsHandler = new Handler() {
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			// With no tips the message is dropped and not rescheduled, so the initial loading text
			// stays.
			if(tips != null) {
				if(tipsIndex >= tips.length) {
					tipsIndex = 0;
				}
				tipsAnimation(tsTip, tips[tipsIndex]);
				tipsIndex++;
				sendEmptyMessageDelayed(0, TIPS_DELAYED);
			}
		}
	};
	
	private Handler mCartoonHandler = new Handler() {
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			// The small star's visibility serves as the toggle state, switching each second
			// between frame 1 with both stars hidden and frame 2 with them shown.
			if(ivSmallStar.isShown()) {
				ivSmallStar.setVisibility(View.INVISIBLE);
				ivStar.setVisibility(View.INVISIBLE);
				ivCartoon.setImageResource(R.drawable.ddl_gx_cartoon_1);
			}else{
				ivSmallStar.setVisibility(View.VISIBLE);
				ivStar.setVisibility(View.VISIBLE);
				ivCartoon.setImageResource(R.drawable.ddl_gx_cartoon_2);
			}
			
			sendEmptyMessageDelayed(0, 1000);
		}
	};
	/**
	 * The factory must be set before the first setText; it supplies the white, centered TextViews
	 * the switcher alternates between.
	 */
	private void textSwitcherSetting(TextSwitcher ts) {
		ts.setFactory(new ViewSwitcher.ViewFactory() {
			
			@Override
			public View makeView() {
				TextView tsTip = new TextView(context, null);
				tsTip.setTextColor(context.getResources().getColor(R.color.white));
				tsTip.setGravity(Gravity.CENTER);
				return tsTip;
			}
		});
		tipsAnimation(ts, context.getString(ResourceUtil.getStringId(context, "ddl_tips_loading")));
	}
	
	private void tipsAnimation(TextSwitcher ts, String text) {
		// Animations are set after setText, so each change uses those set by the previous call,
		// and the first text appears without animation.
		ts.setText(text);
		ts.setInAnimation(AnimationUtils.loadAnimation(context, R.anim.move_in));
		ts.setOutAnimation(AnimationUtils.loadAnimation(context, R.anim.move_out));
	}
	
	
	/**
	 * Downloads one image off the main thread through getImageURI into cache, then on the main
	 * thread appends it as a carousel page.
	 */
	private final class AsyncImageTask extends AsyncTask<String, Integer, Uri> {

		private ImageView iv_header;

		public AsyncImageTask(ImageView iv_header) {
			this.iv_header = iv_header;
		}

		// 后台运行的子线程
		@Override
		protected Uri doInBackground(String... params) {
			Uri imageURI = null;

			// Any exception from getImageURI becomes a null result, which onPostExecute ignores.
			try {
				imageURI = getImageURI(params[0], cache);
			} catch (Exception e) {
				// 捕获异常
				e.printStackTrace();
			}

			return imageURI;
		}

		@Override
		protected void onPostExecute(Uri result) {
			super.onPostExecute(result);
			if ((iv_header != null) && (result != null)) {
				// ImageView 和返回的 Uri 都不为空时，显示下载的图片并加入轮播
				iv_header.setImageURI(result);
				iv_header.setLayoutParams(params);
				iv_header.setScaleType(ImageView.ScaleType.FIT_XY);
				// The same view goes into both mContainer and imageViews so that the page loop
				// counts it.
				mContainer.addView(iv_header);
				imageViews.add(iv_header);
				int childCount = mContainer.getChildCount();
				Log.i("test", "==下载完成==" + imageViews.size() + "||==childCount:" + childCount);
				
				myhsv.postInvalidate();
			}
		}

	}
	
	/**
	 * 核心方法，通过传进来的图片的URL地址，在传进来的cache对应的File中下载图片，
	 * 并返回一个被映射的Uri对象，该对象为一个本地磁盘的Uri地址
	 */
	public Uri getImageURI(String path, File cache) throws Exception {
		String md5Pics[] = AutoUpdate.config.md5Pic;
		String name[] = path.split("/");
		String fileName = name[name.length - 1];
		// The index is the single character before the first dot of the last path segment: for
		// .../pic3.png it is '3', so 3; a non-digit there throws NumberFormatException.
		int index = Integer.parseInt(fileName.charAt(fileName.indexOf(".") - 1) + "");
		File file = new File(cache, fileName);
		Log.i("test", "==name:" + fileName + "|index:" + index);
		// An existing file is returned only when its MD5 matches; otherwise it is deleted and this
		// call ends with null, with no download in the same call.
		if (file.exists()) {
			String md5String = MD5Util.getFileMD5String(file);
			Log.i("test", "==md5String:" + md5String);
			if (md5String.equalsIgnoreCase(md5Pics[index])) {
				return Uri.fromFile(file);
			} else {
				file.delete();
			}
		} else {
			// 如果文件不存在，则需要下载到cache指定的文件中
			// 创建URL对象
			URL imageUrl = new URL(path);

			// 根据URL来打开一个Connection,并显示用户现在连接的是一个HTTP连接
			HttpURLConnection conn = (HttpURLConnection) imageUrl.openConnection();
			// 设置TimeOut时间以及请求方式
			conn.setConnectTimeout(5 * 1000);
			// Only the connect timeout is set; reads use the connection's default.
			conn.setRequestMethod("GET");
			conn.setDoInput(true);

			// Any status other than 200 writes nothing and returns null.
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {

				InputStream is = conn.getInputStream();
				FileOutputStream fos = new FileOutputStream(file);

				byte[] buffer = new byte[1024];
				int len = 0;

				// 将图片的信息记录到字节缓存去
				while ((len = is.read(buffer)) != -1) {
					fos.write(buffer, 0, len);
				}
				is.close();
				fos.close();

				// 构建成本机磁盘的一个Uri，并且返回
				return Uri.fromFile(file);
			}
		}
		return null;
	}

	/**
	 * Clearing the listener first stops a late back press from reaching the caller after the
	 * dialog is closed; the three timed loops are stopped with it.
	 */
	public void colseDialog() {
		cancelListener = null;
		mHandler.removeCallbacksAndMessages(null);
		mTipsHandler.removeCallbacksAndMessages(null);
		mCartoonHandler.removeCallbacksAndMessages(null);
		imageViews.clear();
		// mContainer is assigned in onCreate, so initDialog must have run before this.
		mContainer.removeAllViews();
		dialog.dismiss();
	}

	public int getProgress(){
		return progressBar.getProgress();
	}
	/**
	 * Swaps the download, speed and tip texts for the pressText message; showDownText reverses
	 * this only while tipText is gone.
	 */
	public void hideDownText(String info) {
		downloadText.setVisibility(View.GONE);
		speedText.setVisibility(View.GONE);
		pressText.setVisibility(View.VISIBLE);
		tipText.setVisibility(View.GONE);
		pressText.setText("현재 압축 중……" + info);
	}
	
	public void hideLoading() {
		loadingBar.setVisibility(ProgressBar.INVISIBLE);
	}
	
	/**
	 * Must run once before showing the dialog or using any setter, because onCreate assigns every
	 * view field; downloadImages comes last since it needs mContainer and params.
	 */
	public void initDialog() {
		View view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				ResourceUtil.getLayoutId(context, "patch_welcome_loading"), null);

		Window dialogWindow = dialog.getWindow();
		// The full-screen flag, MATCH_PARENT size and top-left gravity together make the dialog
		// cover the whole screen.
		dialogWindow.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		dialog.setContentView(view);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		dialogWindow.setGravity(Gravity.TOP | Gravity.LEFT);
		dialogWindow.setAttributes(lp);

		onCreate(view);
		
		downloadImages();
	}
	
	public boolean isShowing()
	{
		return dialog.isShowing();
	}
	
	public void myDialogCancel()
	{
		dialog.cancel();
	}
	
	public void myDialogShow()
	{
		dialog.show();
	}
	
	protected void onCreate(View view) {
		
		myhsv = (MyHorizontalScrollView) view.findViewById(ResourceUtil.getId(context, "myhsv"));
		mContainer = (LinearLayout) myhsv.findViewById(ResourceUtil.getId(context, "container"));
		
		params = new LinearLayout.LayoutParams(getWinWidth(), getWinHeight());
		ImageView imageView = new ImageView(context);
		imageView.setLayoutParams(params);
		Drawable drawable = context.getResources().getDrawable(ResourceUtil.getDrawableId(context, "ddl_splash"));
		setDrawableSize(drawable);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		imageView.setImageDrawable(drawable);
		// The built-in splash is page 0 and the only page until cached or downloaded images
		// arrive.
		imageViews.add(imageView);
		
		Log.e("Unity", "====wc onCreate 1");
		mContainer.addView(imageView);
		Log.e("Unity", "====wc onCreate 2");
		// The three timed loops start here and keep rescheduling themselves until colseDialog clears
		// the handlers.
		mHandler.sendEmptyMessageDelayed(0, DELAYED);
		mTipsHandler.sendEmptyMessageDelayed(0, TIPS_DELAYED);
		mCartoonHandler.sendEmptyMessageDelayed(0, 1000);
		

		tipText = (TextView) view.findViewById(ResourceUtil.getId(context, "patch_tiptext"));

		progressText = (TextView) view.findViewById(ResourceUtil.getId(context, "patch_progress_text"));
		downloadText = (TextView) view.findViewById(ResourceUtil.getId(context, "patch_download_text"));
		loadingBar = (ProgressBar) view.findViewById(ResourceUtil.getId(context, "patch_progress_load"));
		
		speedText = (TextView) view.findViewById(ResourceUtil.getId(context, "patch_speed_text"));
		
		// Not cancelable, so outside touches and the system back do not dismiss it; back release
		// goes to cancelListener instead.
		dialog.setCancelable(false);
		progressBar = (ProgressBar) view.findViewById(ResourceUtil.getId(context, "patch_progress"));
		progressBar.setIndeterminate(false);
		// setProgress depends on this maximum of 100.
		progressBar.setMax(100);
		progressBar.setProgress(0);
		
		new UpdateNoticeView(context, view);
		
		String tipStr = AutoUpdate.config.tips;
		if(tipStr != null) {
			// The config text may contain a literal backslash followed by n; it becomes a real
			// newline before splitting into tips.
			tipStr = tipStr.replace("\\n", "\n");
			tips = tipStr.split("\n");
		}
		
		tsTip = (TextSwitcher) view.findViewById(ResourceUtil.getId(context, "ts_tip"));
		textSwitcherSetting(tsTip);
		
		ivSmallStar = (ImageView) view.findViewById(ResourceUtil.getId(context, "iv_star_small"));
		ivStar = (ImageView) view.findViewById(ResourceUtil.getId(context, "iv_star"));
		ivCartoon = (ImageView) view.findViewById(ResourceUtil.getId(context, "iv_cartoon"));
		llCartoon = (LinearLayout) view.findViewById(ResourceUtil.getId(context, "ll_cartoon"));
		
		pressText = (TextView) view.findViewById(ResourceUtil.getId(context, "patch_presstext"));
	}

	public void setDownUpdate(String dowUpdate, String speeUpdate) {
		// An empty download text leaves both texts unchanged.
		if (!dowUpdate.equals("")) {
			downloadText.setText(dowUpdate);
			speedText.setText(speeUpdate);
		}
	}

	public void setOnCancelListener(android.content.DialogInterface.OnCancelListener onCancel) {
		cancelListener = onCancel;
	}
	
	public void setPressText(String str) {
		pressText.setText(str);
	}

	/**
	 * Last cartoon offset in pixels, so each animation starts where the previous one ended.
	 */
	private float fromX = 0, toX = 0;
	/**
	 * Maps the current task's 0-100 progress onto overall progress with integer division: with
	 * allTaskCount 4, nowTaskIndex 2 and progress 50 it gives 100/4*2 + 50/4 = 50 + 12 = 62, which
	 * sets the bar, the percent text and the cartoon offset.
	 */
	public void setProgress(int progress) {		
		//设置进度条实际总进度是100，修改了所有进度条的显示比例。
		progressBar.setMax(100);
		//更新进度条
		progressBar.setProgress( 
			//转换后的进度条进度（更新的）	
			100 / Task.allTaskCount * Task.nowTaskIndex	+ 
			//转换后的进度条进度（返回的）
			progress/Task.allTaskCount);
		
		//更新文字显示的进度
		progressText.setText((100 / Task.allTaskCount * Task.nowTaskIndex	+ progress/Task.allTaskCount) + "%");
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		
		float density  = context.getResources().getDisplayMetrics().density;
        
		// The offset is that fraction of the screen width minus 60 dp on each side: at 62, with
		// width 1080 and density 3, it is 0.62 * (1080 - 360) = 446.4 px.
		toX = (float) ((float) (100/Task.allTaskCount * Task.nowTaskIndex	+ progress/Task.allTaskCount) / 100.0  * (wm.getDefaultDisplay().getWidth() - (60 * 2 * density))); 
		
		// At 100 or more the cartoon is pinned to the right end of the track.
		if((100/Task.allTaskCount*Task.nowTaskIndex	+ progress/Task.allTaskCount) >= 100) {
			toX = wm.getDefaultDisplay().getWidth() - (60 * 2 * density);
		}
		TranslateAnimation ta = new TranslateAnimation(fromX, toX, 0, 0);
		ta.setFillAfter(true);
		// Zero duration with fillAfter makes the cartoon jump to toX and stay there.
		ta.setDuration(0);
		llCartoon.startAnimation(ta);
		fromX = toX;
	}
	
	/**
	 * Does nothing; the message is ignored.
	 */
	public void setTipMessage(String msg) {
	}

	public void setTipTextGone() {
		tipText.setVisibility(View.GONE);
	}

	/**
	 * Showing the tip text also blocks showDownText until setTipTextGone hides it.
	 */
	public void setTipTextShow() {
		tipText.setVisibility(View.VISIBLE);
		downloadText.setVisibility(View.GONE);
		speedText.setVisibility(View.GONE);
	}

	public void showDownText() {
		if (tipText.getVisibility() == View.GONE) {
			downloadText.setVisibility(View.VISIBLE);
			speedText.setVisibility(View.VISIBLE);
			pressText.setVisibility(View.GONE);
		}
	}
	
	/**
	 * The text argument is not used; only the loading bar becomes visible.
	 */
	public void showLoading(String text) {
		loadingBar.setVisibility(ProgressBar.VISIBLE);
	}
	
	public void showProcess() {
		progressBar.setVisibility(View.VISIBLE);
		downloadText.setVisibility(View.VISIBLE);
		speedText.setVisibility(View.VISIBLE);
	}
}
