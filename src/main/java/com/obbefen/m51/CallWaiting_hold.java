/*
 * Shows a call-waiting screen when a second call arrives during a call. It lists the first caller
 * as held and the second as waiting, with the in-call buttons drawn disabled, and plays a waiting
 * tone until the activity is destroyed. Tapping the second caller's row holds the current call and
 * answers the new one. The end button and the second control row reject the new call and log it,
 * and any call-state callback closes the screen. The caller names, numbers and contact ids come
 * from the start intent's extras and are shared by the click handlers and the call-log writes.
 */
package com.obbefen.m51;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obbefen.ip3052.framework.service.TcCallManager;
import com.obbefen.ip3052.framework.service.TcServiceCallback;
import com.obbefen.ip3052.util.Interface;
import com.obbefen.ip3052.util.PhoneUtils;
import com.obbefen.ip3052.util.Utils;
import com.obbefen.m51.errorcode.ErrorCodeSubject;
import com.obbefen.m51.support.CallLogDataSource;
import com.obbefen.m51.support.HomeToIntentActivity;
import com.obbefen.m51.support.Settings;
import com.obbefen.m51.support.ToneRingManager;
import com.obbefen.m51.widget.LineStateHandler;

import java.io.InputStream;
import java.lang.ref.WeakReference;

public class CallWaiting_hold extends HomeToIntentActivity implements TcServiceCallback.ICallStateListener,Interface.IProxSensorListener
{
	/**
	 * Static, so other classes can see whether this screen is up; set true in every onResume and
	 * cleared only in an onDestroy that is really finishing.
	 */
	public static boolean isRunning=false;
	private RelativeLayout callInfo1Layout,callInfo2Layout;
	private LinearLayout control1,control2;
	private ImageView avatar1,avatar2;
	private TextView name1,name2;
	private TextView status1,status2;
	private Button muteBtn,speakerBtn,keypadBtn,holdBtn,transferBtn,addCallBtn;
	private Button endCall2;
	private Button ledOne,ledTwo,ledThree,ledFour;
	private Handler mHandler;
	private String caller,secondCaller;
	private String number,secondNumber;
	/**
	 * Contact ids used both for avatar lookup and in call-log entries; -1 means no contact photo
	 * is looked up.
	 */
	private long firstId,secondId;
	private ToneRingManager mToneRingManager;
	private LineStateHandler lineHandler;

	private boolean sLastProximitySensorValueNearby;
	
	/**
	 * Guards doCallWaiting_holdActivity so the superclass version runs at most once per instance,
	 * even if several non-ending call states arrive.
	 */
	boolean isOnce = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		InCallActivity.startTransfer = false;
		String str1 = String.format("%tF", System.currentTimeMillis());
		String str2 = String.format("%tT", System.currentTimeMillis());
		Log.i("incall",str1+str2+"CallWaiting_hold");
		setContentView(R.layout.act_callwaiting);

		// Message 1: answer the waiting call and put the current one on hold
		mHandler= new Handler(){
			@Override
			public void handleMessage(Message msg){
				super.handleMessage(msg);
				switch(msg.what){
				case 1:
					InCallActivity incall=Settings.getInstance().getInCallActivity();
					if (null != incall) {
						incall.answer2ndCall(secondCaller, secondNumber,secondId);
						Intent intent=new Intent(CallWaiting_hold.this,InCallActivity.class);
						startActivity(intent);
					}
				TcCallManager.GetInstance().HoldAndAnswerCall();
				break;
				}
			}
		};
		// The tone manager is kept so onDestroy can stop the tone.
		mToneRingManager= PhoneUtils.playCallWaitingTone();
		TcServiceCallback.addCallSateListener(this);
		Bundle bundle=this.getIntent().getExtras();
		// Without extras there are no caller details to show, so the screen closes at once and
		// none of the views or listeners below are set up.
		if (null == bundle) {
			finish();
			System.out.println("Activity is ot belong to owns!");
		} else {
			caller=bundle.getString("firstname");
			number=bundle.getString("firstnumber");
			firstId=bundle.getLong("firstavatar");
			secondCaller=bundle.getString("secondname");
			secondNumber=bundle.getString("secondnumber");
			secondId=bundle.getLong("secondavatar");
			callInfo1Layout = (RelativeLayout) findViewById(R.id.hold_call_layout1);
			callInfo2Layout = (RelativeLayout) findViewById(R.id.hold_call_layout2);
			callInfo1Layout.setClickable(false);
			control1 = (LinearLayout) findViewById(R.id.control_ll);
			control2 = (LinearLayout) findViewById(R.id.control_ll2);
			control1.setClickable(false);
			
			avatar1=(ImageView) findViewById(R.id.hold_call_avatar1);
			avatar2=(ImageView) findViewById(R.id.hold_call_avatar2);
			setAvatar(firstId,1);
			setAvatar(secondId,2);
			
			status1=(TextView) findViewById(R.id.hold_call_status1);
			status2=(TextView) findViewById(R.id.hold_call_status2);
			status1.setText(R.string.call_hold);
			status2.setVisibility(View.GONE);
			
			name1=(TextView) findViewById(R.id.hold_call_name1);
			name2=(TextView) findViewById(R.id.hold_call_name2);
			
			// The extras must carry non-null names; an empty name falls back to showing the number
			// instead.
			if (caller.equalsIgnoreCase("")) {
				name1.setText(number);
			} else {
				name1.setText(caller);
			}
			if (secondCaller.equalsIgnoreCase("")) {
				name2.setText(secondNumber);
			} else {
				name2.setText(secondCaller);
			}
			muteBtn=(Button) findViewById(R.id.mute);
			speakerBtn=(Button) findViewById(R.id.speaker);
			keypadBtn=(Button) findViewById(R.id.keypad);
			holdBtn=(Button) findViewById(R.id.hold);
			transferBtn=(Button) findViewById(R.id.transfer);
			addCallBtn=(Button) findViewById(R.id.addcall);
			endCall2=(Button) findViewById(R.id.endcall2);
			endCall2.setVisibility(View.VISIBLE);
			
			// setCompoundDrawables draws nothing unless each drawable already has bounds, hence
			// the getDrawableWithBounds helper for all six icons.
			muteBtn.setCompoundDrawables(null, getDrawableWithBounds(R.drawable.incall_bg1_disable), null, null);	
			speakerBtn.setCompoundDrawables(null, getDrawableWithBounds(R.drawable.incall_bg2_disable), null, null);
			keypadBtn.setCompoundDrawables(null, getDrawableWithBounds(R.drawable.incall_bg3_disable), null, null);
			holdBtn.setCompoundDrawables(null, getDrawableWithBounds(R.drawable.incall_bg4_disable), null, null);
			transferBtn.setCompoundDrawables(null, getDrawableWithBounds(R.drawable.incall_bg5_disable), null, null);
			addCallBtn.setCompoundDrawables(null, getDrawableWithBounds(R.drawable.incall_bg6_disable), null, null);
			
			muteBtn.setBackgroundResource(R.drawable.incall_bg_disabled);
			speakerBtn.setBackgroundResource(R.drawable.incall_bg_disabled);
			keypadBtn.setBackgroundResource(R.drawable.incall_bg_disabled);
			holdBtn.setBackgroundResource( R.drawable.incall_bg_disabled);
			transferBtn.setBackgroundResource(R.drawable.incall_bg_disabled);
			addCallBtn.setBackgroundResource(R.drawable.incall_bg_disabled);
			
			// The held first call is dimmed and the waiting second call is shown in white to mark
			// which one a tap acts on.
			name1.setTextColor(Color.rgb(100, 99,67));
			status1.setTextColor(Color.rgb(100, 99,67));
			name2.setTextColor(Color.WHITE);
			status2.setTextColor(Color.WHITE);
			
			initLineHandler();
			// Rejecting from here also brings InCallActivity forward, so the user returns to the
			// first call; the rejected call is logged with type 1 and a zero duration.
			endCall2.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					Intent intent=new Intent(CallWaiting_hold.this,InCallActivity.class);
					startActivity(intent);
			     	  TcCallManager.GetInstance().rejectCall(); 
	                   CallLogDataSource.getInstance(CallWaiting_hold.this).addCallLog(secondNumber, 1, System.currentTimeMillis(), 0, secondCaller, secondId,Utils.getAccountId());
	                   finish();
				}				
			});
			
			
			// Same rejection and type-1 log as endCall2, but without starting InCallActivity.
			control2.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					TcCallManager.GetInstance().rejectCall();
					CallLogDataSource.getInstance(CallWaiting_hold.this).addCallLog(secondNumber, 1, System.currentTimeMillis(), 0, secondCaller, secondId,Utils.getAccountId());
					finish();
				}	
			});
			callInfo2Layout.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View arg0)
				{
					
					// When appType is 0 and the current call state is 6, the call is not answered;
					// the fock_call_remotehold string is posted to ErrorCodeSubject observers as a
					// type-0 message instead.
					if((TcServiceCallback.appType == 0) && (TcServiceCallback.getInstance().mCurrentCallState == 6 ))
					{
						ErrorCodeSubject codeSubject = ErrorCodeSubject.getInstance();
						codeSubject.setMessage(getString(R.string.fock_call_remotehold));
						codeSubject.setMessageType(0);
						codeSubject.notifyObservers();
					}
					else
					{
						// InCallActivity is updated with the second caller's details before
						// HoldAndAnswerCall is sent; if no InCallActivity is registered in
						// Settings, only the hold-and-answer request goes out.
						InCallActivity incall = Settings.getInstance().getInCallActivity();
						if (null != incall) 
						{
							incall.answer2ndCall(secondCaller, secondNumber,secondId);
							Intent intent=new Intent(CallWaiting_hold.this,InCallActivity.class);
							startActivity(intent);
						}
						
						TcCallManager.GetInstance().HoldAndAnswerCall();
					}	
				}
			});
		}
	}
	
	
	@Override
	public void finish() {
		super.finish();
	}
		
	@Override
	public void onResume()
	{
		super.onResume();
		isRunning=true;
		// ledTwo to ledFour are only assigned in getLineStateHandler, so that method must have run
		// before onResume for these calls to work.
		if(TcServiceCallback.appType == 0)
		{
			ledTwo.setVisibility(View.GONE);
			ledThree.setVisibility(View.GONE);
			ledFour.setVisibility(View.GONE);
		}
		
		// Pushes the sensor's current reading to the view on each resume, so the screen state
		// matches it without waiting for the next change event.
		if (Interface.proxSensorNear){
			onProximitySensorChanged(true);
		}else{
			onProximitySensorChanged(false);
		}
		
		// When optionReason is empty the screen closes on resume; if the call state is 4, 5 or 6
		// the second call is first logged with type 2.
		if(TcServiceCallback.getInstance().optionReason.equalsIgnoreCase(""))
		{
			switch(TcServiceCallback.getInstance().mCurrentCallState)
			{
				case 4:
				case 5:
				case 6:
					CallLogDataSource.getInstance(this).addCallLog(secondNumber, 2, System.currentTimeMillis(), 0,secondCaller, secondId,Utils.getAccountId());
					break;
			}
			finish();
		}
		
		
	}
	
	/**
	 * Sets bounds to the drawable's intrinsic size, e.g. a 48x48 icon gets Rect(0, 0, 48, 48),
	 * which setCompoundDrawables needs in order to draw it.
	 */
	private Drawable getDrawableWithBounds(int rid){
		
		Drawable  temp = getResources().getDrawable(rid);
		temp.setBounds(new Rect(0, 0, temp.getIntrinsicWidth(), temp.getIntrinsicHeight()));
		return temp;
		
	}

	@Override
	public void onCallState(TcServiceCallback.CallState cs)
	{
		// Every state closes the screen. States 4, 5 and 6 also log the second call with type 2,
		// and all others first run the once-only doCallWaiting_holdActivity.
		switch(cs.state)
		{
			case 4:
			case 5:
			case 6:
			{
				// The log write is posted to the UI thread, while finish() below is called
				// directly on the callback's thread without waiting for it.
				runOnUiThread(new Runnable(){
					@Override
					public void run() {
						CallLogDataSource.getInstance(CallWaiting_hold.this).addCallLog(secondNumber, 2, System.currentTimeMillis(), 0,secondCaller, secondId,Utils.getAccountId());
					}
				});
				
				finish();
				break;
			}
				
			default:
			{
				Log.i("HomeToIntentHelper","pup 111 to call waiting_hold()");
				doCallWaiting_holdActivity();
				finish();
				break;
			}
				
		}
	}
	
	@Override
	public void doCallWaiting_holdActivity() {
		// isOnce is set after the first call, so later call-state callbacks skip the superclass
		// action.
		if(!isOnce){
			super.doCallWaiting_holdActivity();
			isOnce = true;
		}
	}	
	
	/**
	 * key selects the target view: 1 fills avatar1 and any other value fills avatar2. A missing id
	 * or a contact without a photo gets the default no-avatar image.
	 */
	private void setAvatar(long id,int key){
		InputStream input=null;
		if(id!=-1){
			input= ContactsContract.Contacts.openContactPhotoInputStream(getContentResolver(), ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id));
		}
		Bitmap defualtBitmap=BitmapFactory.decodeResource(getResources(), R.drawable.ic_noavatar);
		System.out.println("defalut bitmap width ="+defualtBitmap.getWidth()+"height ="+defualtBitmap.getHeight());
		if(input==null){
			if(key==1){
				avatar1.setImageBitmap(defualtBitmap);
			}else{
				avatar2.setImageBitmap(defualtBitmap);
			}
		}else{
			Bitmap bitmap=PhoneUtils.getBitmapForInput(input);
			System.out.println("bitmap width ="+bitmap.getWidth()+"height ="+bitmap.getHeight());
			Matrix matrix = new Matrix();
		    // Scales the photo to the default image's size on each axis separately, so aspect
		    // ratio is not kept. For a 120x120 default and a 240x180 photo, sx = 0.5 and sy ≈
		    // 0.667, giving about 120x120.
		    float sx=(float)defualtBitmap.getWidth()/bitmap.getWidth();
		    float sy=(float)defualtBitmap.getHeight()/bitmap.getHeight();
		    System.out.println("sx =" +sx+"sy ="+sy);
		    matrix.postScale(sx,sy); 
		    Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, 
		    		bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		    if(key==1){
		    	avatar1.setImageBitmap(resizedBitmap);
		    }else{
		    	avatar2.setImageBitmap(resizedBitmap);
		    }
		}
		
	}
	
	
	@Override
	protected void onStart() {
		super.onStart();
		// The proximity listener is added in onStart and removed in onStop, so sensor changes
		// reach the view only while the activity is visible.
		Interface.addProxSensorListener(this);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		Interface.delProxSensorListener(this);
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		String str1 = String.format("%tF", System.currentTimeMillis());
		String str2 = String.format("%tT", System.currentTimeMillis());
		Log.i("incall",str1+str2+"CallWaiting_hold onDestroy()");
		// The waiting tone stops here, so it keeps playing through pauses and stops while the
		// activity still shows.
		if(mToneRingManager !=null)
		{
			mToneRingManager.stopTone();
		}
		
		// The call state listener is removed on every destroy; isRunning is cleared only when the
		// activity is really finishing, not on a destroy that will be recreated.
		TcServiceCallback.delCallStateListener(this);
		if(isFinishing())
		{
			isRunning=false;
		}
	}	
		
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// If PhoneUtils handles the key (per its name, a back press sending the user home) the
		// event is consumed; otherwise default key handling applies.
		return PhoneUtils.onKeyBackGoHome(this, keyCode, event) ? true : super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Each call finds the four line buttons again, assigning the led fields used by onResume, and
	 * builds a new LineStateHandler holding this activity weakly, the main looper and mHandler,
	 * with the buttons registered as pstn1 to pstn4.
	 */
	@Override
	public LineStateHandler getLineStateHandler() {
		ledOne=(Button) findViewById(R.id.line1);
		ledTwo=(Button) findViewById(R.id.line2);
		ledThree=(Button) findViewById(R.id.line3);
		ledFour=(Button) findViewById(R.id.line4);
		
		lineHandler=new LineStateHandler(new WeakReference<Activity>(this),getMainLooper(),mHandler);
		lineHandler.addLine(ledOne, "pstn1");
		lineHandler.addLine(ledTwo, "pstn2");
		lineHandler.addLine(ledThree, "pstn3");
		lineHandler.addLine(ledFour, "pstn4");
		return lineHandler;
	}
	
	
	@Override
	public void onProximitySensorChanged(boolean nearby) {
		// Both sensor callbacks and the resume-time sync in onResume go through PhoneUtils, which
		// updates this activity's view for the given near or far reading.
		PhoneUtils.onProxSensorChangeView(this,nearby);
	}
}
