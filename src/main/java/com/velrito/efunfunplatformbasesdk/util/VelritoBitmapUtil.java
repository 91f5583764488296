/*
 * Renders text into bitmaps through an off-screen TextView, draws those labels over a copy of a
 * background image at positions scaled to its size, and writes the result as a PNG under external
 * storage. The save helpers return the saved path relative to the storage root, or NO_SDCARD or
 * HAS_EXCEPTION, so callers compare against those constants. Label sizes and offsets are fractions
 * with denominators 720, 1280, 360 and 640, computed in integer arithmetic.
 */
package com.velrito.efunfunplatformbasesdk.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;

public class VelritoBitmapUtil {

	/**
	 * Sentinel results that saveBitmap returns in place of a path.
	 */
	public final static String	HAS_EXCEPTION					= "has_exception";			// 有异常
	public final static String	NO_SDCARD						= "no_sd_card";			// 无SD
	/**
	 * Fixed notice fragments that saveIdRecoveryBitmap and saveVelritoCountBitmap join around the
	 * game name.
	 */
	private static final String Game_name_notice_1 = "이 이미지 통하여";
	private static final String Game_name_notice_2 = "의 게스트 게릭터 복구할 수 있으니 잘 보존 하시기 바랍니다.";
	private static final String Findback_gamename_notice_1="이 이미지는 Game Dreamer";
	private static final String Findback_gamename_notice_2="에서 생선한 아이디입니다.";
	
	public static String getSdCardPath() {
		if (hasSDCard())
			return Environment.getExternalStorageDirectory().getPath();

		return "";
	}

	public static boolean hasSDCard() {
		String status = Environment.getExternalStorageState();
		if (!status.equals(Environment.MEDIA_MOUNTED)) {
			return false;
		}

		return true;
	}
	
	/**
	 * Returns null when the file can't be opened or decoded.
	 */
	public static Bitmap getLocalBitmap(String url) {
		Bitmap bitmap = null;
		try {
			FileInputStream fis = new FileInputStream(new File(url));
			bitmap = new BitmapDrawable(fis).getBitmap();
			if (fis != null) {
				fis.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			bitmap = null;
		}
		return bitmap;
	}
	
	public static BitmapParamsObject getBitmapParamsObj(){
		return new BitmapParamsObject();
	}
	
	/**
	 * The text is parsed as HTML and laid out at exactly width by height pixels, with textSize in
	 * pixels. Text containing the game_name string resource is drawn white and left-aligned, other
	 * text black and centered. Colors and gravity are set before buildDrawingCache, so the
	 * returned cache bitmap includes them.
	 */
	public static Bitmap drawRect(Context mContext, String nameStr, int width, int height, int color,float textSize) {
		TextView tv = new TextView(mContext);
		int gravity = Gravity.LEFT;
		int textColor = 0xff000000;
		if (nameStr.contains(mContext.getString(mContext.getResources().getIdentifier("game_name", "string", mContext.getPackageName())))) {
			textColor = 0xffffffff;
			gravity = Gravity.LEFT;
		} else {
			gravity = Gravity.CENTER;
		}
		tv.setText(Html.fromHtml(nameStr));
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		tv.setDrawingCacheEnabled(true);
		tv.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		tv.layout(0, 0, tv.getMeasuredWidth(), tv.getMeasuredHeight());
		tv.setBackgroundColor(color);
		tv.setTextColor(textColor);
		tv.setGravity(gravity);
		tv.buildDrawingCache();
		return tv.getDrawingCache();
	}
	
	/**
	 * Saves as velrito_uid_recovery.png directly under the storage root.
	 */
	public static String saveBitmap(Bitmap bitmap, Context mContext) {
		return saveBitmap(bitmap, "", mContext);
	}
	
	public static String saveBitmap(Bitmap bitmap, String path, Context mContext) {
		return saveBitmap(bitmap, path, "velrito_uid_recovery.png", mContext);
	}

	/**
	 * Returns path + "/" + name relative to external storage, e.g.
	 * "/velrito/DUKR/velrito_uid_recovery.png"; path is appended straight to the storage root, so
	 * a non-empty path needs a leading slash.
	 */
	public static String saveBitmap(Bitmap bitmap, String path, String name, Context mContext) {
		File file = null;
		String bitmapPath = "";
		try {
			bitmapPath = path + "/" + name;
			if (hasSDCard()) {
				String storehouse = Environment.getExternalStorageDirectory().getPath();
				String dirPath = storehouse + path + "/";
				String filePath = dirPath + name;
				// Also writes the game_name string into game_name_file.db in the same folder
				// through FileUtil.
				FileUtil.writeFile(storehouse+path, "game_name_file.db", mContext.getString(mContext.getResources().getIdentifier("game_name", "string", mContext.getPackageName())));
				file = new File(dirPath);
				if(!file.exists()){
					file.mkdirs();
				}
				
				File bitmapFile = new File(filePath);
				if (!bitmapFile.exists()) {
					bitmapFile.createNewFile();
				}
				
				FileOutputStream fos = new FileOutputStream(bitmapFile);
				// PNG is lossless, so the quality value 100 is ignored.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
				
				// Asks the media scanner to index the new file so gallery apps can list it.
				Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
				Uri contentUri = Uri.fromFile(bitmapFile);
				mediaScanIntent.setData(contentUri);
				mContext.sendBroadcast(mediaScanIntent);
				
				fos.flush();

				if (fos != null) {
					fos.close();
				}
			} else {
				bitmapPath = NO_SDCARD;
			}
		} catch (Exception e) {
			VelritoLog.e("Exception", e.toString());
			bitmapPath = HAS_EXCEPTION;
		}
		return bitmapPath;
	}
	
	/**
	 * Draws the guest id and password on white strips plus a blue notice naming the game, then
	 * saves to /velrito/DUKR/velrito_uid_recovery.png. For a 720 by 1280 image, textSize is
	 * 720*25/360 = 50, each strip is 640 by 75 at x 40 with y 410 and 670, and the notice is 640
	 * by 110 at (40, 920) with text size 30.
	 */
	public static String saveIdRecoveryBitmap(Context context,Bitmap bitmap,String uid,String pwd){
		Bitmap b = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(b);
        String noticeTxt;
        Bitmap gameNameBitmap;
        Bitmap guestID;
        Bitmap guestPw;
        float textSize=bitmap.getWidth()*25/360;
        canvas.drawBitmap(bitmap, 0, 0, null);
        
        // The notice contains the game name, so drawRect renders it white and left-aligned, with
        // the name itself black through the font tag.
        noticeTxt=Game_name_notice_1+ "<font color=\"" + "#000000" + "\">" + context.getString(context.getResources().getIdentifier("game_name", "string", context.getPackageName())) + "</font>" + Game_name_notice_2;
        guestID=drawRect(context, uid, bitmap.getWidth()*640/720, bitmap.getHeight()*75/1280, 0xffffffff,textSize);
        guestPw=drawRect(context, pwd, bitmap.getWidth()*640/720, bitmap.getHeight()*75/1280, 0xffffffff,textSize);
        gameNameBitmap = drawRect(context, noticeTxt, bitmap.getWidth()*320/360, bitmap.getHeight()*55/640, Color.parseColor("#008FD3"),bitmap.getWidth()*30/720);
        
        canvas.drawBitmap(guestID, canvas.getWidth() * 40 / 720, canvas.getHeight() * 410 / 1280, null);
        canvas.drawBitmap(guestPw, canvas.getWidth() * 40 / 720, canvas.getHeight() * 670 / 1280, null);
        canvas.drawBitmap(gameNameBitmap, canvas.getWidth() * 20 / 360, canvas.getHeight() * 470 / 640, null);
        
        canvas.save(Canvas.ALL_SAVE_FLAG);
        canvas.restore();
        return saveBitmap(b,"/velrito/DUKR",context);
	}
	
	/**
	 * Draws each string at the position and size stored under that same string in params, on a
	 * bgColor background parsed by Color.parseColor; every string needs an entry, and the result
	 * is saved as velrito_uid_recovery.png at the storage root.
	 */
	public static String saveStringBitmap(Context context,Bitmap bitmap,List<String> strings,Map<String,BitmapParamsObject> params, String bgColor){
		Bitmap b = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(b);
        Bitmap gameNameBitmap;
        float textSize=bitmap.getWidth()*25/360;
        BitmapParamsObject bo;
        canvas.drawBitmap(bitmap, 0, 0, null);
        for (String string : strings) {
			bo=params.get(string);
			gameNameBitmap = drawRect(context, string, bo.width, bo.heigh, Color.parseColor(bgColor),textSize);
			canvas.drawBitmap(gameNameBitmap, bo.left, bo.top, null);
		}
        canvas.save(Canvas.ALL_SAVE_FLAG);
        canvas.restore();
        return saveBitmap(b,context);
	}
	
	/**
	 * Draws the given id and a game-name notice, then saves as /velrito/DUKR/velrito_<efunId>.png.
	 * For a 720 by 1280 image the id strip is 640 by 75 at (35, 485) with text size 38, and the
	 * notice is 650 by 94 at (38, 760).
	 */
	public static String saveVelritoCountBitmap(Context context,Bitmap bitmap,String efunId){
		Bitmap b = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(b);
        String noticeTxt;
        Bitmap gameNameBitmap;
        Bitmap efunIdBitmap;
        float textSize=bitmap.getWidth()*19/360;
        canvas.drawBitmap(bitmap, 0, 0, null);
        noticeTxt=Findback_gamename_notice_1+ "<font color=\"" + "#000000" + "\">" + context.getString(context.getResources().getIdentifier("game_name", "string", context.getPackageName())) + "</font>" + Findback_gamename_notice_2;
        efunIdBitmap=drawRect(context, efunId, bitmap.getWidth()*640/720, bitmap.getHeight()*75/1280, 0xffffffff,textSize);
        gameNameBitmap = drawRect(context, noticeTxt, bitmap.getWidth()*325/360, bitmap.getHeight()*47/640, Color.parseColor("#008FD3"),bitmap.getWidth()*30/720);
        canvas.drawBitmap(efunIdBitmap, canvas.getWidth() * 35 / 720, canvas.getHeight() * 485 / 1280, null);
        canvas.drawBitmap(gameNameBitmap, canvas.getWidth() * 19 / 360, canvas.getHeight() * 380 / 640, null);
        canvas.save(Canvas.ALL_SAVE_FLAG);
        canvas.restore();
        return saveBitmap(b,"/velrito/DUKR","velrito_"+efunId+".png",context);
	}
}
