/*
 * Binds a UDP socket on the loopback address, at a port chosen by TcServiceCallback.appType, and
 * on each start command runs a receive thread. That thread parses a type and an arrival interval
 * from each datagram, maps the interval to a speed level, and reports (direct, type) to the static
 * IgetRtpRate listener. A static Handler timer runs alongside: each datagram of type 0 re-arms a
 * 15 s timeout, and if the timeout fires it reports direct 0 with type 2 and mutes reports from
 * the loop until the next type 0 datagram. Call-state and line-status callbacks report direct -1
 * with type -1 and cancel the timer. The listener and the fields direct, type and isTimeOut are
 * static, shared by the receive thread and the Handler's thread, and onDestroy closes the socket
 * to end the loop.
 */
package com.obbefen.ip3052.framework.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

/**
 * Data arrival interval service class. <br>
 * 接收数据包的到达间隔速度服务类。 <br>
 */
@SuppressWarnings("deprecation")
public class InterarrivalService extends Service implements TcServiceCallback.ICallStateListener,TcServiceCallback.ILineStatus {

	private static final String TAG = "InterarrivalService";

	/** Data send speed, unit: ms */
	/** @var	速度，毫秒 */
	public static final int level_1 = 40; // 40ms
	public static final int level_2 = 80; // 80ms
	public static final int level_3 = 120; // 120ms
	public static final int level_4 = 160; // 160ms

	/** RTP downloading speed level */
	/** @var	RTP 下载速度 */
	public static final int direct_blower = 2;
	public static final int direct_lower = 1;
	public static final int direct_media = 3;
	public static final int direct_init = 0;
	public static final int direct_bhight = 4;
	public static final int direct_hight = 5;
	

	/**
	 * Set through setIgetRtpRate and called from the receive thread, from the call and line
	 * callbacks, and from the timeout runnable, so the listener must tolerate calls from more than
	 * one thread.
	 */
	public static IgetRtpRate getRtpRate;

	/** Data RTP UDP server. */
	/** @var	UDP服务，接收数据 */
	private volatile DatagramSocket udpServer = null;

	/** Receive thread started by onStartCommand. */
	private Thread mRtpThread = null;

	private InetAddress addr;
	private final String rtpServerIP = "127.0.0.1";
	// RTP port number, depends on the app type.
	private final int rtpPortNumber = TcServiceCallback.appType == 0 ? 7994
			: 7997;

	/** RTP download speed. default:inital. */
	/** @var	RTP 速度， 默认0 */

	private static int direct = direct_init;

	/**
	 * Holds the first field of the last datagram; only the value 0 re-arms the timeout.
	 */
	private static int type = 0;

	private static final long delayMillis = 15 * 1000;

	/**
	 * Set true only by the timeout, and only when a listener exists; cleared only by a type 0
	 * datagram.
	 */
	private static boolean isTimeOut = false;
	@Override
	public void onCreate() {
		super.onCreate();
		Log.d(TAG, "onCreate()");
		TcServiceCallback.addCallSateListener(this);
		TcServiceCallback.addLineStatus(this);
		// Create a UDP Server.
		try {
			addr = InetAddress.getByName(rtpServerIP);
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
		try {
			// If binding fails, udpServer stays null and the receive loop started later exits
			// without receiving anything.
			udpServer = new DatagramSocket(rtpPortNumber, addr);
			if (udpServer.isConnected()) {
				Log.d(TAG,"UPDService is Connected !!");
			}
		} catch (SocketException e) {
			e.printStackTrace();
		}

	}

	public static interface IgetRtpRate {
		public void onGetRate(int direct,int type);
	}

	public static void setIgetRtpRate(IgetRtpRate igetRtpRate) {
		getRtpRate = igetRtpRate;
	}

	public static void setDirect(int direct2) {
		direct = direct2;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A new thread object is built on every start command, but it is started only when no
		// earlier one is still alive, so repeated startService calls never run two receivers at
		// once.
		Thread rtpThread = new Thread(new Runnable() {

			@Override
			public void run() {
				// Receive blocks until a datagram arrives or onDestroy closes udpServer, which
				// ends the loop.
				while (udpServer != null) {

					// Datagrams longer than 100 bytes are silently truncated to the buffer size.
					byte[] recvBuf = new byte[100];
					DatagramPacket recvPacket = new DatagramPacket(recvBuf,
							recvBuf.length);

					// A local copy guards against onDestroy setting the field to null between the
					// loop check and the receive call.
					DatagramSocket socket = udpServer;
					if (socket == null) {
						break;
					}
					try {
						socket.receive(recvPacket);
					} catch (IOException e) {
						e.printStackTrace();
						// Closing the socket in onDestroy makes receive throw, and the isClosed
						// check turns that into a clean exit from the loop.
						if (socket.isClosed()) {
							break;
						}
					}
					String getMes = new String(recvBuf, 0, recvPacket.getLength());

					if(!TextUtils.isEmpty(getMes)){
						// The text is expected in the shape "x=0|y=100": only what follows '=' in
						// each field is used. Tracing "x=0|y=100": type becomes 0, the timer is
						// re-armed, and rtpRate is 100, which is over 80 but not over 120, so
						// direct becomes direct_media (3).
						String[] getJitter = getMes.split("\\|");
						try{
							type = Integer.valueOf(getJitter[0].split("=")[1]);
							if(mHandle != null && runnable != null){
								if(type == 0) {
									isTimeOut = false;
									// Removing before posting keeps at most one timeout pending,
									// so the 15 s always count from the latest type 0 datagram.
									mHandle.removeCallbacks(runnable);
									mHandle.postDelayed(runnable, delayMillis);
								}
							}
							
							int rtpRate = Integer.valueOf(getJitter[1].split("=")[1]);
							if (rtpRate > level_4) {
								direct = direct_lower;
							} else if (rtpRate > level_3) {
								direct = direct_blower;
							} else if (rtpRate > level_2) {
								direct = direct_media;
							} else if(rtpRate > level_1) {
								direct = direct_bhight;
							} else {
								direct = direct_hight;
							}
							
						}catch (Exception e) {
							// Any missing '|' or '=', or any non-numeric field, lands here. If the
							// first field parsed before the failure, type keeps its new value
							// while direct falls back to direct_init.
							direct = direct_init;
							Log.d(TAG, "Exception E" + e.getMessage());
							e.printStackTrace();
						}
					}
					
					// A report is also sent for an empty datagram, using the values left over from
					// earlier datagrams.
					if( getRtpRate!= null && !isTimeOut)
						getRtpRate.onGetRate(direct,type);

					Log.i(TAG, "direct = " + direct + ",type ="+  type);
				}
				Log.e(TAG, "return while direct = " + direct );

			}
		});

		if (mRtpThread == null || !mRtpThread.isAlive()) {
			mRtpThread = rtpThread;
			rtpThread.start();
		}

		return super.onStartCommand(intent, flags, startId);

	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		TcServiceCallback.delCallStateListener(this);
		TcServiceCallback.delLineStatus(this);
		DatagramSocket socket = udpServer;
		// The field is cleared before close so that the loop's null check stops it even if receive
		// returns normally in between.
		udpServer = null;
		if (socket != null) {
			socket.close();
		}
		Log.i(TAG, "InterarrivalService onDestroy()");
	}


	@Override
	public void onCallState(TcServiceCallback.CallState cs) {
		// State 0 reports the end with direct -1 and type -1. The timer is cancelled only when a
		// listener is set.
		if(cs.state == 0) {
			
			setDirect(-1);
			if (getRtpRate != null) {
				getRtpRate.onGetRate(direct,-1);
				mHandle.removeCallbacks(runnable);
			}
		}
	}


	@Override
	public void onLineStatus(int status) {
		// Any status other than 1 is treated as the line going down.
		if(status != 1) {
		
			setDirect(-1);
			if (getRtpRate != null) {
				getRtpRate.onGetRate(direct,-1);
				mHandle.removeCallbacks(runnable);
			}
		}
		
	}

	// if time out, report the timeout state.

	public static Runnable runnable = new Runnable(){

		@Override
		public void run() {
			Log.d(TAG, "15s is timeout !");
			// Reports type 2 as the timeout marker; isTimeOut then stops the receive loop from
			// reporting until a type 0 datagram arrives.
			direct = 0;
			if( getRtpRate!= null) {
				getRtpRate.onGetRate(direct, 2);
				isTimeOut = true;
			}
		}
	};
	/**
	 * Built without a Looper argument, so it binds to the Looper of whichever thread first
	 * initializes this class; that thread must have one.
	 */
	public static Handler mHandle = new Handler() {
		public void handleMessage(Message msg) {

			super.handleMessage(msg);

		};
	};

}
