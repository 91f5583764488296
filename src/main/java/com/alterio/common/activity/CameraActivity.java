/*
 * Takes a photo with the camera or picks one from the gallery, sends it through the system crop
 * activity at a 9:10 aspect with 270x300 output, then saves a large and a small JPEG named after
 * the roleId extra and tells Unity the name. onCreate starts the camera (PHOTO_HRAPH) or the
 * picker (PHOTO_ZOOM); both results lead to startPhotoZoom, which asks for PHOTO_RESULT, and that
 * result carries the cropped bitmap to the two save methods. m_FileName is static, so it is shared
 * across instances.
 */
package com.alterio.common.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.widget.Toast;

import com.alterio.common.inface.SDKManager;
import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class CameraActivity extends Activity {
    
    /**
     * Values of the "type" extra read in onCreate.
     */
    public static final byte CAPTURETYPE_CAMERA = 1;
    public static final byte CAPTURETYPE_PHOTO = 2;
    
    public String m_SavePath = "";
    public String m_RefreshPath = "file://" + Environment.getExternalStorageDirectory();
    
    public static String m_FileName = "image";
    
    /**
     * Asks the media scanner to rescan the public DCIM directory before the image is handed to the
     * crop activity.
     */
    public void allRefresh(){
        MediaScannerConnection.scanFile(this, new String[] {
            Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DCIM).getPath() }, null, null);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        BaseActivity.isPause = true;
        // NONE is 0, the same value as a cancelled result, so backing out of the camera, picker or
        // crop closes this activity.
        if (resultCode == NONE)
        {
            finish();
            return;
        }
        // The camera writes to temp.jpg through EXTRA_OUTPUT, so this branch reads that file and
        // sits outside the data check, as the image does not come from the intent.
        if (requestCode == PHOTO_HRAPH) {
            allRefresh();
            startPhotoZoom(Uri.fromFile(new File(Environment.getExternalStorageDirectory()
                + "/temp.jpg")));
        }
        if (data != null) {
            // For a gallery pick, the intent's data is the chosen image's URI.
            if (requestCode == PHOTO_ZOOM) {
            	allRefresh();
                startPhotoZoom(data.getData());
            } else if (requestCode == PHOTO_RESULT) {
                // The cropped bitmap arrives in the "data" extra because startPhotoZoom sets
                // return-data.
                Bitmap bitmap = data.getParcelableExtra("data");
                try {
                    // Both saves work on this mutable RGB_565 copy; the big picture must be saved
                    // first, because saveBitmapAsSmallPic may recycle the bitmap it is given.
                    Bitmap picture = bitmap.copy(Bitmap.Config.RGB_565, true);
                    saveBitmapAsBigPic(picture);
                    saveBitmapAsSmallPic(picture);
                    // Unity is told only when both pictures were saved.
                    if (UnityPlayer.currentActivity != null) {
                    	SDKManager.sendUnityMessage("OnCaptureTextureResult", m_FileName);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                
                // The activity closes whether or not the saves succeeded.
                finish();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    /** 任意图片的 MIME 类型 */  
    public static final String IMAGE_UNSPECIFIED = "image/*";  
    /**
     * Request codes; NONE also serves as the cancelled-result check.
     */
    public static final byte NONE = 0;  
    public static final byte PHOTO_HRAPH = 1;// 拍照  
    public static final byte PHOTO_ZOOM = 2 ; // 缩放  
    public static final byte PHOTO_RESULT = 3 ;// 结果  
	/**
	 * Suffixes of the saved files: name_0.jpg is the small picture, name_1.jpg the big one.
	 */
	public static final byte IMAGE_TYPE_SMALL = 0;
	public static final byte IMAGE_TYPE_BIG = 1;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Intent mIntent = getIntent();
        // The save path is joined to the file name with no separator, so it has to end with one.
        m_FileName = mIntent.getStringExtra("roleId");
        m_SavePath = mIntent.getStringExtra("savePath");
        byte capType = mIntent.getByteExtra("type", NONE);
        if (capType == CAPTURETYPE_CAMERA) {
            // The camera is started only if some app resolves the capture intent; otherwise a
            // toast is shown.
            PackageManager packageManager = SDKManager.currentActivity.getPackageManager(); 
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);    
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "temp.jpg")));  
            
            if (intent.resolveActivity(packageManager) != null){
                startActivityForResult(intent, PHOTO_HRAPH);
            } else {
                Toast.makeText(this, "无法打开系统照相机", Toast.LENGTH_SHORT).show();
            }
        } else if (capType == CAPTURETYPE_PHOTO) {
            Intent intent = new Intent(Intent.ACTION_PICK, null);    
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_UNSPECIFIED);    
            startActivityForResult(intent, PHOTO_ZOOM);    
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        
        // The back key closes the activity on its first press and not on key repeats.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){
            finish();
        }
        
        return super.onKeyDown(keyCode, event);
    }
    
    /**
     * Stretches the image to exactly 270x300 only when both sides are below that, e.g. 135x150
     * scales by 2.0 on each axis; anything larger is saved unchanged as JPEG at quality 85,
     * replacing name_1.jpg.
     */
    public void saveBitmapAsBigPic(Bitmap bitmap) throws Exception{
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        if (w < 270 && h < 300) {
            float scaleWidth = ((float) 270) / w;
            float scaleHeight= ((float) 300) / h;
            Matrix matrix = new Matrix();
            matrix.postScale(scaleWidth, scaleHeight);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
        }
        
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 85, baos);
        File fdir = new File(m_SavePath);
        if (!fdir.exists()) {
            fdir.mkdirs();
        }
        File fileImg = new File(m_SavePath + m_FileName + "_" + IMAGE_TYPE_BIG + ".jpg");
        if (fileImg.exists()) {
            fileImg.delete();
        }
        fileImg.createNewFile();
        // 将要保存图片的路径  
        FileOutputStream foutput = new FileOutputStream(fileImg);

        // On a write failure both streams are closed quietly and the exception is rethrown, so the
        // caller skips the Unity message.
        try {
            foutput.write(baos.toByteArray());
            baos.flush();
            baos.close();
            foutput.flush();
            foutput.close();
        } catch (Exception e) {
            try {
                baos.close();
            } catch (Exception e1) {
                
            }
            try {
                foutput.close();
            } catch (Exception e2) {
                
            }
            throw e;
        }
        
    }
    
    /**
     * Scales to exactly 90x100 when either side reaches that size, e.g. 270x300 scales by one
     * third on each axis, then recycles the given bitmap; smaller images are saved as they are
     * into name_0.jpg.
     */
    public void saveBitmapAsSmallPic(Bitmap bitmap) throws Exception{
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int newWidth = 90;
        int newHeight = 100;
        
        if (w >= newWidth || h >= newHeight)
        {
            float scaleWidth = ((float) newWidth) / w;
            float scaleHeight = ((float) newHeight) / h;
            Matrix matrix = new Matrix();
            matrix.postScale(scaleWidth, scaleHeight);
            Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
            // The caller's bitmap is unusable after this, which is why the big picture is saved
            // before this method runs.
            bitmap.recycle();  
            bitmap = newBitmap;
        }
  
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 85, baos);
        File fdir = new File(m_SavePath);
        if (!fdir.exists()) {
            fdir.mkdirs();
        }
        File fileImg = new File(m_SavePath + m_FileName + "_" + IMAGE_TYPE_SMALL + ".jpg");
        if (fileImg.exists()) {
            fileImg.delete();
        }
        fileImg.createNewFile();
        // 将要保存图片的路径  
        FileOutputStream foutput = new FileOutputStream(fileImg);
        
        try {
            foutput.write(baos.toByteArray());
            baos.flush();
            baos.close();
            foutput.flush();
            foutput.close();
        } catch (Exception e) {
            try {
                baos.close();
            } catch (Exception e1) {
                
            }
            try {
                foutput.close();
            } catch (Exception e2) {
                
            }
            throw e;
        }
        
    }
    
    /**
     * Asks the system crop activity for a 9:10 region scaled to 270x300 and returned inline, which
     * onActivityResult then handles as PHOTO_RESULT.
     */
    public void startPhotoZoom(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");    
        intent.setDataAndType(uri, IMAGE_UNSPECIFIED);    
        intent.putExtra("crop", true);    
        intent.putExtra("aspectX", 9);    
        intent.putExtra("aspectY", 10);    
        intent.putExtra("outputX", 270);    
        intent.putExtra("outputY", 300); 
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        intent.putExtra("return-data", true);    
        startActivityForResult(intent, PHOTO_RESULT);
    }
}
