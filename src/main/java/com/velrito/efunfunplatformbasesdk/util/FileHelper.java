/*
 * Static file and storage helpers for the SDK. They create, read, append to and delete files and
 * directories, check external storage state and free space, load a key:value config file, and keep
 * booleans and strings in the "FILEPATH" shared preferences. Most file operations go through
 * createFile, so reading or sizing a missing path first creates an empty file. Write failures are
 * passed to checkSdCard, which turns them into SDUnavailableException or SDNotEnouchSpaceException
 * depending on whether external storage is mounted. loadProperties takes its stream from
 * readSystemProperties, which prefers a copy of system.properties in the app's files directory and
 * otherwise uses the bundled asset.
 */
package com.velrito.efunfunplatformbasesdk.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.StatFs;

import com.velrito.exception.SDNotEnouchSpaceException;
import com.velrito.exception.SDUnavailableException;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.HashMap;

public class FileHelper {

    public static final String CONFIG_FILENAME = "system.properties";
    /**
     * Source selectors for readSystemProperties; LOADFROM_SDCARD tries the files-directory copy
     * before falling back to the asset.
     */
    private static final int LOADFROM_ASSETS = 0;

    private static final int LOADFROM_SDCARD = 1;
    /**
     * Return codes shared by the writeFile overloads and getLocalFileSize: NONE (0) means nothing
     * was written or there is no size.
     */
    public static final int NONE = 0;
    public static final int ERROR = -1;
    /**
     * Chunk size in bytes for the read loop in readFile.
     */
    private static final int MAX_LENTH = 1024;

    /**
     * Relative path for the internal root used by makeRootDir; java.io.File resolves it against
     * the process working directory, not against the app's files directory.
     */
    public static final String fileName = "./data/data/com.velrito.app/files/velrito";

    /**
     * 判断手机上是否有sd
     * 
     * @param bt
     * @throws SDUnavailableException
     * @throws SDNotEnouchSpaceException
     */
    public static void checkSdCard(byte[] bt) throws SDUnavailableException, SDNotEnouchSpaceException {
        // Always throws: the failure is reported as unavailable storage when nothing is mounted
        // and as lack of space otherwise.
        String sdStatus = Environment.getExternalStorageState();
        if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) { // 如果SD卡未挂载

            throw new SDUnavailableException("sd_Unavailable");
        } else { // SD卡已挂载，视为空间不足

            throw new SDNotEnouchSpaceException("sd_NotEnoughSpace");
        }
    }

    /**
     * 图片下载存放
     * 
     * @param path
     * @param url
     * @return
     * @throws SDNotEnouchSpaceException
     */
    public static File createDownloadFile(String path, String url) throws SDNotEnouchSpaceException {

        // Plain concatenation with no separator added, so path must end with one:
        // "/sdcard/velrito/" + "a.png" gives "/sdcard/velrito/a.png".
        url = path + url;
        return createFile(url);
    }

    /**
     * 创建文件，如果已经存在，只返回存在的file
     * 
     * @param url
     * @return
     * @throws SDNotEnouchSpaceException 创建文件失败
     */
    public static File createFile(String url) throws SDNotEnouchSpaceException {
        File file = new File(url);
        // An existing file is returned as is, neither truncated nor checked to be a regular file.
        // Parent directories are not created, so a missing parent makes createNewFile throw, and
        // that surfaces as SDNotEnouchSpaceException carrying the IOException message.
        if (!FileHelper.isFileExist(file)) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                throw new SDNotEnouchSpaceException(e.getMessage());
            }
        }
        return file;
    }

    /**
     * 删除目录
     * 
     * @param dir
     * @return
     */
    public static boolean deldir(String dir) {

        // Deletes depth first: each subdirectory is emptied by a recursive call on its canonical
        // path before the entry itself is deleted, and the directory goes last. A missing path or
        // a plain file is left untouched, and the result is true in every case, so it does not
        // tell whether anything was removed.
        File dirfile = new File(dir);

        // 递归判断如果是一个目录，判断是否有内容，如果有内容的话先删除目录中的内容

        if ((dirfile.exists()) && (dirfile.isDirectory()))

        {

            // 如果当前对象是文件夹,进入递归

            if (dirfile.listFiles().length == 0) {

                // 调用删除文件方法

                dirfile.delete();

            } else {
                File files[] = dirfile.listFiles();

                int count = dirfile.listFiles().length;

                for (int j = 0; j < count; j++)

                {

                    if (files[j].isDirectory())

                    {

                        try {
                            // A failure to resolve the canonical path is only logged; the delete
                            // below then fails on the still non-empty subdirectory, and the loop
                            // goes on.
                            deldir(files[j].getCanonicalPath());
                        } catch (IOException e) {

                            e.printStackTrace();

                        }

                    }

                    // Runs for plain files and, after recursion, for subdirectories; delete
                    // results are ignored.
                    files[j].delete();

                }

                dirfile.delete();
            }

        }
        return true;

    }

    /**
     * 如果是一个文件夹，判断是否为空，不为空删除文件及文件，最后在删除文件夹
     * 
     * @param file
     * @return
     */
    public static boolean deleteDir(File file) {
        // Subdirectories recurse and regular entries go through deletefile, then the argument
        // itself is deleted, whether it is a file or an emptied directory. The result is true
        // whatever the delete calls report.
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) {
                    deleteDir(files[i]);
                } else {
                    deletefile(files[i]);
                }
            }
        }
        file.delete();
        return true;
    }

    /**
     * 如果是一个文件夹，进行递归，如果不为空
     * 
     * @param file
     * @return
     */
    public static boolean deleteFile(File file) {
        // Same traversal as deleteDir: the children are removed through deleteDir and deletefile,
        // then the argument itself is deleted.
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) {
                    deleteDir(files[i]);
                } else {
                    deletefile(files[i]);
                }
            }
        }
        file.delete();
        return true;
    }

    /**
     * 删除单个文件
     * 
     * @param file 文件路径
     */
    public static boolean deleteFile(String file) {
        // A null path gives false, and a path that does not exist counts as already deleted and
        // gives true. Otherwise the result is whatever File.delete reports, which is false for a
        // non-empty directory.
        if (file == null) {
            return false;
        } else {
            File f = new File(file);
            if (f.exists()) {
                return f.delete();
            } else {
                return true;
            }
        }
    }

    /**
     * 删除文件
     * 
     * @param file
     * @return
     */
    private static boolean deletefile(File file) {

        // Only regular files are deleted; directories and other entries are skipped, and the
        // result is always true.
        if (file.isFile()) {

            file.delete();
        }
        return true;
    }

    /**
     * 获取本地文件大小
     * 
     * @param url
     * @return
     */
    public static long getLocalFileSize(String url) {
        long localFileSize = NONE;
        File file = null;
        try {
            // createFile creates an empty file when the path is missing, so a missing file reports
            // 0 and exists afterwards. If creation throws, file stays null and the size is NONE.
            file = FileHelper.createFile(url);
        } catch (SDNotEnouchSpaceException e) {
            VelritoLog.e(e.getMessage(), "FileHelper.java getLocalFileSize() Exception");
        }
        if (FileHelper.isFileExist(file)) {
            localFileSize = file.length();
        } else {
            localFileSize = NONE;
        }
        return localFileSize;
    }

    /**
     * 获取手机可用空间的具体大小
     * 
     * @return
     */
    public static long getPhoneFreeBytesCount() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        // Both values are long before multiplying, so large volumes do not overflow int: 4096-byte
        // blocks times 1,000,000 available blocks give 4,096,000,000 bytes, past the int maximum.
        return availableBlocks * blockSize;
    }

    /**
     * 获取Sd卡可用空间的具体大小
     * 
     * @return
     */
    public static long getSdCardFreeBytesCount() {
        // Same block-size times available-blocks computation as getPhoneFreeBytesCount, taken on
        // the external storage directory.
        File path = Environment.getExternalStorageDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        return availableBlocks * blockSize;
    }

    /**
     * 判断文件是否存在
     * 
     * @param file
     * @return
     */
    public static boolean isFileExist(File file) {
        // A null File counts as missing, which getLocalFileSize relies on when createFile fails.
        if (file != null && file.exists()) {
            return true;
        }
        return false;
    }

    /**
     * 判断手机上是否有sd卡
     * 
     * @return
     */
    public static boolean isSdCardAvailable() {
        String sdStatus = Environment.getExternalStorageState();
        // Only the fully mounted state counts; read-only mounts and every other state give false.
        if (sdStatus.equals(Environment.MEDIA_MOUNTED)) { // SD卡已挂载

            return true;
        }

        return false;

    }

    /**
     * 加载system 配置文
     * 
     * @return
     */
    public static HashMap<String, String> loadProperties(Context context) {
        // Parses lines of the form key:value into a map. The result is null when neither source
        // could be opened; a read error after opening gives the entries parsed so far.
        HashMap<String, String> map = new HashMap<String, String>();

        InputStream in = null;

        try {

            // The SDCARD source already falls back to the asset when storage is unmounted or no
            // files-directory copy exists; this catch covers a failure to open either of those.
            try {
                in = readSystemProperties(context, LOADFROM_SDCARD);
            } catch (Exception e) {
                // 读取失败时改为加载assets中的配置文件
                try {
                    in = readSystemProperties(context, LOADFROM_ASSETS);
                } catch (IOException e1) {

                    e1.printStackTrace();
                }
            }

            // Reached only when the asset fallback also threw; the caller then gets null instead
            // of an empty map.
            if (in == null)
                return null;

            int c;
            StringBuffer sbf = new StringBuffer();

            // 逐行解析 "key:value"，跳过空行和以#开头的注释行
            while ((c = in.read()) != -1) {

                sbf.delete(0, sbf.length());
                // c already holds the line's first character from the outer read. Characters are
                // appended until a newline or end of stream, and each byte becomes one char.
                while (c != -1 && c != '\n') {
                    sbf.append((char)c);
                    c = in.read();
                }

                // trim also drops a trailing carriage return, so CRLF files parse the same way.
                String str = sbf.toString().trim();
                int index;

                if (str.length() != 0 && !str.startsWith("#")) {
                    // Splits at the first colon only and does not trim the parts: "size:10:20"
                    // gives key "size" and value "10:20", and "a : b" gives key "a " and value "
                    // b". Lines without a colon are ignored, and a repeated key keeps its last
                    // value.
                    index = str.indexOf(":");
                    if (index != -1)
                        map.put(str.substring(0, index), str.substring(index + 1));
                }

            }
        } catch (IOException e1) {

            e1.printStackTrace();
            VelritoLog.e("read property file", e1.getMessage() + "fail");

        } finally {

            // The stream is closed here whichever source opened it; a close failure is logged and
            // the map is still returned.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {

                    e.printStackTrace();
                    VelritoLog.e("read property file", e.getMessage() + "fail");
                }
            }
        }

        return map;
    }

    /**
     * 创建文件夹
     * 
     * @param path
     * @return
     */
    public static boolean makeDir(String path) {
        // Returns false whenever external storage is not mounted, even for an internal path.
        // Otherwise an existing path gives true (even if it is a file), and a missing one gives
        // the result of mkdirs, which also creates missing parents.
        File f = new File(path);
        boolean bl = false;
        if (FileHelper.isSdCardAvailable()) {
            if (!FileHelper.isFileExist(f)) {
                bl = f.mkdirs();
            } else {
                bl = true;
            }
        }

        return bl;
    }

    /**
     * 创建多个文件夹
     * 
     * @param path
     * @return
     */
    public static boolean makeDir(String path, String path1, String path2) {
        // Each missing path is created with mkdirs, but bl holds only the last mkdirs result. If
        // all three paths exist it returns false; if the first creation fails and the third
        // succeeds it returns true. Unlike the one-argument form, it does not check external
        // storage.
        boolean bl = false;
        File f = new File(path);
        if (!FileHelper.isFileExist(f)) {
            bl = f.mkdirs();
        }
        File f1 = new File(path1);
        if (!FileHelper.isFileExist(f1)) {
            bl = f1.mkdirs();
        }
        File f2 = new File(path2);
        if (!FileHelper.isFileExist(f2)) {
            bl = f2.mkdirs();
        }
        return bl;
    }

    /**
     * 创建项目的根目录
     * 
     * @return
     */
    public static boolean makeRootDir() {
        // With external storage mounted, the internal root is removed and the result comes from
        // makeDir on the external "velrito" directory. Otherwise the internal relative root is
        // kept or created, and the result is whether it exists.
        if (FileHelper.isSdCardAvailable()) {
            deldir(fileName);
        } else {
            File f = new File(fileName);
            return f.exists() || f.mkdirs();
        }
        return makeDir(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + "velrito");
    }

    /**
     * 读取sp 保存的boolean值，读取出错时返回false
     * 
     * @param context
     * @param param
     * @param defValue
     * @return
     */
    public static boolean readBooleanFromSpXml(Context context, String param, boolean defValue) {
        // Any exception gives false, not defValue; defValue applies only when the key is absent.
        boolean value = false;
        try {

            // All four preference helpers use the same private "FILEPATH" file, so keys stored by
            // storeBooleanToSpXml and storeStringToSpXml are read back here and in
            // readStringFromSpXml.
            SharedPreferences sp = context.getSharedPreferences("FILEPATH", Context.MODE_PRIVATE);
            value = sp.getBoolean(param, defValue);
        } catch (Exception e) {

        }
        return value;
    }

    /**
     * 读取文件内容,获取一个文件路径下的文件  RandomAccessFile 让程序员能够读取、写入和访问已存在的随机访问文件。
     * 
     * @param url
     * @return String类型的数据
     */
    public static String readFile(String url) {
        RandomAccessFile raf = null;
        byte[] buffer = new byte[MAX_LENTH];
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();

        try {
            try {
            	// createFile runs first, so a missing path is created empty and reads as "". If it
            	// throws, raf stays null, the loop is skipped and "" is returned. Opening in "rw"
            	// mode needs write access even for this read.
            	raf = new RandomAccessFile(FileHelper.createFile(url), "rw");
            } catch (SDNotEnouchSpaceException e) {
                VelritoLog.e(e.getMessage(), "sd not enouch sapce");
            }
            int count;
            // Reads up to MAX_LENTH bytes at a time and keeps only the count actually read.
            while (raf != null && (count = raf.read(buffer)) != -1) {
                bytes.write(buffer, 0, count);
            }
        } catch (IOException e) {
            e.printStackTrace();
            VelritoLog.e(e.getMessage(), " fail");
        } finally {
            try {
                if (raf != null) {
                    raf.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                VelritoLog.e(e.getMessage(), " fail");
            }
        }
        // Decoded with the platform default charset; an IOException stops reading, and what was
        // collected so far is returned.
        return bytes.toString();
    }

    /**
     * 读取sp 保存的String值
     * 
     * @param context
     * @param param
     * @param defValue
     * @return
     */
    public static String readStringFromSpXml(Context context, String param, String defValue) {

        // Unlike readBooleanFromSpXml, exceptions from the preference lookup reach the caller
        // here.
        SharedPreferences sp = context.getSharedPreferences("FILEPATH", Context.MODE_PRIVATE);
        return sp.getString(param, defValue);
    }

    /**
     * 读取system.properties配置文件
     * 
     * @param context
     * @param loadFrom
     * @return
     * @throws IOException
     */
    private static InputStream readSystemProperties(Context context, int loadFrom) throws IOException {

        // Returns null only for an unknown loadFrom value; opening an asset that does not exist
        // throws IOException.
        InputStream in = null;
        if (loadFrom == LOADFROM_ASSETS) {
            in = context.getAssets().open(CONFIG_FILENAME);
        } else if (loadFrom == LOADFROM_SDCARD) {
            // The files-directory copy is used only when external storage is mounted and the copy
            // exists; every other case opens the bundled asset.
            if (FileHelper.isSdCardAvailable()) {
                File file = new File(context.getFilesDir(), CONFIG_FILENAME);
                if (!file.exists()) {
                    in = context.getAssets().open(CONFIG_FILENAME);
                } else {

                    in = new FileInputStream(file);
                }
            } else {
                in = context.getAssets().open(CONFIG_FILENAME);
            }
        }

        return in;
    }

    /**
     * 保存数据到sp中的 boolean值
     * 
     * @param context
     * @param key
     * @param value
     */
    public static void storeBooleanToSpXml(Context context, String key, boolean value) {

        SharedPreferences sp = context.getSharedPreferences("FILEPATH", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(key, value);
        // commit writes synchronously, and its success flag is not returned.
        editor.commit();
    }

    /**
     * 保存数据到sp中的 String值
     * 
     * @param context
     * @param key
     * @param value
     */
    public static void storeStringToSpXml(Context context, String key, String value) {

        SharedPreferences sp = context.getSharedPreferences("FILEPATH", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * 根据byte数组，生成文件；失败时返回null
     */
    public static File translateBytesToFile(byte[] buf, String filePath, String fileName) {
        // makeDir(filePath) needs mounted external storage, so otherwise nothing is written and
        // null is returned. The file is created from fileName alone, which must be the full path;
        // filePath only decides which directory is made. Existing content is overwritten, and any
        // create, write or close failure gives null.
        BufferedOutputStream bos = null;
        File file = null;
        if (FileHelper.makeDir(filePath)) {
            try {
                file = FileHelper.createFile(fileName);
                if (file != null && file.exists()) {
                    bos = new BufferedOutputStream(new FileOutputStream(file));
                    bos.write(buf);
                    bos.flush();
                } else {
                    file = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                file = null;
            } finally {
                if (bos != null) {
                    try {
                        bos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                        file = null;
                    }
                }
            }
        }
        return file;
    }

    /**
     * 将byte数组追加写入文件末尾
     */

    public static int writeFile(RandomAccessFile raf, byte[] data) throws SDUnavailableException, SDNotEnouchSpaceException {

        // Appends by seeking to the current length, so repeated calls on one handle add data in
        // call order. The caller owns raf and must close it. Null data returns NONE and writes
        // nothing.
        if (data != null) {
            if (raf != null) {
                try {
                    long length = raf.length();

                    raf.seek(length);

                    raf.write(data);
                    return data.length;
                } catch (IOException e) {
                    VelritoLog.e(e.getMessage(), " fail");
                    // checkSdCard always throws, so a failure reaches the caller as
                    // SDUnavailableException or SDNotEnouchSpaceException rather than ERROR.
                    checkSdCard(data);
                    return FileHelper.ERROR;
                }
            } else {
                checkSdCard(data);
                return FileHelper.ERROR;

            }
        }
        return FileHelper.NONE;
    }

    /**
     * Appends the first length bytes of data at the end of raf. length is returned whenever no
     * exception occurs, including when data is null and nothing is written. A length beyond data's
     * size throws IndexOutOfBoundsException from write.
     */
    public static int writeFile(RandomAccessFile raf, byte[] data, int length) throws SDUnavailableException, SDNotEnouchSpaceException {

        if (data != null) {
            if (raf != null) {
                try {
                    long len = raf.length();

                    raf.seek(len);

                    raf.write(data, 0, length);

                } catch (IOException e) {
                    VelritoLog.e(e.getMessage(), " fail");
                    checkSdCard(data);
                    return FileHelper.ERROR;
                }
            } else {
                checkSdCard(data);
                return FileHelper.ERROR;

            }
        }
        return length;
    }

    /**
     * 将byte数组追加写入文件末尾
     */
    public static int writeFile(byte[] data, String url) throws SDUnavailableException, SDNotEnouchSpaceException {

        RandomAccessFile raf = null;
        // Null or empty data returns NONE without touching the file. Otherwise the file is created
        // if missing, opened, appended to and closed in finally, so each call uses its own handle.
        if (data != null && data.length > 0) {
            try {

                try {

                    raf = new RandomAccessFile(FileHelper.createFile(url), "rw");
                } catch (IOException e) {

                    checkSdCard(data);
                    return FileHelper.ERROR;
                }

                try {
                    long length = raf.length();

                    raf.seek(length);

                    raf.write(data);
                    // Returns the full array length; the finally block still closes raf before the
                    // value reaches the caller.
                    return data.length;
                } catch (IOException e) {
                    checkSdCard(data);
                    return FileHelper.ERROR;
                }

            } finally {
                if (raf != null) {
                    try {
                        raf.close();
                    } catch (IOException e) {

                        e.printStackTrace();
                    }
                }
            }
        }
        return FileHelper.NONE;
    }
}
