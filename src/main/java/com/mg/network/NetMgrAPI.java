/*
 * Binds Java code to the native netmgr library, which runs a P2P network manager. The static
 * initializer loads the library once, when the class initializes. After that, each static native
 * method calls straight into the library. The int constants give names to status codes, control
 * and data event codes, push-notify and device-event codes, peer types and connection modes. The
 * native methods take or return these as plain ints. Arrays stand in for out-parameters the
 * library fills.
 */
package com.mg.network;

/**
 * 网络管理器,API定义
 *
 */
public class NetMgrAPI {
	/**
	 * The status codes are listed in order of value, and none of them has the value 3.
	 */
	public static final int MGR_ERROR_SUCCESS         = 0;                               //没有错误
	public static final int MGR_ERROR_FAILED          = 1;                               //失败
	public static final int MGR_ERROR_OFFLINE         = 2;                               //主机没上线
	public static final int MGR_ERROR_USE_METHOD      = 4;                               //用错了方法
	public static final int MGR_ERROR_DUPL_CONN       = 5;                               //已经连过这个主机了
	public static final int MGR_ERROR_PENDING         = 6;                               //进行中
	public static final int MGR_ERROR_MEM_ALLOC       = 7;                               //内存不足
	public static final int MGR_ERROR_CODE_STATUS     = 8;                               //状态错误
	public static final int MGR_ERROR_CODE_PARAM      = 9;                               //参数错误
	public static final int MGR_ERROR_CODE_MASTER_EMPTY = 10;
	public static final int MGR_ERROR_CODE_SERVER_EMPTY = 11;

    public static final int MGR_ERROR_CODE_WRONG_ID = 12;                                //错误的ID号
	public static final int MGR_ERROR_CODE_CONN_FULL= 13;                                //连接（MASTER/SERVER）已满键

	public static final int MGR_REGISTER_PUSH_NOTIFY = 42;                                     //注册推送通知
	public static final int MGR_UREGISTER_PUSH_NOTIFY = 43;                                    //注销推送通知
	public static final int MGR_GETREGISTERED_PUSH_NOTIFY_EVENT_CNT = 44;                      //已注册推送通知的事件数
	public static final int MGR_GETREGISTERED_PUSH_NOTIFY = 45;                                //已注册的推送通知

	public static final int MGR_DEVICE_EVENT_NOTIFY_DEVID = 46;                                //设备事件的ID号
	public static final int MGR_DEVICE_EVENT_NOTIFY_MSG = 47;                                   //设备事件的消息
	
	
	/**
	 * The control codes run without gaps from 0x20 to 0x28 (32 to 40). This keeps them apart from
	 * the status codes (0–13) and the data codes (101–103).
	 */
	public static final int MGR_CTRLCODE_CONMASTER    = 0x20;                            // CTRL CODE:主端连接消息
	public static final int MGR_CTRLCODE_CONSERVER 	  = 0x21;                            // CTRL CODE:设备端服务器连接消息
	public static final int MGR_CTRLCODE_GETNAT  	  = 0x22;                            // CTRL CODE:后端服务器返回NAT信息消息
	public static final int MGR_CTRLCODE_LISTENING 	  = 0x23;                            // CTRL CODE:监听端口建立
	public static final int MGR_CTRLCODE_ACCEPTCHNL   = 0x24;                            // CTRL CODE:服务器接受了一个通道。
	public static final int MGR_CTRLCODE_CREATECHNL   = 0x25;                            // CTRL CODE:客户端创建，连接上了服务器端，要保存好Socket
	public static final int MGR_CTRLCODE_CLOSED       = 0x26;                            // CTRL CODE: 通道关闭
    public static final int MGR_CTRLCODE_DISCONNCHNL  = 0x27;                            // CTRL CODE: disconnect a channel.
    public static final int MGR_CTRLCODE_MGRDESTROY   = 0x28;                            // CTRL CODE: Manager destroy informantion comes

					
	public static final int MGR_DATA_CANSEND      	  = 101;                             /// DATA CODE: 可以发送数据了
	public static final int MGR_SENDBUF_STATUS        = 102;								 /// DATA CODE: 发送缓冲区状态
	public static final int MGR_DATA_READY      	  = 103;                             /// DATA CODE: 可以接收数据了

	
	/**
	 * PEER_IS_ and CONNECT_TYPE_ both use 0, 1 and 2, so a bare int does not show which of the two
	 * sets it belongs to.
	 */
	public static final int PEER_IS_UNKNOWN          = 0;     /// IPC/MtkMod 模式不能区分, 混合模式
	public static final int PEER_IS_IPC              = 1;     /// IPC/MtkMod 模式区分中的IPC 模式
	public static final int PEER_IS_MTKMOD           = 2;     /// IPC/MtkMod 模式区分中的MtkMod 模式
	
	public static final int CONNECT_TYPE_MIXED       = 0;     /// 连接模式一,混合模式,TCP SOCKET和IPC管道一起
	public static final int CONNECT_TYPE_IPC_ONLY    = 1;     /// 连接模式二,进程间模式(IPC)
	public static final int CONNECT_TYPE_MTKMOD_ONLY = 2;     /// 连接模式三,MtkMod模式

	static {  
		// This runs once, when the class is first initialized, so the load comes before any native
		// method here can be called.
		try {  
			System.loadLibrary("netmgr");  
		} catch (UnsatisfiedLinkError e) {  
			// A failed load is only printed, so the class still initializes. The first native call
			// then throws UnsatisfiedLinkError instead.
			System.out.println("loadLibrary(netmgr)," + e.getMessage());  
		}  
	}

	public native static int P2P_InitNetMgr(String strSN,String strAppId, String strServer);  /// 初始化P2P网络
	public native static int P2P_InitNetMgr2(String strSN,String strAppId, int nType);  /// 初始化P2P网络,增加两个连接模式
	public native static void P2P_SetMaxConnect(int nCount);/// 设置最大连接数量
	public native static void P2P_UninitNetMgr(); /// 反初始化P2P网络
	public native static void P2P_SetAutoReconnect(boolean bAutoReconnect); /// 设置自动重连

	public native static int P2P_SetMobDeviceIDToken(String DevID, String sToken);

	/**
	 * 设备到后台的连接
	 */
	public native static int P2P_Device_Login(String Token);// devid

	/**
	 * 发送数据
	 */
	public native static int P2P_WriteData(int nConnID, byte[] Data, int nDataLen);

	/**
	 * 接收数据
	 */
	public native static int P2P_ReadData(int nConnID, byte[] Data, int[] pDataLen);
	/**
	 * pBufLen is a caller-made array, as is pDataLen in P2P_ReadData. Java passes ints by value,
	 * so a one-element array is how the native side can write a value back.
	 */
	public native static int P2P_GetRecvBufLen(int nConnID, int[] pBufLen);
	public native static int P2P_SetRecvBufLen(int nConnID, int nBufLen);
	public native static int P2P_GetPeerType(int nConnID);
	
	/**
	 * 通过ID断开连接
	 */
	public native static int P2P_DisConnectByID(String DevID);// devid
	public native static int P2P_Connect_ByID(String DevID);// devid
	/**
	 * Each array is an out-parameter that the caller allocates. pDevID comes back as raw bytes,
	 * not a String, so turning it into text is left to the caller.
	 */
	public native static int P2P_GetStatus(int[] pConnID,int[] pUseCount,byte[] pDevID,int[] pBufSize);

	/**
	 * A registration is keyed by device ID and event number. Unregistering takes only the ID and
	 * the event, not the token.
	 */
	public native static int P2P_RegisterNotify(String DevID, String sToken, int nEvent);
	public native static int P2P_UnRegisterNotify(String DevID, int nEvent);
	public native static int P2P_GetRegisteredNotifyEvent(String DevID);
	
	/**
	 * This is the only call here that returns text instead of an int, and it hands the version
	 * back directly as a String.
	 */
	public native static String P2P_GetVer();
	
}
