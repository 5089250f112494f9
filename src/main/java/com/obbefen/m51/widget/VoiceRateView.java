/*
 * Draws a call-quality indicator inside a RelativeLayout. Depending on ErrorCodeSubject's message
 * type, it shows either two triangles with two five-segment bars for the incoming and outgoing
 * rate levels, or one line of error text. InterarrivalService pushes rate levels through onGetRate
 * into static fields shared by every instance, so a newly inflated view starts from the last known
 * levels. While the view is attached, a background thread redraws it every three seconds.
 * ErrorCodeSubject notifications arrive through update and start or cancel a delayed timeout on
 * the static mHandle; icon changes are posted to mUpdateHandle.
 */
package com.obbefen.m51.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obbefen.ip3052.framework.service.InterarrivalService;
import com.obbefen.ip3052.framework.service.TcServiceCallback;
import com.obbefen.ip3052.util.PhoneUtils;
import com.obbefen.m51.R;
import com.obbefen.m51.errorcode.ErrorCodeSubject;
import com.obbefen.m51.errorcode.Observer;
import com.obbefen.m51.support.Settings;

import java.net.DatagramSocket;
import java.util.HashMap;

public class VoiceRateView extends RelativeLayout implements Observer , Runnable, InterarrivalService.IgetRtpRate {
	private static final String TAG = "VoiceRateView";
	public static final int level_1 = 40; 
	public static final int level_2 = 80; 
	public static final int level_3 = 120; 
	public static final int level_4 = 160; 
	/**
	 * Rate levels as the draw methods read them: 0 draws gray as no data yet, 1 to 5 draw colored,
	 * and -1 (set when no call is active) draws every shape white.
	 */
	public static final int direct_init = 0;
	public static final int direct_lower = 1;
	public static final int direct_blower = 2;
	public static final int direct_media = 3;
	public static final int direct_bhight = 4;
	public static final int direct_hight = 5;
	
	public static final int MESSAGE_SHORT_TIMEOUT = 0;
	private ImageView mTvError;
	private Paint paint;
	private DatagramSocket udpServer = null;
	private boolean running = true;
	
	/**
	 * Static, so every instance reads the same levels. They are written by onGetRate,
	 * onFinishInflate and runnable.
	 */
	private static int indirect = 0;
	private static int outdirect = 0;
	private static final long delayMillis = 15*1000;  
	/**
	 * Serves as both the redraw period of run and the delay before a type-0 message times out on
	 * mHandle.
	 */
	private static final long delayMillis_short = 3*1000;  
	private static final long delayMillis_fresh = 3*1000; 
	private Context mContext;
	
	/**
	 * Registers this view as the rate listener and as an ErrorCodeSubject observer, then starts
	 * the redraw thread. That thread runs until onDetachedFromWindow clears running.
	 */
	public VoiceRateView(Context context, AttributeSet attrs) {
		super(context, attrs);
		Log.d(TAG, "Create thread !");
		mContext = context;
		InterarrivalService.setIgetRtpRate(this);
		
		ErrorCodeSubject.getInstance().attach(this);
		
		paint = new Paint();
		Thread thread = new Thread(this);
		thread.start();
	}
	
	/**
	 * The background resource last applied to mTvError, or -1 before inflation. updateIcon
	 * compares against it to skip redundant resource loads.
	 */
	private int beforeId = -1; 
	/**
	 * When it gets MESSAGE_SHORT_TIMEOUT, clears the message, sets type 0 and posts a redraw.
	 */
	private Handler timeoutHandle = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MESSAGE_SHORT_TIMEOUT:
				
				Log.d(TAG, "message short time out local activity");
				ErrorCodeSubject.getInstance().setMessage("");
				ErrorCodeSubject.getInstance().setMessageType(0);
				
				VoiceRateView.this.postInvalidate();
				break;
			}
		}
	};
	/**
	 * Applies an icon change on this handler's looper thread, with the resource id carried in
	 * arg1.
	 */
	public Handler mUpdateHandle = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case UPDATE_ICON_STATUS:
				updateIcon(msg.arg1);
				break;
			default:
				break;
			}
		}
	};
	
	public Handler getUpdateHandle(){
		return mUpdateHandle;
	}
	/**
	 * Sets the initial levels. If the dialing flag is set, both levels reset to 0 and the flag is
	 * consumed, so only one inflation sees it. Otherwise, with no call (null state or state 0)
	 * both become -1. During a call, levels of zero or below are raised to 0: for example, a
	 * leftover -1 becomes 0 and draws gray instead of white. Any positive level is kept.
	 */
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		TcServiceCallback.CallState cs = Settings.getInstance().getCallState2();
		Log.d(TAG,"onFinishInflate()");
			
		Log.i(TAG,"Settings.getInstance().isInDialing() =" + Settings.getInstance().isInDialing());
		if (Settings.getInstance().isInDialing()) {
			// need update rate view 
			indirect = 0;
			outdirect = 0;

			Settings.getInstance().setInDialing(false);
		} else {
			if (cs == null || cs.state == 0 ) {
				indirect = -1;
				outdirect = -1;
			} else {
				if (indirect <= 0) {
					indirect = 0;
				}
				if (outdirect <= 0) {
					outdirect = 0;
				}
			}
		}

		// Without a long message pending, switches to rate mode (type 2) so the bars are drawn.
		String msg = ErrorCodeSubject.getInstance().getLongMessageList();
		if (msg == null) {
			ErrorCodeSubject.getInstance().setMessageType(2);
		}

		mTvError = (ImageView) findViewById(R.id.line_icon_status);
		int resId = PhoneUtils.getNoticationIcon();
		Log.i("login", "onFinishInflate() resId =" + resId); 
		mTvError.setBackgroundResource(resId);
		beforeId  = resId; 
		
	}
	
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		Log.d(TAG, "destory thread !");
		ErrorCodeSubject.getInstance().detach(this);
		// The run loop notices this only after its current sleep, so one more redraw can follow,
		// up to three seconds later.
		running = false;
	}
	
	private float mTextSize = 30.0f; 
	
	/**
	 * Type 2 draws the rate graphics and types 0 and 1 draw text; any other type draws nothing
	 * beyond the layout itself. The outgoing level colors the lower triangle and lower bar, and
	 * the incoming level colors the upper ones.
	 */
	protected void onDraw( Canvas canvas) {
		super.onDraw(canvas); 
		
		paint.setStrokeWidth(5);
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		paint.setAntiAlias(true);
		
		ErrorCodeSubject codeSubject = ErrorCodeSubject.getInstance();
		if (codeSubject.getMessageType() == 2){
			drawInTriangle(canvas, outdirect);//draw bottom triangle
			drawOutTriangle(canvas, indirect);// draw up triangle
			drawInRate(canvas, indirect);// draw rate rect bar
			drawOutRate(canvas, outdirect);// draw rate bottom  bar 
		 }else if (codeSubject.getMessageType() == 0 || codeSubject.getMessageType() == 1){
			 drawText(canvas,codeSubject);
		 }
	}
	
	
	
	/**
	 * The text baseline sits at two thirds of the height, 20 px from the left. Type 0 is red when
	 * the message color is 1 and black otherwise; type 1 is always red.
	 */
	private void drawText(Canvas canvas, ErrorCodeSubject subject) {
		float textSize = mContext.getResources().getDimension(R.dimen.errorcode_text_size);
		paint.setAntiAlias(true);
		paint.setStrokeWidth(1);
		paint.setTextSize(textSize);
		float start_wide = 20;
		float start_height;
		start_height = getHeight() * 2 / 3;
		if (subject.getMessageType() == 0) {
			if (subject.getMessageColor() == 1) {
				paint.setColor(Color.RED);
			} else {
				paint.setColor(Color.BLACK);
			}
			canvas.drawText(subject.getMessage(), start_wide, start_height, paint);
		} else if (subject.getMessageType() == 1) {
			paint.setColor(Color.RED);
			canvas.drawText(subject.getMessage(), start_wide, start_height, paint);
		}
	}
	
	/**
	 * An upward triangle with its apex at (h/2, h/6), a base pLeght+2 lower and a half-width of
	 * h/5. For h = 60: apex (30,10), base at y = 24 from x = 18 to 42. Levels 1 to 5 color it
	 * green.
	 */
	private void drawOutTriangle(Canvas canvas,int outRate) {//起始位置 即三角形顶点
		
		switch(outRate){
		case direct_init:
			
			paint.setColor(Color.GRAY);
			break;
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
			paint.setColor(Color.rgb(59, 145, 25));
			break;
		case -1:
			paint.setColor(Color.WHITE);
			break;
		default:
			paint.setColor(Color.GRAY);
			break;
		}
		int start_weight =getHeight()/ 2; 
		int start_hight = getHeight()/ 6; 
		int pLeght = getHeight()/ 5; 
		
		Path path = new Path();
		path.moveTo(start_weight, start_hight);
		path.lineTo(start_weight+pLeght, start_hight+pLeght+2);
		path.lineTo(start_weight-pLeght, start_hight+pLeght+2);
		path.close(); 
		paint.setAntiAlias(true);
		canvas.drawPath(path, paint);
	}
	
	/**
	 * The mirror image of drawOutTriangle, pointing down and colored orange. For h = 60: apex
	 * (30,50), base at y = 36 from x = 18 to 42.
	 */
	private void drawInTriangle(Canvas canvas,int inRate) {
			
		switch(inRate){
		case direct_init:
			paint.setColor(Color.GRAY);
			break;
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
			paint.setColor(Color.rgb(222, 115,7));
			break;
		case -1:
			paint.setColor(Color.WHITE);
			break;
		default:
			paint.setColor(Color.GRAY);
			break;
		}
		int start_weight = getHeight()/2; 
		int start_hight = getHeight() - getHeight()/6; 
		int pLeght = getHeight()/5;
		
		Path path1 = new Path();
		path1.moveTo(start_weight, start_hight);
		path1.lineTo(start_weight-pLeght, start_hight-pLeght-2);
		path1.lineTo(start_weight+pLeght, start_hight-pLeght-2);
		path1.close();
		paint.setAntiAlias(true);
		canvas.drawPath(path1, paint);
	}
	
	/**
	 * Draws five segments starting at x = height, to the right of the triangles, each
	 * getWidth()*2/3/6 - 10 wide with 10 px gaps. For w = 600, h = 60: integer math gives 66, so
	 * each segment is 56 wide, at x 70–126, 136–192 and so on; the row spans y 40–50. Segment i is
	 * lit when i < outRate, so level 3 lights red, orange and yellow. Unlit segments are gray at
	 * level 0 and white otherwise.
	 */
	private void drawOutRate(Canvas canvas,int outRate) {
		int left_init = getWidth() * 2 / 3 / 6;
		int width  = left_init - 10; 
		int height = getHeight() / 6; 
		
		int left = getHeight();
		
		int top = height * 4;
		int right = 0;  
		int bottom = 0;
		for (int i = 0; i < 5; i++) {
			if (i == 0) {
				left += 10; 
			} else {
				left = left + width + 10; 
			}
			right = left + width;
			bottom = top + height;
			
			switch (i) {
			case 0:
				if (i < outRate) {
					paint.setColor(Color
							.argb(255, 254, 0, 0));
				} else {
					if (outRate == direct_init)
						paint.setColor(Color.GRAY);
					else
						paint.setColor(Color.WHITE);
				}
				break;
			case 1:
				if (i < outRate) {
					paint.setColor(Color.argb(255, 254, 128, 0));
				} else {
					if (outRate == direct_init)
						paint.setColor(Color.GRAY);
					else
						paint.setColor(Color.WHITE);
				}
				break;
			case 2:
				if (i < outRate) {
					paint.setColor(Color.argb(255, 255, 255, 0));
				} else {
					if (outRate == direct_init)
						paint.setColor(Color.GRAY);
					else
						paint.setColor(Color.WHITE);
				}
				break;
			case 3:
				if (i < outRate) {
					paint.setColor(Color
							.argb(255, 0, 254, 0));
				} else {
					if (outRate == direct_init)
						paint.setColor(Color.GRAY);
					else
						paint.setColor(Color.WHITE);
				}
				break;
			case 4:
				if (i < outRate) {
					paint.setColor(Color.argb(255, 46, 151, 46));
				} else {
					if (outRate == direct_init)
						paint.setColor(Color.GRAY);
					else
						paint.setColor(Color.WHITE);
				}
				break;
			default:
				break;
			}
			// At -1 every segment is forced to white, overriding the color chosen above.
			if (outRate == -1) {
				paint.setColor(Color.WHITE);
			}
			canvas.drawRect(left, top, right, bottom, paint);
		}
	}
	
	/**
	 * Same layout and colors as drawOutRate, but with top at h/6 the row forms the upper bar,
	 * level with the upper triangle.
	 */
	private void drawInRate(Canvas canvas, int temp_per_in) {
		int left_init = getWidth() * 2 / 3 / 6 ;
		int width = left_init - 10;
		int height = getHeight() / 6;
		
		int left = getHeight();
		int top = getHeight() / 6;
		int bottom = 0;
		for (int i = 0; i < 5; i++) {
			
			if (i == 0) {
				left = left + 10;
			} else {
				left = left + width + 10;
			}
			int right = left + width;
			bottom = top + height;
			
			switch (i) {
			case 0:
				if (i < temp_per_in) {
					paint.setColor(Color.argb(255, 254, 0, 0));
				} else {
					if (temp_per_in == direct_init)
						paint.setColor(Color.GRAY);
					else
						paint.setColor(Color.WHITE);
				}
				break;
			case 1:
				if (i < temp_per_in) {
					paint.setColor(Color.argb(255, 254, 128, 0));
				} else {
					if (temp_per_in == direct_init)
						paint.setColor(Color.GRAY);
					else
						paint.setColor(Color.WHITE);
				}
				break;
			case 2:
				if (i < temp_per_in) {
					paint.setColor(Color.argb(255, 255, 255, 0));
				} else {
					if (temp_per_in == direct_init)
						paint.setColor(Color.GRAY);
					else
						paint.setColor(Color.WHITE);
				}
				break;
			case 3:
				if (i < temp_per_in) {
					paint.setColor(Color.argb(255, 0, 254, 0));
				} else {
					if (temp_per_in == direct_init)
						paint.setColor(Color.GRAY);
					else
						paint.setColor(Color.WHITE);
				}
				break;
			case 4:
				if (i < temp_per_in) {
					paint.setColor(Color.argb(255, 46, 151, 46));
				} else {
					if (temp_per_in == direct_init)
						paint.setColor(Color.GRAY);
					else
						paint.setColor(Color.WHITE);
				}
				break;
			default:
				break;
			}
			if (temp_per_in == -1) {
				paint.setColor(Color.WHITE);
			}
			canvas.drawRect(left, top, right, bottom, paint);
		}
	}
	
	
	@Override
	public void run() {
		// If sleep is interrupted, the flag is restored so the loop condition ends the thread
		// after one more redraw.
		while (!Thread.currentThread().isInterrupted() && running) {
			try {
				Thread.sleep(delayMillis_short);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			// postInvalidate is the View call usable from this non-UI thread.
			postInvalidate();
		}
	}


	public static final int UPDATE_ICON_STATUS = 1001;
	
	/**
	 * A rate of -1 resets both levels whatever the call state. Other rates are applied only during
	 * an active call: dir 0 sets incoming, 1 sets outgoing, 2 sets both. Any other dir changes no
	 * level but still switches to rate mode. A redraw is posted in every case.
	 */
	@Override
	public void onGetRate(int rate, int dir) {
		if (rate == -1) {
			indirect = rate;
			outdirect = rate;
			Log.i(TAG, "ondestory dailing rate idle ====");
		} else {
			TcServiceCallback.CallState cs = Settings.getInstance().getCallState2();
			if (cs != null && cs.state != 0) {
				Log.i(TAG, "===onGetGate draw()====");
					if (dir == 0) {
						indirect = rate;
					} else if (dir == 1) {
						outdirect = rate;
					}else if(dir ==2){
						indirect = rate;
						outdirect = rate;
					}
					
					ErrorCodeSubject codeSubject = ErrorCodeSubject.getInstance();
					codeSubject.setMessage("");
					codeSubject.setMessageType(2);
					// Cancels a pending text timeout so fresh rate data is not replaced by a
					// message later.
					mHandle.removeMessages(MESSAGE_SHORT_TIMEOUT);
			
			}
		}
		Log.i(TAG,"postInvalidate() ondestory dailing rate idle ====");
		postInvalidate();
	}
	
	/**
	 * Resets both levels to 0 (gray) without posting a redraw.
	 */
	public Runnable runnable = new Runnable() {
		public void run() {
			indirect = 0;
			outdirect = 0;
		}
	};
	/**
	 * Static, so the timeout is shared by every instance. When it fires, the short message is
	 * cleared. If a long message is queued, that message is shown as type 1 (red); otherwise the
	 * text stays empty at type 0.
	 */
	public static Handler mHandle = new Handler() {  
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MESSAGE_SHORT_TIMEOUT:
				ErrorCodeSubject.getInstance().setMessage("");
				ErrorCodeSubject.getInstance().setMessageType(0);
				Log.d(TAG, "message short time out global activity");
				
				String defaultMessage = ErrorCodeSubject.getInstance().getLongMessageList();
				if (defaultMessage != null) {
					ErrorCodeSubject.getInstance().setMessage(defaultMessage);
					ErrorCodeSubject.getInstance().setMessageType(1);
				}
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Type 0 removes any pending timeout before scheduling a new one, so only one is queued: a
	 * message shown at time t times out at t + 3 s. Type 1 cancels the timeout so the long message
	 * stays on screen.
	 */
	@Override
	public void update(ErrorCodeSubject subject) {
		int messageType = subject.getMessageType();
		
		if (messageType == 0) {
			mHandle.removeMessages(MESSAGE_SHORT_TIMEOUT);
			mHandle.sendEmptyMessageDelayed(VoiceRateView.MESSAGE_SHORT_TIMEOUT, delayMillis_short);
		} else if (messageType == 1) {
			mHandle.removeMessages(VoiceRateView.MESSAGE_SHORT_TIMEOUT);
		}
		postInvalidate();
	}
	/**
	 * Sets the background only when the id changed. If setting it throws, beforeId keeps its old
	 * value, so the next call with the same id tries again.
	 */
	private void updateIcon(int resId ){
			Log.d("login", ">>>>>>>>>\n BEING ：updateIcon() isUpdate");
			Log.i("login", "updateIcon thread id =" + Thread.currentThread().getId());
				Log.i("login", "VoiceRateView = ,beforeId =" + beforeId + "resId =" + resId);
				if(beforeId != resId){
					try{
						mTvError.setBackgroundResource(resId);
						beforeId = resId;
					}catch(Exception e){
						Log.e("login"," except for icon "+e.getMessage());
					}
				}
		Log.d("login", "END： updateIcon()");
		
		}
	/**
	 * Picks the resource id keyed by the calling thread's id and passes it as arg1, so the view is
	 * changed on mUpdateHandle's thread rather than the caller's.
	 */
	@Override
	public void updateIcon(HashMap<Long, Integer> hashmap) {
		long threadid = Thread.currentThread().getId();
		Log.e("login", "VoiceRateView threadid =" + threadid);
		mUpdateHandle.obtainMessage(UPDATE_ICON_STATUS,hashmap.get(threadid),-1).sendToTarget(); 
	}	
}
