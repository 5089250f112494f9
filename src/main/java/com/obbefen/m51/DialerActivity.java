/*
 * Runs the dialer tab: a number field fed by keypad keys and capped at 31 characters once each '#'
 * is counted as "%23", plus a call button. The call button either transfers the current call after
 * a confirmation, opens a broadcast dialog, or starts DialingActivity with the number, contact
 * name and avatar as extras. Static state in InCallActivity, TcServiceCallback,
 * PhoneStateListenerService and ShowContacts decides which path runs. onResume starts the keypad
 * session and fills in numbers picked in ShowContacts; onPause and onDestroy stop the session.
 */
package com.obbefen.m51;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.obbefen.ip3052.framework.service.PhoneStateListenerService;
import com.obbefen.ip3052.framework.service.TcCallManager;
import com.obbefen.ip3052.framework.service.TcServiceCallback;
import com.obbefen.ip3052.framework.service.ObbefenApp;
import com.obbefen.ip3052.util.PhoneUtils;
import com.obbefen.ip3052.util.ScreenUtils;
import com.obbefen.ip3052.util.Utils;
import com.obbefen.log.Logger;
import com.obbefen.m51.errorcode.ErrorCodeSubject;
import com.obbefen.m51.support.HomeToIntentHelper;
import com.obbefen.m51.support.Settings;
import com.obbefen.m51.widget.KeypadOnClickListener;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DialerActivity extends BaseTabActivity {

	public static String callId = "";
	public static String callNumber = "";
	public static long avatarId = -1l;
	public final int PICK_CONTACT = 0;
	private EditText phoneNumberView;
	private KeypadOnClickListener mOnClickListener;
	/**
	 * True when the activity was started with the in-call action; onStart then turns the screen
	 * off and onResume lights and unlocks it.
	 */
	private boolean isCallIntent = false;
	private ScreenUtils screenKeeper = new ScreenUtils(ObbefenApp.getAppInstance());
	/**
	 * The only dialog id that showBroadcastDialog acts on.
	 */
	private static final int DIALOG_BROADCAST = 11;
	/**
	 * Filled by makeBoradCall just before showBroadcastDialog reads it, so the two must be called
	 * in that order.
	 */
	private Bundle mBargs;
	/**
	 * Holds the number-choice dialog built in onResume, so that onStop can dismiss it.
	 */
	private Dialog dialog;
	protected boolean modedelete;
	/**
	 * Speakerphone state saved in onResume while a transfer is pending, and written back in
	 * onPause.
	 */
	boolean isSpeak = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.act_dialer);
		// The intent action is read once here, so a later intent delivered to this instance does
		// not change isCallIntent.
		if("com.obbefen.m51.action.incall".equals(getIntent().getAction()))
		{
			isCallIntent = true;
		}
		else
		{
			isCallIntent = false;
		}
		phoneNumberView = ((EditText) findViewById(R.id.number_input));

		phoneNumberView.addTextChangedListener(new TextWatcher() {
			// Last text this watcher accepted. afterTextChanged does nothing when the text equals
			// it, which also stops the setText below from trimming a second time.
			private String tmp;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count){
				
			}
			// Limit on the encoded length. Each '#' costs three characters, so "12#" counts as 5.
			final int maxLength = 31;
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				String str = s.toString();
				if (!str.equals(tmp)) {

					// Example: 28 digits plus "##" gives 30 characters, but 28 + 6 = 34 encoded,
					// which is over the limit.
					String st = str.replaceAll("#", "%23");
					
					if (st.length() > maxLength) {

						String lastStr = str.substring(str.length() - 1, str
								.length());
						String regex2 = "\\#$";
						Pattern p2 = Pattern.compile(regex2);
						Matcher m2 = p2.matcher(lastStr);

						// The cursor end is where the newest character went in. Trimming removes
						// text just before it, so the new input is dropped and the earlier digits
						// stay.
						int cut = Selection.getSelectionEnd(s);
						if (m2.matches()) {

							str = trimToLimit(str, cut);
						} else {
							str = trimToLimit(str, cut);
						}

						// tmp is set before setText so the nested afterTextChanged call sees equal
						// text and returns at once.
						tmp = str;
						phoneNumberView.setText(tmp);

						// keep the cursor after the kept input, or at the end
						int pos = cut - (s.length() - tmp.length());
						// Example: 32 digits with the cursor at 32 lose one character, so pos = 32
						// - (32 - 31) = 31, which is the end.
						phoneNumberView.setSelection(pos >= 0 && pos <= tmp.length() ? pos : tmp.length());
						
						phoneNumberView.invalidate();
					}
					
					tmp = str;
				}
			}

			// Deletes the character just before cut and moves cut one step left, repeating until
			// the encoded length fits. A cut of 0 or beyond the text resets to the end. Example:
			// 30 digits with '#' typed last at cut 31 encodes to 33; the '#' is removed, leaving
			// 30, which fits.
			private String trimToLimit(String text, int cut) {
				while (text.replaceAll("#", "%23").length() > maxLength) {
					if (cut <= 0 || cut > text.length()) {
						cut = text.length();
					}
					text = text.substring(0, cut - 1) + text.substring(cut);
					cut--;
				}
				return text;
			}
		});

		if (phoneNumberView != null) {
			// Both input types keep the field from offering suggestions. TYPE_NULL on older
			// versions gives the input method no text type at all.
			if (Utils.getSDKVersionNumber() >= 14)
				phoneNumberView.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
			else
				phoneNumberView.setInputType(InputType.TYPE_NULL);
		}

		// Each addView call below binds a key view to the character it types into phoneNumberView.
		mOnClickListener = new KeypadOnClickListener(this, phoneNumberView);

		View view0 = findViewById(R.id.keypad_0);
		// A long press on 0 sends a plus key to the field. Returning true consumes the long press,
		// so the 0 click does not also fire.
		view0.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				keyPressed(KeyEvent.KEYCODE_PLUS);
				return true;
			}
		});
		mOnClickListener.addView(view0, "0");

		mOnClickListener.addView(findViewById(R.id.keypad_1), "1");
		mOnClickListener.addView(findViewById(R.id.keypad_2), "2");
		mOnClickListener.addView(findViewById(R.id.keypad_3), "3");
		mOnClickListener.addView(findViewById(R.id.keypad_4), "4");
		mOnClickListener.addView(findViewById(R.id.keypad_5), "5");
		mOnClickListener.addView(findViewById(R.id.keypad_6), "6");
		mOnClickListener.addView(findViewById(R.id.keypad_7), "7");
		mOnClickListener.addView(findViewById(R.id.keypad_8), "8");
		mOnClickListener.addView(findViewById(R.id.keypad_9), "9");
		mOnClickListener.addView(findViewById(R.id.keypad_sharp), "#");
		mOnClickListener.addView(findViewById(R.id.keypad_star), "*");

		// The soft keyboard is hidden whenever focus changes, because input comes from the
		// on-screen keypad.
		phoneNumberView.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				if (imm != null && imm.isActive()) {
					imm.hideSoftInputFromWindow(phoneNumberView
							.getApplicationWindowToken(), 0);
				}
			}
		});

		phoneNumberView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The touch is passed to the field first so cursor placement still works, then the
				// input method is hidden.
				boolean ret = phoneNumberView.onTouchEvent(event);

				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				if (imm != null && imm.isActive()) {
					imm.hideSoftInputFromWindow(phoneNumberView
							.getApplicationWindowToken(), 0);
				}

				return ret;
			}
		});

		findViewById(R.id.backspace).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						modedelete = true;
						// A synthetic delete key removes the character before the cursor, just as
						// typed input would.
						keyPressed(KeyEvent.KEYCODE_DEL);
					}
				});

		findViewById(R.id.backspace).setOnLongClickListener(
				new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						// Clears the whole field. Returning false lets the click also run, and its
						// delete has nothing left to remove.
						phoneNumberView.setText("");
						return false;
					}
				});

		findViewById(R.id.select_contact).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// ShowContacts returns its choice through the static
						// ShowContacts.usernumber list, which onResume reads.
						Intent intent = new Intent();
						intent.setClass(DialerActivity.this,
								ShowContacts.class);
						startActivity(intent);
					}
				});
		// make a phone call
		findViewById(R.id.make_phonecall).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ErrorCodeSubject errorMsg = null;
						// When the static mobile phone state equals 1, only the limit message is
						// posted and no other step runs.
						if(PhoneStateListenerService.MobilePhoneState == 1)
						{
							errorMsg = ErrorCodeSubject.getInstance();
							errorMsg.setMessage(getString(R.string.limit_call));
							errorMsg.setMessageType(0);
							errorMsg.notifyObservers();
							return;
						}
						// A second call started from InCallActivity is marked as made before the
						// number is processed.
						if(InCallActivity.startMake2ndCall)
						{
							InCallActivity.hasMake2ndCall = true;
							
						}
						Log.i("incall", "onclick hasMake2ndCall"+ InCallActivity.startMake2ndCall);
						Log.i("incall", "onclick startMake2ndCall"+ InCallActivity.hasMake2ndCall);
						Logger.d("km", "{Thread:%s } [ClassNmae: %s  Line:%d] [Function:%s] [Method: %s] [Info:%s]", Thread.currentThread().getName(), getClass().getName(), 37, "test for log", "onCreate()", "onclick startMake2ndCall"+ InCallActivity.hasMake2ndCall);
						Logger.i("km", "{Thread:%s } [ClassNmae: %s  Line:%d] [Function:%s] [Method: %s] [Info:%s]", Thread.currentThread().getName(), getClass().getName(), 37, "test for log", "onCreate()", "onclick startMake2ndCall"+ InCallActivity.hasMake2ndCall);
						Logger.w("km", "{Thread:%s } [ClassNmae: %s  Line:%d] [Function:%s] [Method: %s] [Info:%s]", Thread.currentThread().getName(), getClass().getName(), 37, "test for log", "onCreate()", "onclick startMake2ndCall"+ InCallActivity.hasMake2ndCall);
						Logger.e("km", "{Thread:%s } [ClassNmae: %s  Line:%d] [Function:%s] [Method: %s] [Info:%s]", Thread.currentThread().getName(), getClass().getName(), 37, "test for log", "onCreate()", "onclick startMake2ndCall"+ InCallActivity.hasMake2ndCall);
						// The own SIP number; dialing it is refused with the 403 message on every
						// path.
						String phoneExt = Settings.getInstance().getSipNumber();
						String rawNumber = phoneNumberView.getText().toString();
						// pType is taken from the typed text and later chooses between the
						// broadcast dialog and a direct call. Broadcast and voicemail numbers are
						// replaced by fixed names.
						PhoneUtils.PhoneType pType = PhoneUtils.getPhoneType(rawNumber);
						if (pType == PhoneUtils.PhoneType.BroadCall) {
							rawNumber = "allpage";
						} else if (pType == PhoneUtils.PhoneType.VoiceMailCall) {
							rawNumber = "voicemail";
						}else if(pType == PhoneUtils.PhoneType.BroadGroup){
						}
						final String num = rawNumber;
						// Transfer mode: the mapped number is classified again, and only the
						// InVail and VoiceMailCall types may be transferred.
						if(InCallActivity.startTransfer){
							PhoneUtils.PhoneType mPhoneType = PhoneUtils.getPhoneType(num);
							if(mPhoneType != PhoneUtils.PhoneType.InVail && mPhoneType != PhoneUtils.PhoneType.VoiceMailCall){
								errorMsg = ErrorCodeSubject.getInstance();
								errorMsg.setMessage(getString(R.string.error_code_403));
								errorMsg.setMessageType(0);
								errorMsg.notifyObservers();
							}else {
								// A transfer needs a non-empty number, lineStatus 1, and a target
								// other than the own extension; otherwise the 403 message is
								// shown.
								if (!num.equals("")&&TcServiceCallback.getInstance().lineStatus == 1&&!num.equalsIgnoreCase(phoneExt)){
									AlertDialog.Builder builder = new AlertDialog.Builder(DialerActivity.this);
									if(null != builder){
										// Set while the confirmation is open; each button clears
										// it.
										InCallActivity.startTransferDialogExist = true;
									}  
									builder.setTitle(getString(R.string.transfer_confirm)+" "+num+" ?");
	
									// 按钮   
	
									builder.setNegativeButton(getString(R.string.confirm),   
											new DialogInterface.OnClickListener() {   
										@Override   
										public void onClick(DialogInterface dialog, int which) {   
											InCallActivity.startTransferDialogExist = false;
											// When mCurrentCallState is 6 the transfer call is
											// skipped. startTransfer is still cleared and the
											// completed message still shown.
											if(TcServiceCallback.getInstance().mCurrentCallState!=6){
												TcCallManager.GetInstance().transferCall(num);
												TcServiceCallback.tranferNumber = num;
												phoneNumberView.setText("");
											}
											InCallActivity.startTransfer = false;
											ErrorCodeSubject arg = ErrorCodeSubject.getInstance();
											arg.setMessage(getString(R.string.transfer_completed));
											arg.setMessageType(0);
											arg.notifyObservers();
										}   
									});   
	
									// The positive slot carries the cancel label and only closes
									// the dialog.
									builder.setPositiveButton(getString(R.string.cancel), 
											new DialogInterface.OnClickListener() {   
	
										@Override   
										public void onClick(DialogInterface dialog,   
												int which) {   
											InCallActivity.startTransferDialogExist = false;
											dialog.dismiss();   
										}   
									}); 
	
									builder.show();  
								}else{
									errorMsg = ErrorCodeSubject.getInstance();
									errorMsg.setMessage(getString(R.string.error_code_403));
									errorMsg.setMessageType(0);
									errorMsg.notifyObservers();
								}
							}

						}else{

							Log.i("tst", "BEING:fix bug 33890 hold fail to connect finish");
							// With mCurrentCallState 2, dialing is refused with 403. The activity
							// named by HomeToIntentHelper's pop intent is then opened, loaded by
							// class name.
							if(TcServiceCallback.getInstance().mCurrentCallState==2){
								errorMsg = ErrorCodeSubject.getInstance();
								errorMsg.setMessage(getString(R.string.error_code_403));
								errorMsg.setMessageType(0);
								errorMsg.notifyObservers();
								if(TcServiceCallback.getInstance().mCurrentCallState != 0)
								{
									String strPop = HomeToIntentHelper.getInstnace().getPopIntent();
									try {
										Intent mIntent = new Intent();
										// An empty name starts nothing. An unknown class name only
										// prints the stack trace.
										if( !TextUtils.isEmpty( strPop ) ){
											Class clazz = Class.forName( strPop );
											mIntent.setClass(DialerActivity.this, clazz);
											startActivity(mIntent);
										}
									} catch (ClassNotFoundException e) {
										e.printStackTrace();
									}
								}
								Log.i("tst", "END :fix bug 33890 hold fail to connect finish");
							}else {
								// The same three conditions as for transfer. The field is cleared
								// before the call starts, so returning to the tab shows it empty.
								if (!num.equals("")&&TcServiceCallback.getInstance().lineStatus == 1&&!num.equalsIgnoreCase(phoneExt)){
									phoneNumberView.setText("");

									// Element 0 is used as the callee name and element 1 is parsed
									// as the avatar id.
									String[] callee_avatar = Utils.getContactInfo(num, DialerActivity.this);
									if (pType == PhoneUtils.PhoneType.BroadCall
											|| pType == PhoneUtils.PhoneType.BroadGroup) {
										// Broadcast and group numbers go through the confirmation
										// dialog with id -1 instead of calling at once.
										makeBoradCall(callee_avatar[0],num,-1);
									} else {
										if (pType == PhoneUtils.PhoneType.VoiceMailCall) {
											// Voicemail calls show the message box label instead
											// of a contact name.
											callee_avatar[0] = getString(R.string.messagebox);
										}

										Intent i = new Intent(DialerActivity.this,DialingActivity.class);
										if(callee_avatar!=null){
											i.putExtra("com.astrotek.com.sap.CALLEE", callee_avatar[0]);
										}
										i.putExtra("com.astrotek.com.sap.CALL_NUMBER", num);
										if(callee_avatar!=null){
											i.putExtra("com.astrotek.com.sap.AVATAR", Long.parseLong(callee_avatar[1]));
										}
										i.putExtra("com.astrotek.com.sap.MAKE_CALL", true);
										i.putExtra("com.astrotek.com.sap.CALL_TYPE_OUTGOING",true);
										startActivity(i);
									}
								}else if (num.equalsIgnoreCase(phoneExt)||num.equals("")) {
									errorMsg = ErrorCodeSubject.getInstance();
									errorMsg.setMessage(getString(R.string.error_code_403));
									errorMsg.setMessageType(0);
									errorMsg.notifyObservers();
								}else{
									errorMsg = ErrorCodeSubject.getInstance();
									errorMsg.setMessage(getString(R.string.is_in_call_1));
									errorMsg.setMessageType(0);
									errorMsg.notifyObservers();
								}
							}
						}
					}
				});

	}
	
	/**
	 * Acts only when lineStatus is 1. The callee is always replaced by the broadcast label, and
	 * the arguments go into mBargs for showBroadcastDialog.
	 */
	private void makeBoradCall(String callee, String number, long ID) {
		if (TcServiceCallback.getInstance().lineStatus == 1){
			mBargs = new Bundle();
			callee = getString(R.string.broadcast);
			getString(R.string.broadcast);
			mBargs.putString("callee", callee);
			System.out.println("makeBoradCall number ="+ number);
			mBargs.putString("number", number);
			mBargs.putLong("id", ID);
			showBroadcastDialog(DIALOG_BROADCAST);
		}
	}

	protected void showBroadcastDialog(int id) {
		// The bundle is captured now, so a later makeBoradCall that replaces mBargs does not
		// change this dialog's number.
		final Bundle arg=mBargs;
		switch (id)
		{
		case DIALOG_BROADCAST:

			// A new dialog is built on each call. Start places the call, cancel closes the dialog,
			// and stop ends the current call.
			final Dialog dialog1 = new Dialog(this, R.style.Dialog);


				dialog1.setContentView(R.layout.dialog_broadcast);
				dialog1.setCancelable(true);
				
				Button dlgBtn = (Button) dialog1.findViewById(R.id.broadcast_start);
				dlgBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View paramView) {
						System.out.println("onCreateDialog onClick()" +"number = "+ arg.getString("number"));
							// The arguments are read when the button is pressed, from the bundle
							// captured when the dialog was shown.
							makeCall(arg.getString("callee"), arg.getString("number"),arg.getLong("id"),true, true);
							dismissDialog1(DIALOG_BROADCAST);
					}

					private void dismissDialog1(int dialogBroadcast) {
						dialog1.dismiss();
					}
				});
				dlgBtn = (Button) dialog1.findViewById(R.id.broadcast_cancel);
				
				dlgBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View paramView) {
							dismissDialog1(DIALOG_BROADCAST);
					}

					private void dismissDialog1(int dialogBroadcast) {
						dialog1.dismiss();
					}
				});
				

				dlgBtn = (Button) dialog1.findViewById(R.id.broadcast_stop);
				dlgBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View paramView) {
							// After the call ends, stop is hidden and start and cancel are shown
							// again before the dialog closes.
							TcCallManager.GetInstance().endCall();
							dialog1.findViewById(R.id.broadcast_stop).setVisibility(View.GONE);
							dialog1.findViewById(R.id.broadcast_start).setVisibility(View.VISIBLE);
							dialog1.findViewById(R.id.broadcast_cancel).setVisibility(View.VISIBLE);
							dismissDialog1(DIALOG_BROADCAST);
					}

					private void dismissDialog1(int dialogBroadcast) {
						dialog1.dismiss();
					}
				});

				dialog1.show();
			
			break;
		default:
			break;
		}
	}

	/**
	 * Starts DialingActivity with the same extra keys as the direct call path, marking the call as
	 * both made and outgoing.
	 */
	protected void makeCall(String callee, String number,long id, boolean autoDial, boolean outgoing) {
		System.out.println("makeBoradCall makeCall " +" number ="+number);
		Intent i = new Intent(this, DialingActivity.class);

		i.putExtra("com.astrotek.com.sap.CALLEE", callee);
		i.putExtra("com.astrotek.com.sap.CALL_NUMBER", number);
		i.putExtra("com.astrotek.com.sap.AVATAR", id);
		i.putExtra("com.astrotek.com.sap.MAKE_CALL", true);
		i.putExtra("com.astrotek.com.sap.CALL_TYPE_OUTGOING", true);
		startActivity(i);
	}
	/**
	 * Only a key-down event is sent, and the field handles it as a typed key at the cursor.
	 */
	protected void keyPressed(int keyCode) {
		KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);
		phoneNumberView.onKeyDown(keyCode, event);
	}

	@Override
	public void onResume() {
		super.onResume();
		if(isCallIntent)
			screenKeeper.lightAndUnlockScreen();
		((MainActivity) getParent()).setTabChangeListener(this);
		// During a pending transfer the speaker is forced on. The previous state is kept in
		// isSpeak so onPause can restore it.
		if(InCallActivity.startTransfer){
			Log.i("yy", "DialerActivity onResume() ");
			isSpeak = InCallActivity.audioManager.isSpeakerphoneOn();
			InCallActivity.audioManager.setSpeakerphoneOn(true);
		}
		if (mOnClickListener != null)
			mOnClickListener.startDialerSession();
		Log.i("tttt", "on resume, name:"+ShowContacts.username);
		// All contact pick-up happens inside this block. Several numbers open a choice list, a
		// single number is filled in directly, and the list is then emptied.
		if(ShowContacts.usernumber != null && ShowContacts.usernumber.size() > 0)
		{
			for(String number : ShowContacts.usernumber)
			{
				Log.i("tttt", "on resume, number:"+number);
			}
		
		if(ShowContacts.usernumber != null && ShowContacts.usernumber.size() > 1)
		{
		
		// The numbers are copied into an array before the list is cleared below, so the choice
		// dialog keeps its entries.
		final String[] numbers = new String[ShowContacts.usernumber.size()];
		ShowContacts.usernumber.toArray(numbers);
		AlertDialog.Builder  builder = new AlertDialog.Builder(DialerActivity.this);
		builder.setTitle(getString(R.string.dialer_choose));
		DialogInterface.OnClickListener choiceListener = new DialogInterface.OnClickListener()
		{
			@Override
			
			public void onClick(DialogInterface dialog, int which)
			{
				// The chosen entry is stripped and placed in the field with the cursor moved to
				// the end.
				String num = Utils.strip(numbers[which]);
				phoneNumberView.setText(num);
				CharSequence text = phoneNumberView.getText();


				if (text instanceof Spannable) {
					Spannable spanText = (Spannable) text;
					Selection.setSelection(spanText, text.length());
				}
				
			}
		};
		builder.setItems(numbers, choiceListener);
		// Kept in the dialog field so that onStop can dismiss it.
		dialog = builder.create();
		dialog.show();  
		}
		
		if(ShowContacts.usernumber != null && ShowContacts.usernumber.size() == 1)
		{
			String num = Utils.strip(ShowContacts.usernumber.get(0));
			phoneNumberView.setText(num);
			CharSequence text = phoneNumberView.getText();
	
	
			if (text instanceof Spannable) {
				Spannable spanText = (Spannable) text;
				Selection.setSelection(spanText, text.length());
			}
		}
		// Emptying the list stops a later onResume from applying the same pick again.
		ShowContacts.usernumber.clear();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// Closes the number-choice dialog so it does not outlive the visible activity.
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();		
		// Only in-call launches change the screen; the normal dialer leaves it alone.
		if(isCallIntent)
		screenKeeper.lightOffScreen();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mOnClickListener != null) {
			// The speaker is restored only if the transfer is still pending; otherwise it stays as
			// it was set.
			if(InCallActivity.startTransfer){
				Log.i("yy", "DialerActivity onPause()() ");
				InCallActivity.audioManager.setSpeakerphoneOn(isSpeak);
			}
			mOnClickListener.stopDialerSession();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();	
		// Stops the session again in case onPause did not already stop it.
		if (mOnClickListener != null)
			mOnClickListener.stopDialerSession();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if (hasFocus) {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			// The soft keyboard is hidden each time the window regains focus.
			imm.hideSoftInputFromWindow(phoneNumberView.getWindowToken(), 0);
		}
	}

	@Override
	public void tabChanged() {
		((MainActivity) getParent()).setTabChangeListener(null);
		// Leaving the tab removes the listener registration and clears any typed number.
		phoneNumberView.setText("");
	}

}
