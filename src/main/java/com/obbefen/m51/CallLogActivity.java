/*
 * Shows the call history as a list whose rows read straight from the shared CallLogDataSource
 * singleton, and turns a tap on a row into a call, a transfer or a broadcast. The adapter is
 * rebuilt in onResume and dropped in onPause. The activity is registered as the data source's
 * change listener only between those two calls, and dataChanged refreshes the list on the UI
 * thread. A row tap checks the transfer and second-call flags held in InCallActivity. It then
 * calls makeCall, or for broadcast numbers makeBoradCall, which shows a reused dialog that gets
 * its arguments through onPrepareDialog. Failures are reported by posting a message of type 0 to
 * the ErrorCodeSubject singleton.
 */
package com.obbefen.m51;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obbefen.ip3052.framework.service.PhoneStateListenerService;
import com.obbefen.ip3052.framework.service.TcCallManager;
import com.obbefen.ip3052.framework.service.TcServiceCallback;
import com.obbefen.ip3052.util.PhoneUtils;
import com.obbefen.ip3052.util.PhoneUtils.PhoneType;
import com.obbefen.ip3052.util.Utils;
import com.obbefen.m51.errorcode.ErrorCodeSubject;
import com.obbefen.m51.support.CallLog;
import com.obbefen.m51.support.CallLogDataSource;
import com.obbefen.m51.support.Settings;
import com.obbefen.m51.widget.ContactItem;

import java.io.InputStream;

/**
 * Implements ChangeListener so the data source can call dataChanged when call logs change.
 */
public class CallLogActivity extends BaseTabActivity implements
		CallLogDataSource.ChangeListener {
	/**
	 * Holds no copy of the logs: count, items and ids are all read from the data source each time
	 * the list asks, so they always match its current contents.
	 */
	class LogListAdapter extends BaseAdapter {

		final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		CallLogDataSource ds;

		public LogListAdapter(Context context) {
			ds = CallLogDataSource.getInstance(context);
		}

		public int getCount() {
			return ds.getCount();
		}

		public Object getItem(int position) {
			return ds.getCallLog(position);
		}

		/**
		 * Returns the call log's own id rather than the position, which is what lets hasStableIds
		 * report true.
		 */
		public long getItemId(int position) {
			return ds.getCallLog(position).getId();
		}

		@Override
		public int getItemViewType(int position) {
			// A single view type means every recycled convertView was inflated from log_item,
			// which the RelativeLayout cast in getView relies on.
			return 0;
		}

		@Override
		public int getViewTypeCount() {
			return 1;
		}

		public boolean hasStableIds() {
			return true;
		}

		public boolean isEmpty() {
			return getCount() == 0;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			RelativeLayout ll = null;

			if (convertView == null) {
				ll = (RelativeLayout) inflater.inflate(R.layout.log_item, null);
			} else {
				ll = (RelativeLayout) convertView;
			}
			final CallLog cl = ds.getCallLog(position);
			// The CallLog is stored as the row's tag so onCreateContextMenu can read its id from
			// the long-pressed view.
			ll.setTag(cl);
			
			long id = cl.getAccountId();
			String accountName = Utils.getAccountName(id);
			Log.i("jdoe", id + ":" + accountName);

			ImageView iv = (ImageView) ll.findViewById(R.id.contact_photo);

			String tmpNumber = cl.getPhoneNumber();
			String tmpName;

			if (cl.getPhoneName() == null) {
				tmpName = "";
			} else {
				tmpName = cl.getPhoneName();
			}
			// The display name is the contact name from getContactInfo index 0 when that is
			// non-empty, otherwise the stored log name, with null stored names treated as "". For
			// example, alias[0] null and stored name "Bob" gives "Bob".
			String[] alias = Utils.getContactInfo(tmpNumber,
					CallLogActivity.this);

			final String number = tmpNumber;
			String name;

			if ((alias[0] == null) || (alias[0].equals(""))) {
				name = tmpName;
			} else {
				name = alias[0];
			}

			// Either unknown-name literal is replaced by the unkonw_calllog string, and the click
			// handler compares against that same string to send an empty name to makeCall.
			if (name.equals("未知") || name.equals("Unknown")) {
				name = getString(R.string.unkonw_calllog);
			}
			Log.i("rk", "after find : " + name);
			final String callee = name;
			// This phone item id drives the avatar choice: -1 skips the contact photo lookup, and
			// 0 triggers the search of TcServiceCallback.tmpContacts below.
			final long _id = cl.getPhoneItemId();
			InputStream input = null;
			Bitmap bitmap = null;
			
				// Avatar order: the contact photo stream if one opens. Otherwise broadcast call
				// and broadcast group numbers get mBroadAvatar, and voice mail numbers get
				// mVoiceMialAvatar. All other numbers get defaultAvatar, replaced by the first
				// tmpContacts entry whose SIP number matches and that has an image.
				if (_id != -1) {
					Uri personUri = ContentUris.withAppendedId(
							ContactsContract.Contacts.CONTENT_URI, _id);
					input = ContactsContract.Contacts
							.openContactPhotoInputStream(getContentResolver(),
									personUri);
				}

				if (input == null) {
					// mPhoneType is an activity field also written by the click handler; getView
					// only uses it until the next line's checks.
					mPhoneType = PhoneUtils.getPhoneType(number);
					if ((mPhoneType == PhoneType.BroadCall)
							|| (mPhoneType == PhoneType.BroadGroup)) {
						if (mBroadAvatar != null) {
							iv.setImageBitmap(mBroadAvatar);
						}
					} else if (mPhoneType == PhoneType.VoiceMailCall) {
						if (mVoiceMialAvatar != null) {
							iv.setImageBitmap(mVoiceMialAvatar);
						}
					} else {
						iv.setImageBitmap(defaultAvatar);
						if (_id == 0) {
							Log.i("rk_tst", "_id 0, no bitmap.");
							for (ContactItem item : TcServiceCallback.tmpContacts) {
								if (item == null) {
									continue;
								}
								String phoneNumber = item.getSipNumber();
								Log.i("rk_tst", phoneNumber + " : " + number);
								if (phoneNumber != null
										&& phoneNumber.equals(number)) {
									if (item.getDisplayImage() != null) {
										Log.i("rk_tst", "_id 0, found bitmap.");
										iv.setImageBitmap(item
												.getDisplayImage());
									}

									break;
								}
							}
						}
					}
				} else {
					bitmap = PhoneUtils.getBitmapForInput(input);
					iv.setImageBitmap(bitmap);
				}
				// The direction icon follows the log type, and the contact_ex view is shown only
				// for missed calls.
				if (cl.getLogType() == CallLog.LOG_INCOMING) {
					((ImageView) ll.findViewById(R.id.contact_call_type))
							.setImageResource(R.drawable.ic_call_log_incoming);
					ll.findViewById(R.id.contact_ex).setVisibility(View.INVISIBLE);
				} else if (cl.getLogType() == CallLog.LOG_OUTGOING) {
					((ImageView) ll.findViewById(R.id.contact_call_type))
							.setImageResource(R.drawable.ic_call_log_outgoing);
					ll.findViewById(R.id.contact_ex).setVisibility(View.INVISIBLE);
				} else if (cl.getLogType() == CallLog.LOG_MISSED) {
					((ImageView) ll.findViewById(R.id.contact_call_type))
							.setImageResource(R.drawable.ic_call_log_unanswered);
					ll.findViewById(R.id.contact_ex).setVisibility(View.VISIBLE);
				}

				((TextView) ll.findViewById(R.id.contact_name)).setText(name);
				((TextView) ll.findViewById(R.id.number)).setText(cl
						.getPhoneNumber());
				
				((TextView) ll.findViewById(R.id.account_name)).setText(accountName);
				// The date text is the long time, a space, then the short time.
				String time1=cl.getTimeLong();
				((TextView) ll.findViewById(R.id.date_2)).setText(time1+" "+cl.getTimeShort());
			
			ll.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					// While a second call is being started, a tap marks hasMake2ndCall so the
					// restrictions below apply to it.
					if (InCallActivity.startMake2ndCall) {
						InCallActivity.hasMake2ndCall = true;
					}
					Log.i("incall", "onclick hasMake2ndCall"
							+ InCallActivity.startMake2ndCall);

					Log.i("incall", "onclick startMake2ndCall"
							+ InCallActivity.hasMake2ndCall);
					// During a transfer or second call, dialing the device's own SIP number
					// (case-insensitive) is refused with error_code_403. During a transfer,
					// broadcast call and broadcast group numbers are refused as well.
					if (InCallActivity.startTransfer
							|| InCallActivity.hasMake2ndCall) {
						// warn user to limit the command!
						boolean forbiden = false;

						String phoneExt = Settings.getInstance().getSipNumber();
						String mDail=cl.getPhoneNumber();

						if (mDail.equalsIgnoreCase(phoneExt)) {
							ErrorCodeSubject codeSubject = ErrorCodeSubject
									.getInstance();
							codeSubject
									.setMessage(getString(R.string.error_code_403));
							codeSubject.setMessageType(0);
							codeSubject.notifyObservers();
							return;
						}

						if (InCallActivity.startTransfer) {
							PhoneType type = PhoneUtils
									.getPhoneType(mDail);
							if (type == PhoneType.BroadCall) {
								forbiden = true;
							} else if (type == PhoneType.BroadGroup) {
								forbiden = true;
							}

							if (forbiden) {
								ErrorCodeSubject codeSubject = ErrorCodeSubject
										.getInstance();
								codeSubject
										.setMessage(getString(R.string.error_code_403));
								codeSubject.setMessageType(0);
								codeSubject.notifyObservers();
								return;
							}
						}
					}

					// Only BroadCall numbers go through the confirmation dialog. Broadcast groups
					// and every other type go straight to makeCall.
					mPhoneType = PhoneUtils.getPhoneType(cl.getPhoneNumber());
					if (mPhoneType == PhoneType.BroadCall) {
						// broadcast call out.
						// show a dialog to confim the broadcast call.
						makeBoradCall(callee, cl.getPhoneNumber(), _id);
					} else {
						// normal call out.
						String nameShow = callee;
						// The unknown placeholder is not passed on as a name, so the dialing
						// screen gets an empty callee.
						if (callee.equals(getString(R.string.unkonw_calllog))) {
							nameShow = "";
						}
						makeCall(nameShow, cl.getPhoneNumber(), _id);
					}
				}
			});

			// Long-press on the row opens the menu built by onCreateContextMenu.
			ll.setOnCreateContextMenuListener(CallLogActivity.this);
			return ll;
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The layout goes to the base class's two-argument onCreate rather than setContentView.
		super.onCreate(savedInstanceState, R.layout.act_history);
		defaultAvatar = BitmapFactory.decodeResource(getResources(),
				R.drawable.ic_noavatar);
		// The two special avatars are decoded only when still null; defaultAvatar is decoded on
		// every create.
		if (mVoiceMialAvatar == null) {
			mVoiceMialAvatar = BitmapFactory.decodeResource(getResources(),
					R.drawable.ic_tab_message_box);
		}
		if (mBroadAvatar == null) {
			mBroadAvatar = BitmapFactory.decodeResource(getResources(),
					R.drawable.ic_broadcast);
		}
		callList = (ListView) findViewById(R.id.call_log);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The empty-state view is inflated once and kept in v so onResume can reattach it to the
		// list.
		v = inflater.inflate(R.layout.history_empty, null);
		callList.setEmptyView(v);
		LinearLayout layout = (LinearLayout) findViewById(R.id.history_layout);
		layout.addView(v);
	}

	/**
	 * Clears the empty view only when the list had rows. It then drops the adapter and unregisters
	 * the listener, so dataChanged's null check skips refreshes while paused.
	 */
	public void onPause() {
		super.onPause();
		if (!callLogListAdapter.isEmpty()) {
			callList.setEmptyView(null);
		}
		callLogListAdapter = null;
		callList.setAdapter(null);
		CallLogDataSource.getInstance(this).removeListener(this);
	}

	/**
	 * A fresh adapter is built on every resume, and the listener is re-added so later data changes
	 * refresh this list.
	 */
	public void onResume() {
		super.onResume();
		callLogListAdapter = new LogListAdapter(this);
		callList.setAdapter(callLogListAdapter);
		callList.setEmptyView(v);
		CallLogDataSource.getInstance(this).addListener(this);
		callLogListAdapter.notifyDataSetChanged();
		callList.invalidate();
	}

	/**
	 * Checks in order: MobilePhoneState 1 shows limit_call. Transfer mode asks for confirmation
	 * before transferring. Otherwise lineStatus 1 opens DialingActivity, and any other line status
	 * shows is_in_call_1. The avatar argument carries the phone item id from the row.
	 */
	private void makeCall(String callee, String number, long avatar) {
		if (PhoneStateListenerService.MobilePhoneState == 1) {
			ErrorCodeSubject codeSubject = ErrorCodeSubject.getInstance();
			codeSubject.setMessage(getString(R.string.limit_call));
			codeSubject.setMessageType(0);
			codeSubject.notifyObservers();
		} else {

			if (InCallActivity.startTransfer) {
				try {
					// An empty number is refused with error_code_403; any exception in building or
					// showing the dialog posts the same message from the catch block.
					if (number.equalsIgnoreCase("")) {
						// No number to transfer to.
						ErrorCodeSubject codeSubject = ErrorCodeSubject
								.getInstance();
						codeSubject.setMessage(getString(R.string.error_code_403));
						codeSubject.setMessageType(0);
						codeSubject.notifyObservers();
						return;
					}

					final String num = number;
					AlertDialog.Builder builder = new AlertDialog.Builder(
							CallLogActivity.this);
					if (builder != null) {
						// startTransferDialogExist stays true while the dialog is open, and each
						// of the two buttons resets it to false.
						InCallActivity.startTransferDialogExist = true;
					}

					builder.setTitle(getString(R.string.transfer_confirm) + " "
							+ num + " ?");
					// The positive button carries the cancel label and only closes; the negative
					// button carries the confirm label and performs the transfer.
					builder.setPositiveButton(getString(R.string.cancel),
							new android.content.DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dailog,
										int id) {

									InCallActivity.startTransferDialogExist = false;
									dailog.dismiss();
								}
							});
					builder.setNegativeButton(getString(R.string.confirm),
							new android.content.DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dailog,
										int id) {

									InCallActivity.startTransferDialogExist = false;
									// transferCall is skipped when mCurrentCallState is 6. Either
									// way startTransfer is cleared, transfer_completed is posted
									// and the transfer broadcast is sent.
									if (TcServiceCallback.getInstance().mCurrentCallState != 6) {
										TcCallManager.GetInstance().transferCall(
												num);
										TcServiceCallback.tranferNumber = num;
									}

									InCallActivity.startTransfer = false;
									ErrorCodeSubject codeSubject = ErrorCodeSubject
											.getInstance();
									codeSubject
											.setMessage(getString(R.string.transfer_completed));
									codeSubject.setMessageType(0);
									codeSubject.notifyObservers();

									Intent intent = new Intent();
									intent.setAction("com.obbefen.m51.transfer");
									CallLogActivity.this.sendBroadcast(intent);
								}
							});
					builder.show();
				} catch (Exception e) {
					e.printStackTrace();
					ErrorCodeSubject codeSubject = ErrorCodeSubject
							.getInstance();
					codeSubject.setMessage(getString(R.string.error_code_403));
					codeSubject.setMessageType(0);
					codeSubject.notifyObservers();
				}

			} else {
				if (TcServiceCallback.getInstance().lineStatus==1) {
					try {
						if (number.equalsIgnoreCase("")) {
							// No number to call.
							ErrorCodeSubject codeSubject = ErrorCodeSubject
									.getInstance();
							codeSubject.setMessage(getString(R.string.error_code_403));
							codeSubject.setMessageType(0);
							codeSubject.notifyObservers();
							return;
						}
						Intent i = new Intent(this, DialingActivity.class);
						// put the callee name and number to intent.
						i.putExtra("com.astrotek.com.sap.CALLEE", callee);
						i.putExtra("com.astrotek.com.sap.CALL_NUMBER", number);
						// put avatar
						i.putExtra("com.astrotek.com.sap.AVATAR", avatar);
						// put make call flag.
						i.putExtra("com.astrotek.com.sap.MAKE_CALL", true);
						// put call type flag.
						i.putExtra("com.astrotek.com.sap.CALL_TYPE_OUTGOING",
								true);
						// checkOdpNumber returns -1 for no type; any other value is stored under
						// both the call type and odpid extras.
						int mODPType = PhoneUtils.checkOdpNumber(number);
						if (mODPType != -1) {
							i.putExtra("com.obbefen.com.Call_TYPE", mODPType);
							i.putExtra("odpid", mODPType);
						}

						startActivity(i);
					} catch (Exception e) {
						e.printStackTrace();
						ErrorCodeSubject codeSubject = ErrorCodeSubject
								.getInstance();
						codeSubject.setMessage(getString(R.string.error_code_403));
						codeSubject.setMessageType(0);
						codeSubject.notifyObservers();
					}
				} else {
					ErrorCodeSubject codeSubject = ErrorCodeSubject
							.getInstance();
					codeSubject.setMessage(getString(R.string.is_in_call_1));
					codeSubject.setMessageType(0);
					codeSubject.notifyObservers();
				}

			}
		}
	}

	public View v;

	private ListView callList;

	private LogListAdapter callLogListAdapter;

	private PhoneType mPhoneType;

	private Bitmap defaultAvatar;

	private Bitmap mVoiceMialAvatar;

	private Bitmap mBroadAvatar;

	/**
	 * Id of the managed broadcast dialog, used by showDialog, onPrepareDialog, onCreateDialog and
	 * dismissDialog.
	 */
	private static final int DIALOG_BROADCAST = 11;

	@Override
	public void onCreateContextMenu(android.view.ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		// Item ids 1 and 2 match the cases in onContextItemSelected. The row's id is saved in
		// deleteId because the item callback is not given the row.
		menu.add(0, 1, 1, R.string.delete_log);
		menu.add(0, 2, 1, R.string.delete_all_logs);
		CallLog cl = (CallLog) v.getTag();
		deleteId = cl.getId();
	}

	/**
	 * Id of the row last long-pressed, which is what delete item 1 removes.
	 */
	private long deleteId;

	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		case 1:
			CallLogDataSource.getInstance(this).deleteCallLog(deleteId);
			callLogListAdapter.notifyDataSetChanged();
			return true;

		case 2:
			
			// Delete-all removes the whole log when all logs are shown, otherwise only the current
			// account's logs, with the account id narrowed to int.
			if (Settings.getInstance().isShowAllCalllog()) {
				CallLogDataSource.getInstance(this).deleteCallLog();
			}else{
				CallLogDataSource.getInstance(this).deleteCallLogAccount((int)Utils.getAccountId());
			}
			
			callLogListAdapter.notifyDataSetChanged();
			return true;
		}

		return false;
	}

	/**
	 * Same gating as makeCall, plus a refusal while in a call. The arguments travel to
	 * onPrepareDialog in the Bundle.
	 */
	private void makeBoradCall(String callee, String number, long avatar) {
		// Unlike makeCall it has no transfer branch, and it places no call itself; the call is
		// made later from the dialog's start button.
		if (PhoneStateListenerService.MobilePhoneState == 1) {
			ErrorCodeSubject codeSubject = ErrorCodeSubject.getInstance();
			codeSubject.setMessage(getString(R.string.limit_call));
			codeSubject.setMessageType(0);
			codeSubject.notifyObservers();
		} else {
			if (Settings.getInstance().isInCall()) {
				ErrorCodeSubject codeSubject = ErrorCodeSubject.getInstance();
				codeSubject.setMessage(getString(R.string.error_code_403));
				codeSubject.setMessageType(0);
				codeSubject.notifyObservers();
				return;
			} else {

				if (TcServiceCallback.getInstance().lineStatus==1) {

					// These keys are read back from mBroadcastArgs by the start button handler in
					// onCreateDialog.
					final Bundle bundle = new Bundle();
					bundle.putString("callee", callee);
					bundle.putString("number", number);
					bundle.putLong("id", avatar);

					showDialog(DIALOG_BROADCAST, bundle);
				} else {
					ErrorCodeSubject codeSubject = ErrorCodeSubject
							.getInstance();
					codeSubject.setMessage(getString(R.string.is_in_call_1));
					codeSubject.setMessageType(0);
					codeSubject.notifyObservers();
				}

			}

		}
	}

	/**
	 * Args of the latest showDialog(DIALOG_BROADCAST) call, set in onPrepareDialog before each
	 * show.
	 */
	private Bundle mBroadcastArgs;

	/**
	 * The dialog is built once and reused; each show hands its own entry's args here.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
		super.onPrepareDialog(id, dialog, args);
		if (id == DIALOG_BROADCAST) {
			mBroadcastArgs = args;
		}
	}

	/**
	 * The dialog's listeners are created once, so they read the current call from mBroadcastArgs
	 * rather than from this method's args, which belong to the first show only.
	 */
	protected Dialog onCreateDialog(int id, final Bundle args) {
		Dialog dialog = null;

		switch (id) {
		case DIALOG_BROADCAST:
			dialog = new Dialog(this, R.style.Dialog);
			dialog.setContentView(R.layout.dialog_broadcast);
			dialog.setCancelable(true);

			Button btn = (Button) dialog.findViewById(R.id.broadcast_start);
			btn.setOnClickListener(new View.OnClickListener() {

				public void onClick(View paramView) {
					// MakeCall of Broadcast call ...
					if (Settings.getInstance().isInCall()) {
						ErrorCodeSubject codeSubject = ErrorCodeSubject
								.getInstance();
						codeSubject.setMessage(getString(R.string.error_code_403));
						codeSubject.setMessageType(0);
						codeSubject.notifyObservers();
						return;
					}

					makeCall(mBroadcastArgs.getString("callee"),
							mBroadcastArgs.getString("number"), mBroadcastArgs.getLong("id"));
					CallLogActivity.this.dismissDialog(DIALOG_BROADCAST);
				}
			});
			Button cancelBtn = (Button) dialog
					.findViewById(R.id.broadcast_cancel);
			cancelBtn.setOnClickListener(new View.OnClickListener() {

				public void onClick(View paramView) {
					// Cancel :
					CallLogActivity.this.dismissDialog(DIALOG_BROADCAST);
				}
			});
			final Dialog dialog1 = dialog;
			Button stopBtn = (Button) dialog.findViewById(R.id.broadcast_stop);
			// Stop ends the current call and restores the button visibility on the reused dialog,
			// so its next show starts with start and cancel visible.
			stopBtn.setOnClickListener(new View.OnClickListener() {

				public void onClick(View paramView) {
					// Stop the broadcast:
					TcCallManager.GetInstance().endCall();
					dialog1.findViewById(R.id.broadcast_stop).setVisibility(
							View.GONE);
					dialog1.findViewById(R.id.broadcast_start).setVisibility(
							View.VISIBLE);
					dialog1.findViewById(R.id.broadcast_cancel).setVisibility(
							View.VISIBLE);
					CallLogActivity.this.dismissDialog(DIALOG_BROADCAST);
				}
			});
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	/**
	 * May be called off the UI thread, so the refresh is posted to it. Null fields mean the
	 * activity is paused or not yet resumed, and then nothing is refreshed.
	 */
	public void dataChanged() {
		this.runOnUiThread(new Runnable() {
			public void run() {
				if ((callList != null) && (callLogListAdapter != null)) {
					callList.setVisibility(View.GONE);
					callLogListAdapter.notifyDataSetChanged();
					callList.setVisibility(View.VISIBLE);
					callList.invalidate();
				}
			}
		});
	}
	
	/**
	 * Recycles the two special avatars decoded in onCreate, each only if present and not already
	 * recycled.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Release the avatar bitmaps.
		if (mVoiceMialAvatar != null && !mVoiceMialAvatar.isRecycled()) {
			mVoiceMialAvatar.recycle();
		}

		if (mBroadAvatar != null && !mBroadAvatar.isRecycled()) {
			mBroadAvatar.recycle();
		}
	}

}
