/*
 * Creates a GL surface whose renderer draws nothing. It only records the GPU renderer, vendor and
 * version into the static strMessage, which PhoneMessage.getPhoneMessage puts at the head of its
 * report.
 */
package alterio.phone.message;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class PhoneGLSurfaceView extends GLSurfaceView 
{
	public static String strMessage = "";
	PhoneRender mRenderer;
	public PhoneGLSurfaceView(Context context) 
	{
		super(context);
		this.getHolder().setFormat(PixelFormat.RGB_565);
		mRenderer = new PhoneRender();
		this.setRenderer(mRenderer);
	}

	class PhoneRender implements Renderer
	{
		@Override
		public void onDrawFrame(GL10 gl)
		{}

		@Override
		public void onSurfaceChanged(GL10 gl, int width, int height) 
		{}

		@Override
		public void onSurfaceCreated(GL10 gl, EGLConfig config) 
		{
			// Stays empty until a surface exists; the check stops the section being appended twice
			// when onSurfaceCreated runs again.
			if(!strMessage.contains("GPU信息"))
			{
				strMessage += "GPU信息："+'\n';
				strMessage += "	渲染器："+gl.glGetString(GL10.GL_RENDERER) +'\n';
				strMessage += "	供应商："+gl.glGetString(GL10.GL_VENDOR) +'\n';
				strMessage += "	版本："+gl.glGetString(GL10.GL_VERSION);
			}
		}
	}
}
