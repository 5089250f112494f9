/*
 * Connects an IpCamera and shows the images it delivers on an ImageView. The caller runs
 * setImageView and initNetworkParm before startTcpPreview, which registers three
 * NSNotificationCenter observers by method name and runs mIpCamera.start on a new thread. When the
 * camera is CONNECTED, whether seen by that thread or reported by a status notification, message 1
 * on mTcpStatusHandler calls play_video. Each image notification decodes its bytes into a bitmap
 * and posts it to the view; the first one sends HINT_HIDE and calls notifyFirstFrameDisplay.
 * stopPreview removes the observers and stops the camera.
 */
package com.obbefen.m51.ipcamera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;

import com.misc.objc.NSData;
import com.misc.objc.NSNotification;
import com.misc.objc.NSNotificationCenter;
import com.misc.objc.NSSelector;

import net.reecam.ipc.libs.IpCamera;

public class WanscamTcpCore {
	
	static final String LOG_TAG = "WanscamCore";
	/**
	 * Message codes sent to the Handler given in setImageView.
	 */
	public static final int CAMERA_ERROR_MAX_SESSION = 3 ; 
	public static final int HINT_EXCEPTION = 2;
	public static final int HINT_HIDE = 1;
	/**
	 * Compared with get_resolution() only to choose a log line.
	 */
	private static final byte		VIDEO_ACTIVE_RESOLUTION_160_120 = 2;
    private static final byte		VIDEO_ACTIVE_RESOLUTION_320_240 = 8;
    private static final byte		VIDEO_ACTIVE_RESOLUTION_640_480 = 32;
	private Handler		mHandler;
	protected IpCamera mIpCamera;
	private Handler	mTcpStatusHandler;
	private String strIp = "";
	private String strPort = "";
	private String strUserName = "";
	private String strPwd = "";
	private ImageView imageView = null;
	int iConnectTryCount = 0;
	/**
	 * Set by the first displayed frame and never reset here, so HINT_HIDE and
	 * notifyFirstFrameDisplay fire once per core instance.
	 */
	Boolean isShowFirstImg = false;
	/**
	 * Written by the decoding thread and read by the posted runnable when it runs, so the runnable
	 * shows whichever frame was decoded last.
	 */
	Bitmap bitmap;
	WanscamCoreListener myListener = null;
	public interface WanscamCoreListener{
		public void notifyFirstFrameDisplay();
	}
	
	/**
	 * Leaves mIpCamera and mTcpStatusHandler unset; only the two-argument constructor prepares the
	 * camera.
	 */
	public WanscamTcpCore(WanscamCoreListener  listener){
		Log.i(LOG_TAG, "IPCameraCore Construct");
		isShowFirstImg = false;
		myListener= listener;
		
	}
	public WanscamTcpCore(WanscamCoreListener  listener, IpCamera camera){
		isShowFirstImg = false;
		myListener= listener;
		mIpCamera = camera;
		// Bound to the constructing thread's looper, so play_video runs there; the activity builds
		// this core in onCreate on the main thread.
		mTcpStatusHandler = new Handler(){
			@Override 
			public void handleMessage(Message msg) { 

				super.handleMessage(msg); 
				switch (msg.what) {
				case 1:
					// The status is checked again when the message is handled, not when it was
					// sent.
					if(mIpCamera.camera_status.toString().equals("CONNECTED")){ 
						int resolution = mIpCamera.get_resolution();
						switch( resolution ) {
						    case VIDEO_ACTIVE_RESOLUTION_160_120:
						        Log.i(LOG_TAG , "VIDEO_ACTIVE_RESOLUTION_160_120");
						        break;
						    case VIDEO_ACTIVE_RESOLUTION_320_240:
						    	Log.i(LOG_TAG , "VIDEO_ACTIVE_RESOLUTION_320_240");
						    	break;
						    case VIDEO_ACTIVE_RESOLUTION_640_480:
						    	Log.i(LOG_TAG , "VIDEO_ACTIVE_RESOLUTION_640_480");
						       
						}
						Log.i(LOG_TAG , "startTcpPreview play_video()");
						mIpCamera.play_video();
					} 
					break;
					
				}
			}
		};
	}; 
	
	public void initNetworkParm(String ip, String port, String userName, String pwd)
	{
		strIp = ip;
		strPort = port;
		strUserName = userName;
		strPwd = pwd;
	}
	
	public boolean isNetworkParmInit()
	{
		// Null values count as set, since "".equalsIgnoreCase(null) is false.
		if(!"".equalsIgnoreCase(strIp) && !"".equalsIgnoreCase(strPort))
			return true;
		else
			return false;
	}
	
	public void setImageView(ImageView imgView, Handler handler)
	{
		imageView = imgView;
		mHandler = handler;
	}

	private Thread video_thread = null;
	/**tcp设备状态通知
	 *@param note 通知
	*/
	public void cameraStatusChanged(NSNotification note){
		// Called by name through the NSSelector registered in addObserver; only CONNECTED triggers
		// work, by sending message 1, and the other statuses are only logged.
		Log.i(LOG_TAG, "EBING:cameraStatusChanged()");
		String status = note.userInfo().get("status").toString();
		Log.i(LOG_TAG, "cameraStatusChanged() status ="+status );
		if(status.equals("CONNECTED")){//连接
			mTcpStatusHandler.sendEmptyMessage(1);
			Log.i(LOG_TAG, "cameraStatusChanged() TCP连接成功");
		}else if(status.equals("CONNECTING")){//连接中
			Log.i(LOG_TAG, "cameraStatusChanged() 正在连接TCP");
		}else if(status.equals("LOGINING")){//用户登录中
			Log.i(LOG_TAG, "cameraStatusChanged() 用户正在登录");
		}else if(status.equals("VERIFYING")){//登录验证
			Log.i(LOG_TAG, "cameraStatusChanged() 用户正在登录验证");
		}else if(status.equals("DNSRESOLVING")){//DNS解析
			Log.i(LOG_TAG, "cameraStatusChanged() DNS正在解析中");
		}
		Log.i(LOG_TAG, "END:cameraStatusChanged()");
	}
	
	public Boolean startTcpPreview(){
		Log.i(LOG_TAG, "EBING:startTcpPreview ...");
		Boolean b = false;
		// Requires setImageView and initNetworkParm first; otherwise it returns false without
		// touching the camera.
		if(imageView != null && isNetworkParmInit()){
			Log.i(LOG_TAG, "startTcpPreview stop_video");
			// addObserver runs on every start, and observers are removed only in stopPreview.
			mIpCamera.stop_video();
			Log.i(LOG_TAG, "startTcpPreview addObserver");
			addObserver();
			String status = mIpCamera.camera_status.toString();
			Log.i(LOG_TAG, "startTcpPreview Tcp status ="+status);
			Log.i(LOG_TAG, "startTcpPreview mIpCamera status ="+mIpCamera.started);
			new Thread(new Runnable(){
				@Override
				public void run() {
					Log.i(LOG_TAG, "startTcpPreview mIpCamera.start()");
					try{							
						// start() runs off the calling thread. An exception ends this thread
						// after sending HINT_EXCEPTION to the activity's handler.
						IpCamera.CAMERA_ERROR error = mIpCamera.start();
						Log.e(LOG_TAG,"startTcpPreview error="+error);
						if(error == IpCamera.CAMERA_ERROR.MAX_SESSION){
							mHandler.sendEmptyMessage(CAMERA_ERROR_MAX_SESSION);
						}
						// This check and cameraStatusChanged can both send message 1.
						if(mIpCamera.camera_status.toString().equals("CONNECTED")){
							mTcpStatusHandler.sendEmptyMessage(1);
						}
					}catch(Exception ex){
						Log.e(LOG_TAG, "startTcpPreview start failed", ex);
						mHandler.sendEmptyMessage(HINT_EXCEPTION);
					}
				}
			}).start();
			// true means the start thread was launched, not that the connection succeeded.
			b =true;
			Log.i(LOG_TAG, "END:startTcpPreview ...");
		}else{
			Log.e(LOG_TAG, "Please init network parm and set image view first");
		}
			
		return b;
	}
	
	
	private void addObserver(){
		NSNotificationCenter nc = NSNotificationCenter.defaultCenter();
		// The selector strings must match the public method names of this class; after a rename
		// the string no longer matches and the compiler does not catch it.
		nc.addObserver(this,new NSSelector( "cameraStatusChanged"), "IPCamera_CameraStatusChanged_Notification", mIpCamera);//连接状态
        nc.addObserver(this,new NSSelector( "videoStatusChanged"), "IPCamera_VideoStatusChanged_Notification", mIpCamera);//视频状态
        nc.addObserver(this,new NSSelector( "OnImageChanged"), "IPCamera_Image_Notification", mIpCamera);//视频图片
	};
	 /** 视频状态通知
     *@param note 通知
     */
	public void videoStatusChanged(NSNotification note){
		Log.i(LOG_TAG, "BEGIN:videoStatusChanged ...Thread :"+Thread.currentThread()+note);
		// The video status is only logged; no state changes here.
		String videoStatus = note.userInfo().get("status").toString();
		Log.e(LOG_TAG, "videoStatusChanged videoStatusvideoStatus: "+videoStatus);
		if(videoStatus.equals("STOPPED")){//处于未播放状态
			Log.i(LOG_TAG, "videoStatusChanged 视频状态处于未播放状态...");
		}
		NSNotificationCenter.defaultCenter();
		if(videoStatus.equals("REQUESTING")){//请求状态
			Log.i(LOG_TAG, "videoStatusChanged 视频正在请求中...");
		}else if(videoStatus.equals("PLAYING")){//视频播放
			Log.i(LOG_TAG, "videoStatusChanged 请求成功启动图片显示线程显示图片...");
		}
	}
	 /** 视频图片通知，显示收到的图片
	     *@param note 通知
	     */
	public void OnImageChanged(NSNotification note){
		Log.i(LOG_TAG, "OnImageChanged ...Thread :");
		// Acts only on images from this core's own camera.
		if (((IpCamera)note.object()).equals(mIpCamera)){
			NSData data = (NSData)note.userInfo().get("data");
			try{
				//临时图片
				bitmap = BitmapFactory.decodeByteArray(data.bytes(), 0, data.length());//将字节数据转换成Bitmap
			}catch(java.lang.OutOfMemoryError e){
				return;
			}
			
			// The view is changed only on its UI thread, so the update is posted to it.
			imageView.post(new Runnable() {
                public void run() {
              	  if(bitmap!=null&&!isShowFirstImg)
              	  {
              		  isShowFirstImg = true;
              		// 去掉进度条
              			mHandler.sendEmptyMessage(HINT_HIDE);
              			myListener.notifyFirstFrameDisplay();
              	  }
                   imageView.setImageBitmap(bitmap);
                    }
                });
		}
	}
	
	protected void stopAudioPlay(){
		NSNotificationCenter nc = NSNotificationCenter.defaultCenter();
		nc.removeObserver(this,"IPCamera_Audio_Notification", mIpCamera);
	}
	
	public void stopPreview(){
		Log.i(LOG_TAG, "stopPreview ...");
		NSNotificationCenter nc = NSNotificationCenter.defaultCenter();
		// Removes every registration of this object, so the next startTcpPreview adds them again
		// before starting.
		nc.removeObserver(this);
		mIpCamera.stop();
		mIpCamera.stop_video();
	}
	
}
