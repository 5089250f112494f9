/*
 * Activity base with four line buttons whose visibility follows the app type from
 * TcServiceCallback: type 0 shows only the first, type 1 shows all four. Subclasses call the
 * two-argument onCreate, which sets the layout, binds the buttons through getLineStateHandler and
 * applies the type. While resumed the activity is a type listener, so type changes repaint the
 * buttons at once.
 */
package com.obbefen.m51;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.obbefen.ip3052.framework.service.TcServiceCallback;
import com.obbefen.m51.widget.LineStateHandler;

import java.lang.ref.WeakReference;

public class BaseTabActivity extends BaseLedActivity implements TcServiceCallback.ITypeListener {
	static final int DIALOG_LOADING = 0;
	static final int DIALOG_NOT_LOGGED_IN = 1;
	public static Handler mHandler;
	private Button ledOne;
	private Button ledTwo;
	private Button ledThree;
	private Button ledFour;
	LineStateHandler lineHandler;

	/**
	 * An overload, not the lifecycle callback; subclasses must call it from their own onCreate,
	 * and setContentView must come before initLineHandler because getLineStateHandler looks up the
	 * button views.
	 */
	public void onCreate(Bundle savedInstanceState, int contentView) {
		super.onCreate(savedInstanceState);
		setContentView(contentView);
		initLineHandler();
		if(TcServiceCallback.appType == 0)
		setLineShow(0);
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.i("rk", "BaseTabActivity,add type listener!");
		// Added here and removed in onPause, so type callbacks only arrive while resumed; the
		// current type is applied again now because changes made while paused were not received.
		TcServiceCallback.addTypeListener(this);
		if(TcServiceCallback.appType == 1)
			setLineShow(1);
		if(TcServiceCallback.appType == 0)
			setLineShow(0);
		
	}
    @Override
    public void onStop() {
    	super.onStop();
    	Log.e("STATE_CHANGE", new StringBuilder().append(getClass().getName()).append(".onStop()").toString());
    }
	@Override
	protected void onPause() {
	    super.onPause();
	    Log.e("STATE_CHANGE", new StringBuilder().append(getClass().getName()).append(".onPause()").toString());
		TcServiceCallback.delTypeListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		// Only this id is built; any other, including DIALOG_LOADING, throws
		// IllegalStateException.
		case DIALOG_NOT_LOGGED_IN:
			return new AlertDialog.Builder(this).setTitle(null).setIcon(
					android.R.drawable.stat_sys_warning).setMessage(
					R.string.not_logged_in).setPositiveButton(
					R.string.confirm, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					}).setCancelable(true).create();
		default:
			throw new IllegalStateException();
		}
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog, Bundle bundle) {
		onPrepareDialog(id, dialog);
	}
	public void tabChanged(){
		
	}
  /**
   * Needs the buttons bound by getLineStateHandler first; a type other than 0 or 1 leaves them
   * unchanged, and the first button is never hidden.
   */
  public void setLineShow(int type){
	  if(type == 0){
		  ledTwo.setVisibility(View.GONE);
		  ledThree.setVisibility(View.GONE);
		  ledFour.setVisibility(View.GONE);
	  }
	  if(type == 1){
		  ledTwo.setVisibility(View.VISIBLE);
		  ledThree.setVisibility(View.VISIBLE);
		  ledFour.setVisibility(View.VISIBLE);
	  }
	  
  }
  public void onTypeChanged(int type){
	  if(type == 1){
		  this.setLineShow(1);
	  }else if(type == 0){
		  this.setLineShow(0);
	  }
  }
	
	@Override
	public LineStateHandler getLineStateHandler() {
		ledOne = (Button) findViewById(R.id.line1);
		ledTwo = (Button) findViewById(R.id.line2);
		ledThree = (Button) findViewById(R.id.line3);
		ledFour = (Button) findViewById(R.id.line4);
		// The handler holds the activity weakly and runs on the main looper; each button is keyed
		// by a line name from pstn1 to pstn4.
		lineHandler = new LineStateHandler(new WeakReference<Activity>(this),
				getMainLooper());
		lineHandler.addLine(ledOne, "pstn1");
		lineHandler.addLine(ledTwo, "pstn2");
		lineHandler.addLine(ledThree, "pstn3");
		lineHandler.addLine(ledFour, "pstn4");
		return lineHandler;
	}
}
