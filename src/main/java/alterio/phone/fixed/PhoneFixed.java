/*
 * Builds a repair menu for the game. showChooseOptions offers three items, and each one goes
 * through showDialog with an int id, which opens a log viewer, a device information dialog or a
 * repair confirmation. The log viewer reads the text file whose path showChooseOptions stores in
 * url, so that method must run before a log request. The info dialog pulls two text blocks from a
 * fresh PhoneMessage. Confirming repair runs FixedGame on a new thread, which deletes the xuanqu
 * directory under the AutoUpdate.getSDPath() root and posts empty messages 2 and 1 to the caller's
 * Handler.
 */
package alterio.phone.fixed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alterio.autoupdate.AutoUpdate;
import com.alterio.autoupdate.ResourceUtil;

import alterio.phone.message.PhoneMessage;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class PhoneFixed implements AdapterView.OnItemClickListener 
{

	private Context context;

	private Handler mHandler;

	/**
	 * Ids passed to showDialog; only RIZHI, XINXI and XIUFU have a case there, so QUXIAO falls to
	 * the default branch and shows nothing.
	 */
	private static final int QUXIAO = 4;

	private static final int RIZHI = 3;

	private static final int XINXI = 2;

	private static final int XIUFU = 1;

	private ListViewAdapter adapter;

	private List<PhoneInfo> list;

	private LinearLayout layout;

	private ListView mListView;

	/**
	 * Path of the log file shown by the RIZHI dialog; it stays null until showChooseOptions sets
	 * it.
	 */
	private String url;

	public PhoneFixed(Context context, Handler mHandler)
	{
		list = new ArrayList<PhoneInfo>();
		this.context = context;
		this.mHandler = mHandler;
	}

	/**
	 * Deletes depth first, removing children before their directory, because File.delete fails on
	 * a directory that still has entries. A path that is neither a file nor a directory, such as
	 * one that doesn't exist, is left alone.
	 */
	private void deleteFile(File file)
	{
		if (file.isFile())
		{
			file.delete();
			return;
		}
		if (file.isDirectory())
		{
			File[] childFile = file.listFiles();
			if (childFile == null || childFile.length == 0)
			{
				file.delete();
				return;
			}
			for (int i = 0; i < childFile.length; i++)
			{
				deleteFile(childFile[i]);
			}
			file.delete();
		}
	}

	/**
	 * Refills list with a single entry whose ID is the string "1"; clearing it first keeps
	 * repeated calls from adding duplicates.
	 */
	private void getData()
	{
		list.clear();
		PhoneInfo info1 = new PhoneInfo();

		info1.setPhoneID(1 + "");
		info1.setPhoneTitle("LOG日志");
		list.add(info1);
	}

	private View getDataRizhi()
	{
		LayoutInflater factory = LayoutInflater.from(this.context);
		return factory.inflate(ResourceUtil.getLayoutId(this.context,
				"ddl_fixed_alertdialog"), null);

	}

	/**
	 * Reads the whole file at fileName from the file system and returns its text, decoding each
	 * 1024-byte chunk with the platform default charset. It returns an empty string if the file is
	 * absent or the path is null, because new File(null) throws a NullPointerException that the
	 * catch below absorbs. On a read error it returns the text gathered so far.
	 */
	private String getFromAssets(String fileName)
	{
		String result = "";
		InputStream in = null;
		try
		{
			Log.e("Unity", "====================getFromAssets============"
					+ fileName);
			File file = new File(fileName);
			if (!file.exists())
			{
				return result;
			}
			in = new FileInputStream(file);

			if (in == null)
				return result;
			// 创建byte数组
			byte[] buffer = new byte[1024];
			// 将文件中的数据读到byte数组中
			int len;
			while ((len = in.read(buffer)) != -1)
			{
				result += new String(buffer, 0, len);
			}
		}
		catch (Exception e)
		{

			e.printStackTrace();
		}
		finally
		{
			try
			{
				if (in != null)
				{
					in.close();
				}
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Called on a worker thread from the XIUFU dialog; when the directory is missing it only logs.
	 */
	public void FixedGame()
	{
		String sdPath = AutoUpdate.getSDPath();
		String dirName = sdPath + "/xuanqu";
		File file = new File(dirName);
		if (file.exists())
		{
			deleteFile(file);
			return;
		}
		Log.e("Unity", "不存在xuanqu目录。");
	}

	/**
	 * A fresh PhoneMessage on each call matters, because PhoneMessage appends to its own fields
	 * and a reused instance would repeat earlier text.
	 */
	public String getPhoneMessage()
	{
		PhoneMessage message = new PhoneMessage();
		return message.getPhoneMessage(context);
	}

	public String getPhoneNei()
	{
		PhoneMessage message = new PhoneMessage();
		return message.getPhoneNeic(context);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// Maps list positions 1 to 3 onto the log, info and repair dialogs; position 0 and any
		// other position do nothing.
		switch (position)
		{
		case 1:
			showDialog("日志", "Log日志", RIZHI);
			break;
		case 2:
			showDialog("信息", "本机信息", XINXI);
			break;
		case 3:
			showDialog("修复", "修复", XIUFU);
			break;
		}
	}

	public void showChooseOptions()
	{
		Log.e("Unity", "getdialog----->");
		// Set here because showDialog reads url in its RIZHI case.
		url = AutoUpdate.getSDPath() + "/xuanqu/lwts/Logs/DebugLog_1.txt";
		final String[] items =
		{ "Log日志", "手机信息", "问题修复" };
		AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
		builder.setTitle("提示");
		builder.setCancelable(false);
		builder.setItems(items, new DialogInterface.OnClickListener()
		{

			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// which is the index into items, so 0, 1 and 2 follow the order of that array.
				switch (which)
				{
				case 0:
					showDialog("日志", "Log日志", RIZHI);
					break;
				case 1:
					showDialog("信息", "本机信息", XINXI);
					break;
				case 2:
					showDialog("修复", "修复需要清理并重新下载资源，请在wifi网络环境下进行，", XIUFU);
					break;
				default:
					break;
				}
			}
		});
		builder.setNeutralButton("取消", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		});

		builder.create().show();

	}

	/**
	 * id selects a case. The RIZHI and XIUFU dialogs use title and msg, but XINXI builds its own
	 * dialog and ignores both.
	 */
	public void showDialog(String title, String msg, int id)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
		builder.setTitle(title);
		builder.setMessage(msg);

		switch (id)
		{
		case RIZHI:
			builder.setNegativeButton("取消", null);
			// The inflated layout must contain the fixedalertmessage and fixedalertmessage1 text
			// views, or findViewById returns null and the setText calls throw.
			View viewlayout = getDataRizhi();
			builder.setView(viewlayout);
			TextView title1 = (TextView) viewlayout
					.findViewById(ResourceUtil.getId(this.context,
							"fixedalertmessage"));
			title1.setText(msg);

			TextView tvTitle = (TextView) viewlayout.findViewById(ResourceUtil
					.getId(this.context, "fixedalertmessage1"));
			// 显示信息
			String s = getFromAssets(url);
			Log.e("Unity", "=============s==============" + s);
			tvTitle.setText(s);
			builder.create().show();
			break;
		case XINXI:
			showLocalInformations(getPhoneMessage(), getPhoneNei());
			break;
		case XIUFU:
			builder.setNegativeButton("取消", null);
			builder.setPositiveButton("确定修复", new DialogInterface.OnClickListener()
			{

				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					// Deletion runs off the UI thread. The handler gets 2 before FixedGame and 1
					// after it; if FixedGame throws, the exception is swallowed and 1 is never
					// sent.
					new Thread(new Runnable()
					{

						@Override
						public void run()
						{
							try
							{
								mHandler.sendEmptyMessage(2);
								FixedGame();
								mHandler.sendEmptyMessage(1);
							}
							catch (Exception e)
							{
							}
						}
					}).start();
				}
			});
			builder.create().show();
			break;
		default:
			break;
		}
	}

	/**
	 * message fills the first text view and NeiCun the second, in the same layout the log dialog
	 * uses; the cancel button only closes the dialog.
	 */
	protected void showLocalInformations(String message, String NeiCun)
	{
		View layout = LayoutInflater.from(this.context).inflate(
				ResourceUtil.getLayoutId(this.context, "ddl_fixed_alertdialog"),
				null);

		TextView title = (TextView) layout.findViewById(ResourceUtil.getId(
				this.context, "fixedalertmessage"));
		TextView mag = (TextView) layout.findViewById(ResourceUtil.getId(
				this.context, "fixedalertmessage1"));
		title.setText(message);
		mag.setText(NeiCun);
		new AlertDialog.Builder(this.context)
		.setTitle("本机信息").setView(layout).setNegativeButton("取消", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
			}
		}).create().show();
	}

}
