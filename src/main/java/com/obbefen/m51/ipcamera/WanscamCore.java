/*
 * Pulls still images from a camera over HTTP and shows them as a live preview in an ImageView.
 * Call initNetworkParm and setImageView first; without them startPreview and cgiCommand return
 * false. startPreview builds the image URL and starts two threads. A receiver fetches one image
 * per request into a queue guarded by lockImgQueue, and a display thread takes the oldest image,
 * posts its decode to the ImageView's thread and sleeps for a time chosen from the queue length.
 * Both loops exit at their next flag check after stopPreview or stopConnection clears the volatile
 * run flags.
 */
package com.obbefen.m51.ipcamera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.PasswordAuthentication;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;
import java.util.concurrent.locks.ReentrantLock;

public class WanscamCore {
	static final String LOG_TAG = "WanscamCore";
	private Handler mHandler;
	public static final int HINT_HIDE = 1;
	public static final int HINT_EXCEPTION = 2;
	protected static final int HINT_TIME_OUT = -1;
	/**
	 * 2097152 bytes is 2 * 1024 * 1024; the receive buffer has this size, and a response whose
	 * Content-Length is larger is dropped unread.
	 */
	public static final int MAX_PIC_SIZE = 2097152; // 2M

	private String strIp = "";
	private String strPort = "";
	private String strUserName = "";
	private String strPwd = "";

	private String sourceURL = "";
	private String cgiCMD = null;

	private HttpURLConnection conn;
	private ImageView imageView = null;

	/**
	 * Queue-length band used by getSleepTime: below the low limit the display slows down, and
	 * above the high limit it speeds up.
	 */
	private int photoBufferLowLimit = 1;
	private int photoBufferHighLimit = 3;

	/**
	 * Display intervals in milliseconds, since getSleepTime's result goes straight to
	 * Thread.sleep.
	 */
	private int baseIntervalTime = 200;
	private int timeIncreaseBand = 150;
	private int timeDecreaseBand = 20;
	private int timeUpperBound = 950;
	private int timeLowerBound = 50;

	/**
	 * Multiplied together to give 20000 ms, used as both the connect and the read timeout of the
	 * receiver.
	 */
	private final int timeoutHttpConnect = 1000;
	private final int timeHttpConnectSecond = 20;

	/**
	 * Volatile so that a flag cleared on the caller's thread is seen by the worker loops.
	 */
	private volatile boolean isReceivePicThreadRun = false;
	private volatile boolean isFlushPicThreadRun = false;

	/**
	 * Once the display thread sees at least this many queued frames, it clears the whole queue to
	 * drop the backlog.
	 */
	private final int MAX_QUEUE_BUFFER_SIZE = 30;

	private Vector<byte[]> imageQueue;

	/**
	 * Lives on the outer object and is never reset, so authentication attempts from every
	 * MyAuthenticator instance add up over the whole lifetime.
	 */
	int iConnectTryCount = 0;

	/**
	 * Set on the UI thread when the first frame decodes, so the listener is told only once per
	 * instance.
	 */
	Boolean isShowFirstImg = false;
	WanscamCoreListener myListener = null;

	/**
	 * Makes HINT_HIDE go out at most once per instance, on the first decoded frame.
	 */
	private boolean isShow = true;

	public WanscamCore(WanscamCoreListener listener) {

		Log.i(LOG_TAG, "IPCameraCore Construct");
		imageQueue = new Vector<byte[]>();
		isShowFirstImg = false;
		myListener = listener;
	}

	public void initNetworkParm(String ip, String port, String userName,
			String pwd) {
		Log.i(LOG_TAG, "initNetworkParm ");
		Log.i(LOG_TAG, "ip " + ip);
		Log.i(LOG_TAG, "port " + port);
		Log.i(LOG_TAG, "userName " + userName);
		Log.i(LOG_TAG, "pwd ******");
		this.strIp = ip;
		this.strPort = port;
		this.strUserName = userName;
		this.strPwd = pwd;

	}

	public boolean isNetworkParmInit() {
		if (("".equalsIgnoreCase(this.strIp))
				|| ("".equalsIgnoreCase(this.strPort))) {
			return false;
		}
		return true;
	}

	public void setImageView(ImageView imgView, Handler handler) {
		this.imageView = imgView;
		this.mHandler = handler;
	}

	/**
	 * Clearing the flags only stops each loop at its next check; disconnect also closes the
	 * request the receiver currently has open.
	 */
	public void stopConnection() {
		this.isReceivePicThreadRun = false;
		this.isFlushPicThreadRun = false;
		if (conn != null)
			conn.disconnect();
	}

	private void initReceivePicThread() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				URL url = null;
				byte[] imagebuffer = new byte[MAX_PIC_SIZE];
				conn = null;
				try {
					// If the URL is malformed, url stays null and the loop below returns on its
					// first pass, after HINT_EXCEPTION is sent.
					url = new URL(sourceURL);
				} catch (IOException e) {
					Log.e("yy", e.getMessage());
					Log.i("yy", "URL Exception =====");
					if (mHandler != null)
						mHandler.sendEmptyMessage(HINT_EXCEPTION);
				}
				while (true) {
					try {
						// 旧版本系统上关闭keep-alive
						if (Integer.parseInt(Build.VERSION.SDK) <= 8) {
							System.setProperty("http.keepAlive", "false");
						}
						MyAuthenticator authenticator = new MyAuthenticator(
								strUserName, strPwd);

						// setDefault is process-wide, so whichever credentials were installed
						// last, here or in cgiCommand, apply to every HttpURLConnection.
						Authenticator.setDefault(authenticator);

						if (null == url) {
							return;
						}

						conn = (HttpURLConnection) url.openConnection();

						conn.setReadTimeout(timeoutHttpConnect
								* timeHttpConnectSecond);
						conn.setConnectTimeout(timeoutHttpConnect
								* timeHttpConnectSecond);

						// getResponseCode sends the request; the Content-Length is only known
						// after that.
						Log.i(LOG_TAG, "after---url.openConnection() ---response code is "
										+ conn.getResponseCode());
						int piclength = conn.getContentLength();
						Log.i(LOG_TAG, "getContentLength is " + piclength);

						// A frame of unknown length (-1), zero length, or over 2 MiB is dropped,
						// and the loop asks again at once without sleeping.
						if (piclength > 0 && piclength <= imagebuffer.length) {
							InputStream fis = conn.getInputStream();
							SimpleDateFormat sDateFormat = new SimpleDateFormat(
									"yyyy-MM-dd   hh:mm:ss");
							sDateFormat.format(new Date());

							int len;
							int offset = 0;

							// Reads until the announced length is filled; for 50000 bytes, reads
							// of 32768 and 17232 bring offset to 50000. If the stream ends early,
							// the shorter frame is still queued.
							do {
								len = fis.read(imagebuffer, offset, piclength
										- offset);
								if (len != -1) {
									offset = offset + len;
								}
							} while (piclength - offset > 0 && len != -1);

							fis.close();
							conn.disconnect();

							// Copies exactly offset bytes so the shared 2 MiB buffer can be reused
							// for the next request.
							byte[] frame = new byte[offset];
							System.arraycopy(imagebuffer, 0, frame, 0, offset);

							lockImgQueue.lock();
							imageQueue.add(frame);
							lockImgQueue.unlock();
						} else {
							conn.disconnect();
						}

					} catch (IOException e) {
						e.printStackTrace();
						Log.i(LOG_TAG, "HTTP EXCEPTION===========");
						// There is no retry: one I/O failure ends the receive thread for good.
						conn.disconnect();
						mHandler.sendEmptyMessage(HINT_EXCEPTION);
						break;
					}
					if (isReceivePicThreadRun == false) {
						break;
					}
				}

			}
		}).start();

	}

	/**
	 * Guards imageQueue between the receive and display threads.
	 */
	private ReentrantLock lockImgQueue = new ReentrantLock();

	/**
	 * Worked cases with the defaults (low 1, high 3). Size 5 gives 200 - 2*20 = 160 ms. Size 12
	 * gives 200 - 9*20 = 20, which is raised to the 50 ms floor. Sizes 1 to 3 give 200 ms. Size 0
	 * would give 200 + 1*150 = 350 ms, capped at 950.
	 */
	private int getSleepTime(int picQueueSize) {
		int sleeptime = 200;
		int increTime = baseIntervalTime
				+ (photoBufferLowLimit - picQueueSize) * timeIncreaseBand;
		int decreTime = sleeptime
				- (picQueueSize - photoBufferHighLimit) * timeDecreaseBand;

		if (picQueueSize > photoBufferHighLimit) {
			if (decreTime > timeLowerBound) {
				sleeptime = decreTime;
			} else {
				sleeptime = timeLowerBound;
			}
		} else if (picQueueSize < photoBufferLowLimit) {
			if (increTime < timeUpperBound) {
				sleeptime = increTime;
			} else {
				sleeptime = timeUpperBound;
			}
		} else {
			sleeptime = baseIntervalTime;
		}

		return sleeptime;
	}

	private void initFlushPicThread() {

		new Thread(new Runnable() {

			// Set when the queue empties and cleared once it holds at least photoBufferLowLimit
			// frames; with a low limit of 1, any non-empty queue clears it.
			boolean wait_for_jb = false;

			@Override
			public void run() {
				while (true) {
					lockImgQueue.lock();
					int picQueueSize = 0;
					try {
						picQueueSize = imageQueue.size();
					} catch (Exception e) {
						picQueueSize = 0;
					} finally {
						lockImgQueue.unlock();
					}

					Log.i(LOG_TAG, "Photo display thread picQueueSize=" + picQueueSize);

					if (picQueueSize == 0) {
						wait_for_jb = true;

					} else if (true == wait_for_jb) {
						if (picQueueSize >= photoBufferLowLimit) {
							wait_for_jb = false;
						}
					}

					// While waiting, or at 25 or more frames, no frame is shown and the loop polls
					// every 20 ms. From 25 to 29 frames the queue only grows, until it reaches 30
					// and is cleared.
					if (wait_for_jb == true || picQueueSize >= 25) {
						try {
							if (picQueueSize >= MAX_QUEUE_BUFFER_SIZE) {
								lockImgQueue.lock();
								imageQueue.clear();
								lockImgQueue.unlock();
							}
							Thread.sleep(20);
						} catch (InterruptedException e) {
							e.printStackTrace();
							break;
						} catch (Exception e) {
							e.printStackTrace();
							break;
						}
					} else {
						try {
							final int sleeptime = getSleepTime(picQueueSize);

							// The lock is held across get, remove and post, and released before
							// the sleep so the receiver can add frames meanwhile.
							lockImgQueue.lock();

							final byte[] bmpshow = imageQueue.get(0);
							imageQueue.remove(0);

							// Decoding and setImageBitmap run on the ImageView's thread; bmpshow
							// has already left the queue, so only this task uses it.
							imageView.post(new Runnable() {
								@Override
								public void run() {
									BitmapFactory.Options options = new BitmapFactory.Options();
									options.inSampleSize = 1;
									Log.i(LOG_TAG, "before display decode photo starting...");
									Bitmap bmap = BitmapFactory
											.decodeByteArray(bmpshow, 0,
													bmpshow.length, options);
									Log.i(LOG_TAG, "before display decode photo finish...");
									// Bytes that do not decode as an image are skipped without
									// showing anything or notifying.
									if (bmap != null) {

										if (isShow&&mHandler!=null) {

											mHandler.sendEmptyMessage(HINT_HIDE);
											isShow = false;
										}
										imageView.setImageBitmap(bmap);
										if (isShowFirstImg == false) {
											isShowFirstImg = true;
											myListener.notifyFirstFrameDisplay();
										}
									}
								}
							});

							Log.i(LOG_TAG, "Photo display thread sleeptime=" + sleeptime);
							lockImgQueue.unlock();
							Thread.sleep(sleeptime);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					// The flag is checked only once per pass, so after stopPreview one more frame
					// may still be shown.
					if (false == isFlushPicThreadRun) {
						break;
					}
				}
			}
		}).start();
	}

	// 发送控制命令
	public synchronized boolean cgiCommand(String cgiCmd) {
		Log.i(LOG_TAG + "@@", "cgiCommand is " + cgiCmd);
		if (imageView != null && isNetworkParmInit()) {
			if (cgiCmd.startsWith("http://")) {
				this.cgiCMD = cgiCmd;
			} else if (cgiCmd.startsWith("/")) {
				this.cgiCMD = "http://" + this.strIp + ":" + this.strPort
						+ cgiCmd;
			} else {
				this.cgiCMD = "http://" + this.strIp + ":" + this.strPort + "/"
						+ cgiCmd;
			}
			// Copied to a final local because a later call may overwrite cgiCMD before this thread
			// runs.
			final String cmdURL = this.cgiCMD;

			new Thread(new Runnable() {

				@Override
				public void run() {
					try {

						// 旧版本系统上关闭keep-alive
						if (Integer.parseInt(Build.VERSION.SDK) <= 8) {
							Log.w(LOG_TAG, "SDK Version < Froyo!!!!!!!");
							System.setProperty("http.keepAlive", "false");
						}

						String cgiURL = cmdURL;

						URL url = new URL(cgiURL);

						// 处理认证
						MyAuthenticator authenticator = new MyAuthenticator(
								strUserName, strPwd);

						Authenticator.setDefault(authenticator);

						HttpURLConnection conn = (HttpURLConnection) url
								.openConnection();

						conn.setConnectTimeout(2000);

						// getResponseCode alone sends the command; the body is never read.
						Log.i(LOG_TAG, "---url.openConnection() ---response code is "
										+ conn.getResponseCode());
						conn.disconnect();
					} catch (IOException e) {
						e.printStackTrace();
						Log.i(LOG_TAG, "cgiCommand HTTP EXCEPTION===========");
					}
				}
			}).start();
			// True only means the request thread was started, not that the camera accepted the
			// command.
			return true;
		} else {
			Log.e(LOG_TAG, "Please init network parm and set image view first");
			return false;
		}
	}

	// 开始游览
	public Boolean startPreview(String previewCgi) {
		Log.i(LOG_TAG, "startPreview ...");
		// A second call while a preview runs starts another pair of threads that share the same
		// queue and conn field.
		if (imageView != null && isNetworkParmInit()) {
			if (previewCgi.startsWith("http://")) {
				this.sourceURL = previewCgi;
			} else if (previewCgi.startsWith("/")) {
				this.sourceURL = "http://" + this.strIp + ":" + this.strPort
						+ previewCgi;
			} else {
				this.sourceURL = "http://" + this.strIp + ":" + this.strPort
						+ "/" + previewCgi;
			}
			Log.i(LOG_TAG, "In startPreview url = " + this.sourceURL);
			this.isReceivePicThreadRun = true;
			this.isFlushPicThreadRun = true;
			initReceivePicThread();
			initFlushPicThread();
			return true;
		} else {
			Log.e(LOG_TAG, "Please init network parm and set image view first");
			return false;
		}
	}

	// 停止游览
	public void stopPreview() {
		// Unlike stopConnection, this does not disconnect; the receiver ends only after its
		// current request completes or times out.
		Log.i(LOG_TAG, "stopPreview ...");
		this.isReceivePicThreadRun = false;
		this.isFlushPicThreadRun = false;
	}

	/**
	 * 处理需要用户认证的方法
	 */
	class MyAuthenticator extends Authenticator {

		private String name;
		private String passwd;
		/**
		 * Written by getPasswordAuthentication and read only through isAuthentError.
		 */
		private boolean authentError;

		public MyAuthenticator(String name, String passwd) {
			this.name = name;
			this.passwd = passwd;
		}

		@Override
		protected PasswordAuthentication getPasswordAuthentication() {

			// 累计认证次数，第5次时放弃
			String promptString = getRequestingPrompt();
			String hostname = getRequestingHost();
			InetAddress ipaddr = getRequestingSite();
			// When prompt, host and site are all known, the credentials are returned with no count
			// kept. Otherwise the shared count goes up, and only the fifth attempt returns null,
			// which refuses authentication.
			if (promptString != null && hostname != null && ipaddr != null) {
				authentError = true;
			} else {
				authentError = false;
				iConnectTryCount++;
				Log.i(LOG_TAG, "try Authenticator: " + iConnectTryCount);
				if (iConnectTryCount == 5) {
					Log.i(LOG_TAG, "Authenticator failure, please check username and password!");
					return null;
				}

			}

			return new PasswordAuthentication(name, passwd.toCharArray());
		}

		public void setAuthentError(boolean authentError) {
			this.authentError = authentError;
		}

		/**
		 * @return the authentError
		 */
		public boolean isAuthentError() {
			return authentError;
		}
	}

	/**
	 * Receives one callback on the ImageView's thread, after the first frame decodes successfully.
	 */
	public interface WanscamCoreListener {

		void notifyFirstFrameDisplay();

	}

}
