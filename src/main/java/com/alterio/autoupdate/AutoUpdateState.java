package com.alterio.autoupdate;

/**
 * These are message codes shared by the updater's handler. Each value must be unique to be told
 * apart in a switch.
 */
public interface AutoUpdateState {
	
	/**
	 * 下载更新列表
	 */
	public static final int DOWN_UPDATE = 10000012;
	
	/**
	 * 下载 资源文件
	 */
    public static final int DOWN_RES = 10000014;
    
    /**
     * 下载 整个资源文件
     */
    public static final int DOWN_RESALL = 10000015;
    
    /**
     * 解压 资源文件
     */
    public static final int UNZIP_RES = 10000016;
	
    /**
     * 初始化文件失败
     */
    public static final int INIT_FAIL = 10000011;
	
    /**
     * 下载APK文件完成
    */
    public static final int APK_DOWN_OVER = 10000013;
    
    /**
     * 初始化文件完成
     */
    public static final int INIT_OK = 10000010;
    
    /**
     * 下载失败
     */
    public static final int DOWNLOAD_FAIL = 10000017;
	
    /**
     * 重新下载
     */
    public static final int REDOWNLOAD = 10000019;
    /**
     * 重新下载
     */
    public static final int ISREDOWNLOAD = 10000020;
    
    /**
     * STATE_NONE through STATE_STOPPED describe download states, not handler events.
     */
    public static final int STATE_NONE = 10000078; //状态：未知/后台返回时
	public static final int STATE_FINISH = 10000079; //状态：下载完成
    public static final int STATE_LOADING = 10000080; //状态：下载中
    public static final int STATE_STOPPED = 10000081; //状态： 下载暂停中
    
    /**
     * key
     * 资源包路径
     */
    public static final String RESOURCE_PATH_KEY = "resource_path";
    
    /**
     * 解压失败.
     */
    public static final int UNZIPFAIL = 10000021;
    
    /**
     * 进入网络验证.
     */
    public static final int CHECKDATA = 10000022;
    
    /**
     * 联网失败.
     */
    public static final int NETWORK_FAIL = 10000023;
    
    /**
     * 刷新进度条.
     */
    public static final int PROPORTIONSIZE = 10000024;
    
    public static final int CHECKRES_OK = 10000025;
    
    /**
     * Sent when the asset extraction starts.
     */
    public static final int INITRESTOSDCARD = 10000026;
    
    public static final int PROPORTIONSIZEFOINITRESTOSDCARD = 10000027;
    
    public static final int SELECTSERVER_OK = 10000028;
    
    public static final int TESTSERVERCONNECTION = 10000029;
    
    public static final int jieyaFiald = 10000030;
    
    public static final int checkSDXuanqu = 10000031;
    
    public static final int checkSDXuanquSuc = 10000032;
    
    public static final int START_TASK = 10000033;
    
    public static final int FINISH_TASK = 10000043;
    
    /**
     * 终止额外资源包的下载
     */
    public static final int EXTPACKAGE_CANCEL = 10000034;
    
    
    /**
     * 展示给用户所有任务已经停止
     */
    public static final int ALLTASK_STOPED = 10000035;
    
    /**
     * 确认框cancel按钮监听
     */
    public static final int EXTPACKAGE_CANCEL_LISTENER = 10000036;
    
    /**
     * 下载确认框进度条，延迟设置使其满100%
     */
    public static final int DOWN_CONFIRM_PROCESS = 10000037;
    
    /**
     * 刷新下载文本进度条
     */
    public static final int DOWN_TEXT_UPDATE_PROCESS = 10000038;
    
    /**
     * 刷新下载文本进度条的定时器
     */
    public static final	int DOWN_TEXT_UPDATE_PROCESS_TIMER = 10000039;
    
    /**
     * This is the same value as DOWN_TEXT_UPDATE_PROCESS_TIMER, so a handler cannot tell these two
     * codes apart.
     */
    public static final	int BEGIN_EXTPACKAGE = 10000039;
    /**
     * 下载Google apk
     */
    public static final int DOWNLOAD_GOOGLE_APK = 10000040;
    
    
    
    
    public static final int DOWNLOAD_MARKET_APK = 10000041;
    public static final int DOWNLOAD_TSTORE_MARKET_APK = 10000042;
    
    
    
    /**
     * 添加展示给用户当下载更新列表的时候为nonet时，提示配置网路
     */
    
    public static final int 	NONET = 10000057 ;

    /**
     * 添加展示给用户当下载更新列表的时候为nonet_more时，提示有wifi环境就下载，否则不下载
     */
    public static final int 	NONET_MORE= 10000058 ;
    
    /**
     * 添加展示给用户当下载更新列表的时候为wifibroken时，提示wifi已经断开
     */
    public static final int 	WIFIBROKEN= 10000056 ;

}
