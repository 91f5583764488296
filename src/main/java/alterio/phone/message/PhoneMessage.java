/*
 * Collects device and game details into two text reports. getPhoneMessage joins the GPU text from
 * PhoneGLSurfaceView, the build model and release, the app version code, the contents of the
 * chosen version file under xuanqu/lwts/config and a listing of xuanqu/lwts. getPhoneNeic joins
 * total and available memory with the lines of /proc/cpuinfo. Both append to instance fields
 * instead of starting fresh strings, so each further call on the same instance adds another copy.
 * The memory helpers need a context that is an Activity.
 */
package alterio.phone.message;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.text.format.Formatter;
import android.util.Log;

import com.alterio.autoupdate.AutoUpdate;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.InputStream;

public class PhoneMessage 
{
    private String strMessage = "";
    private String strNeiCun = "";
	public PhoneMessage()
	{
	}
	
	/**
	 * 读取cpu信息
	 * @return 
	 */
	private String getCPUInfo()
	{
		String cpuinfo = "";
		String tmp = ""; 
		try 
		{
			FileReader fr = new FileReader("/proc/cpuinfo"); 
			BufferedReader br = new BufferedReader(fr, 8192); 
			// Copies every non-empty line with a tab in front; on a read error the text gathered
			// so far is returned.
			do 
			{
				tmp = br.readLine();
				if(tmp != null && !"".equals(tmp))
					 cpuinfo += "	" + tmp +'\n';
			}while (tmp!= null); 
			br.readLine();
			br.close();
			fr.close();
		}  
		catch (Exception iox) 
		{  
			Log.e("Unity", "读取CPU信息有误."+iox);
		}
		return cpuinfo;
	}

	/**
	 * 读取内存信息
	 * @param context
	 * @return
	 */
	private String getTotalMemory(Context context)
	{
		long total = 0;
		try
		{
			FileReader fr = new FileReader("/proc/meminfo");
			BufferedReader br = new BufferedReader(fr, 8192);
			String line;
			line = br.readLine();
			String[] fields = line.split("\\s+");
			// The first line of /proc/meminfo holds the total in kB as its second field. For
			// example, "MemTotal: 2048000 kB" gives 2048000 × 1024 = 2097152000 bytes. The 1024L
			// makes the product a long, because any total above 2097151 kB would overflow an int.
			total = Integer.valueOf(fields[1]) * 1024L;
			br.close();
			fr.close();
		}
		catch (Exception e)
		{
			Log.e("Unity", "读取内存信息有误."+e);
		}
		// The context must be an Activity or the cast throws; when parsing fails, total stays 0 and
		// the result is a formatted zero size.
		return Formatter.formatFileSize(((Activity)context).getBaseContext(), total);
	}

	private String getAvailMemory(Context context)
	{
		ActivityManager am = (ActivityManager) context.
				getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(memoryInfo);
		// Also casts to Activity, so any other context type throws ClassCastException.
		return Formatter.formatFileSize(((Activity)context).getBaseContext(),
				memoryInfo.availMem);
	}
	
	/**
	 * Lists the entry names of xuanqu/lwts in the order listFiles returns them, each as "lwts/"
	 * plus the name and a full-width comma. A missing or unreadable directory gives an empty
	 * string.
	 */
	private String getResDirectory()
	{
		String resString = "";
		File file = new File(AutoUpdate.getSDPath()+"/xuanqu/lwts");
		File[] files = file.listFiles();
		if(files != null)
		{
			for(File resFile : files)
			{
				resString += "lwts/" + resFile.getName() + "，";
			}
		}
		else
		{
			return resString;
		}	
		return resString;
	}
	
	/**
	 * Picks the config file with the highest single digit after "version" and returns its entire
	 * contents. Names without "version", and names that contain it but are neither longer than
	 * version.txt nor equal to it, keep ext at -1 and are never chosen. Because version.txt sets
	 * ver to 0, the result depends on listing order. Listing version2.txt, version.txt,
	 * version5.txt ends on version5.txt, while listing version5.txt then version.txt ends on
	 * version.txt.
	 */
	private String getResVersion()
	{
		//版本控制文件名，例如：version1.txt
		String resString = "";
		String strConfig = AutoUpdate.getSDPath()+"/xuanqu/lwts/config";
		File configDir = new File(strConfig);
		int ver = -1;
		String fileName = "";
		File[] fs = configDir.listFiles();
		if(fs != null)
		{
			for (int i=0;i<fs.length;++i) 
			{
				int ext = -1; 
				String temp = fs[i].getName();
				if(temp.contains("version"))
				{
					if(temp.length() > ("version.txt").length())
					{
						// Only the single character after "version" is parsed, so version12.txt
						// counts as 1, and a name with a non-digit there is skipped.
						String versionString = 
								temp.substring("version".length(),
								"version".length()+1);
						
						if(null == versionString || "".equals(versionString))
						{
							continue;
						}
						else
						{
							try {
								ext = Integer.valueOf(versionString);
							} catch (NumberFormatException e) {
								continue;
							}
						}
					}
					else
					{
						if(temp.equals("version.txt"))
						{
							// version.txt 总是覆盖已选中的文件
							ver = 0;
							fileName = temp;
							continue;
						}
						else
							continue;
					}
				}
				if(ver < ext) 
				{
					ver = ext;
					fileName = temp;
				}
			}
		}
		else
		{
			return resString;	//空
		}	
		// ver stays -1 when no file qualified, and the result is then empty.
		if(ver != -1)
		{	String configName=strConfig+"/"+fileName;
			File file = new File(configName);
			if (!file.exists()) 
				return resString;
			try
			{
				InputStream fis = new FileInputStream(file);
				if(fis != null)
				{
					byte[] buf = new byte[1024];
		            ByteArrayOutputStream baos = new ByteArrayOutputStream();

					while(true)
		            {
		            	int l = fis.read(buf);
		            	if(l == -1)
		            		break;
		            	baos.write(buf, 0, l);
		            }
		            fis.close();
		            baos.close();
		            // Decodes the whole file at once with the platform default charset.
		            resString = new String(baos.toByteArray());
				}
			}
			catch(Exception e)
			{
				Log.e("Unity", "读取资源版本号有误."+e);
			}
		}
		return resString;		
	}
	
	/**
	 * Returns -1 when the package lookup fails.
	 */
	private int getAppVersionCode(Context context)
	{
		int ret = -1;
		PackageManager pm = context.getPackageManager();
		try 
		{
			PackageInfo info = 
					pm.getPackageInfo(context.getPackageName(), 0);
			ret = info.versionCode;
		} 
		catch (PackageManager.NameNotFoundException e) 
		{
			//这步应该不会出现
			Log.e("Unity", "读取应用版本号信息有误."+e);
		}
		return ret;
	}	
	
	/**
	 * The report runs in this order: the GPU section, the model, the Android release, the version
	 * code and resource version on one line, the external storage path, then the resource listing.
	 */
	public String getPhoneMessage(Context context)
	{
	    strMessage += PhoneGLSurfaceView.strMessage+'\n';
		strMessage += "手机机型："+android.os.Build.MODEL + '\n';
	    strMessage += "系统版本号："+android.os.Build.VERSION.RELEASE+'\n';
	    strMessage += "游戏版本号："+getAppVersionCode(context)+"，";
	    strMessage += "资源版本号："+getResVersion()+'\n';
	    strMessage += "扩展卡："+Environment.getExternalStorageDirectory() + '\n';
	    strMessage += "资源目录："+'\n'+getResDirectory();
	    return strMessage;
	}
	
	public String getPhoneNeic(Context context)
	{
		// CPU info is read before the memory values, and both memory helpers require an Activity
		// context.
		String cpuInfo = getCPUInfo();
		strNeiCun += "总内存：" + getTotalMemory(context) +
				"，可用内存："+getAvailMemory(context)+'\n';
		strNeiCun += "CPU信息："+cpuInfo+'\n';
		return strNeiCun;
	}
}
