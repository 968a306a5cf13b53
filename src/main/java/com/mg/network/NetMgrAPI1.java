/*
 * Declares a smaller set of the same native P2P calls as NetMgrAPI, backed by the same netmgr
 * library. The status, control-code and connection-type constants keep the values they have in
 * NetMgrAPI, so results can be compared across the two classes. The data codes here run from 99 to
 * 102. No read call is declared, so this class on its own offers no way to fetch received data.
 */
package com.mg.network;

/**
 * 网络管理器,API定义
 *
 */
public class NetMgrAPI1 {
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

	public static final int MGR_CTRLCODE_CONMASTER    = 0x20;                            // CTRL CODE:主端连接消息
	public static final int MGR_CTRLCODE_CONSERVER 	  = 0x21;                            // CTRL CODE:设备端服务器连接消息
	public static final int MGR_CTRLCODE_GETNAT  	  = 0x22;                            // CTRL CODE:后端服务器返回NAT信息消息
	public static final int MGR_CTRLCODE_LISTENING 	  = 0x23;                            // CTRL CODE:监听端口建立
	public static final int MGR_CTRLCODE_ACCEPTCHNL   = 0x24;                            // CTRL CODE:服务器接受了一个通道。
	public static final int MGR_CTRLCODE_CREATECHNL   = 0x25;                            // CTRL CODE:客户端创建，连接上了服务器端，要保存好Socket
	public static final int MGR_CTRLCODE_CLOSED       = 0x26;                            // CTRL CODE: 通道关闭
	public static final int MGR_CTRLCODE_DISCONNCHNL  = 0x27;                            // CTRL CODE: disconnect a channel.
	public static final int MGR_CTRLCODE_MGRDESTROY   = 0x28;                            // CTRL CODE: Manager destroy informantion comes

					
	/**
	 * MGR_DATA_LEN and MGR_DATA_RECV take 99 and 100, just below 101 and 102, so the data codes
	 * here form one run with no gaps.
	 */
	public static final int MGR_DATA_LEN              = 99;                              /// DATA CODE: 得到数据长度
	public static final int MGR_DATA_RECV      	  = 100;                             /// DATA CODE: 接收到的数据
	public static final int MGR_DATA_CANSEND      	  = 101;                             /// DATA CODE: 可以发送数据了
	public static final int MGR_SENDBUF_STATUS        = 102;								/// DATA CODE: 发送缓冲区状态

	public static final int CONNECT_TYPE_MIXED       = 0;     /// 连接模式一,混合模式,TCP SOCKET和IPC管道一起
	public static final int CONNECT_TYPE_IPC_ONLY    = 1;     /// 连接模式二,进程间模式(IPC)
	public static final int CONNECT_TYPE_MTKMOD_ONLY = 2;     /// 连接模式三,MtkMod模式

	/**
	 * With default JNI linking, these natives resolve to symbols built from this class's own name.
	 * The library therefore needs entry points for NetMgrAPI1 that are separate from those for
	 * NetMgrAPI.
	 */
	public native static int P2P_InitNetMgr(String strSN,String strAppId, String strServer);  /// 初始化P2P网络
	public native static int P2P_InitNetMgr2(String strSN,String strAppId, int nType);  /// 初始化P2P网络,增加两个连接模式
	public native static void P2P_SetMaxConnect(int nCount);/// 设置最大连接数量
	public native static void P2P_UninitNetMgr(); /// 反初始化P2P网络
	
	public native static int P2P_Device_Login(String Token);// devid

	public native static int P2P_WriteData(int nConnID, byte[] Data, int nDataLen);
	
	public native static int P2P_Connect_ByID(String DevID);// devid
	public native static int P2P_DisConnectByID(String DevID);// devid
	/**
	 * Every argument is a caller-made array that the native side can fill. The device ID comes
	 * back as bytes.
	 */
	public native static int P2P_GetStatus(int[] pConnID,int[] pUseCount,byte[] pDevID,int[] pBufSize);
	
	public native static String P2P_GetVer();
	
	static {  
		// This block sits after the methods but still runs when the class initializes, before any
		// native call. If the same class loader already loaded the library through NetMgrAPI, the
		// JVM ignores this second load.
		try {  
			System.loadLibrary("netmgr");  
		} catch (UnsatisfiedLinkError e) {  
			System.out.println("loadLibrary(netmgr)," + e.getMessage());  
		}  
	}
}
