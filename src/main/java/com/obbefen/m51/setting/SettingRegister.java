/*
 * Edits the SIP registration account: fields are filled from the Settings singleton, and the Done
 * button checks the input, stores it in Settings, saves it as a profile row through
 * CallLogDataSource, then restarts registration. The restart unregisters through TcCallManager,
 * opens MainActivity and starts DomainService with a tagged config string. The proxy is typed as a
 * machine ID plus a server address, which Utils joins into one value and splits back for display.
 * initNeedParameter snapshots Settings before the UI is built, so the Cancel choice of the
 * plug-and-play prompt can restore it; pnpFunction repeats the save-and-restart path from stored
 * Settings alone. The static origin code in fromWhere decides which HAS_SETTING value the cancel
 * button, back key and onResume write through the base-class editor.
 */
package com.obbefen.m51.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.obbefen.ip3052.framework.service.DomainService;
import com.obbefen.ip3052.framework.service.TcCallManager;
import com.obbefen.ip3052.framework.service.TcServiceCallback;
import com.obbefen.ip3052.util.ProtoPhonebookState;
import com.obbefen.ip3052.util.Utils;
import com.obbefen.m51.MainActivity;
import com.obbefen.m51.R;
import com.obbefen.m51.setting.profiles.RegisterInfo;
import com.obbefen.m51.support.CallLogDB;
import com.obbefen.m51.support.CallLogDataSource;
import com.obbefen.m51.support.Settings;
import com.obbefen.m51.support.SipStateListener;

import java.io.UnsupportedEncodingException;

/**
 * Implements OnCancelListener and SipStateChangeListener; onCancel and extensionRetrieved have
 * empty bodies, and loggedIn and loggedOut only toggle the loggedIn flag.
 */
public class SettingRegister extends ManualBase implements
		DialogInterface.OnCancelListener, SipStateListener.SipStateChangeListener {
	private Button backButton, nextButton, cancelButton;

	/**
	 * Dialog IDs for showDialog; onCreateDialog builds only DIALOG_NEED_DATA and DIALOG_NETWORK_3G
	 * and throws IllegalArgumentException for any other ID.
	 */
	static public final int DIALOG_CONNECTING = 10;
	static public final int DIALOG_CONNECT_FAILED = 11;
	static public final int DIALOG_CONNECT_SUCCESS = 12;
	static public final int DIALOG_CANNOT_EXIT_SETTING = 13;
	static public final int DIALOG_NEED_DATA = 14;
	static public final int DIALOG_NETWORK_3G = 100;
	/**
	 * Set by the Done handler when any of the four proxy values differs from the stored one, with
	 * null against non-null counting as a difference. pnpFunction reads the value left by that
	 * click to decide whether to stop IGCP and clear cached contacts.
	 */
	private boolean configurationChanged = false;
	/**
	 * Origin code from the From_Where extra: 1 ManualSetRegisterChoice, 2 SettingMainActivity, 3
	 * ManualRegManual, 4 ManualRegForMobile, 5 SettingRegisterAndFunction. It is static and
	 * assigned only on a match, so a missing or unknown extra keeps the code left by an earlier
	 * instance; the initial 0 triggers no HAS_SETTING branch.
	 */
	private static int fromWhere = 0;

	/**
	 * Snapshot of Settings taken by initNeedParameter before any field is edited; the Cancel
	 * button of the plug-and-play prompt writes these back into Settings and the fields.
	 */
	private String displayNameB, phoneNumberB, sipNumberB, sipPwdB, sipProxyB,
			outbouond_proxyB, secondProxyB, secondOuntboundB, sipOutBoundPortB,
			sipSecProxyPortB, sipSecOutBoundPortB, sipProxyPortB;
	/**
	 * Profile row ID from the id extra, -1 when absent; it is the row key for UpdateProfile and
	 * for looking up the profile name when the name extra is empty.
	 */
	private int id = -1;
	private String name = "";

	private EditText sipProxyServerPort, secondProxyServerPort,
			outboundServerPort, secondOutboundPort;

	/**
	 * M51 server related.
	 */
	private EditText machineID;
	/**
	 * Bound in initM51ServerInfo, which runs at the end of onCreate; the Done handler reads
	 * machineID and serverAddress, so they must be bound before any click.
	 */
	private EditText serverAddress;
	private EditText serverPort;
	/**
	 * Copies of the field texts; sMachineID and sServerAddress are refreshed from their fields on
	 * each Done click before they are used.
	 */
	private String sMachineID;
	private String sServerAddress;
	private String sServerPort;
	/**
	 * Profile name input, capped at 32 UTF-8 bytes by its TextWatcher; when updating a profile, an
	 * empty value keeps the name found in onCreate.
	 */
	private EditText mEditProfileName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before any field is filled or edited, so the snapshot holds the stored values that
		// the Cancel choice restores.
		initNeedParameter();
		String fromWhere = null;

		Intent intent = getIntent();
		if (intent != null) {
			fromWhere = intent.getStringExtra("From_Where");
		}
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// getString returns null for a missing name, which TextUtils.isEmpty below treats as
			// empty.
			id = bundle.getInt("id", -1);
			name = bundle.getString("name");
		}

		// Without a name extra, the name is read from the name column of the first row of the
		// profile cursor for id. A null or empty cursor leaves name unchanged, and a non-null
		// cursor is closed either way.
		if (TextUtils.isEmpty(name)) {
			Cursor cursor = CallLogDataSource.getInstance(this)
					.getProfileItemCursor(id,
							CallLogDB.COLUMNS_PROFILE_SHOW);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					name = cursor.getString(cursor
							.getColumnIndexOrThrow("name"));
				}
				cursor.close();
			}
		}
		System.out.println("SettingRegister id =" + id);
		// Maps the From_Where string to the static origin code; each test compares against a
		// different literal, so at most one of them matches.
		if (fromWhere != null
				&& fromWhere.equals("ManualSetRegisterChoice")) {
			this.fromWhere = 1;
		}
		if (fromWhere != null && fromWhere.equals("SettingMainActivity")) {
			this.fromWhere = 2;
		}
		if (fromWhere != null && fromWhere.equals("ManualRegManual")) {
			this.fromWhere = 3;
		}
		// mobile
		if (fromWhere != null && fromWhere.equals("ManualRegForMobile")) {
			this.fromWhere = 4;
		}

		if (fromWhere != null && fromWhere.equals("SettingRegisterAndFunction")) {
			this.fromWhere = 5;
		}
		setContentView(R.layout.act_setting_t_register);

		mEditProfileName = (EditText) findViewById(R.id.setting_profile_name);

		mEditProfileName.addTextChangedListener(new TextWatcher() {

			private CharSequence temp;
			private int selectionStart;
			private int selectionEnd;

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Keeps the whole field text, not just the changed span, so afterTextChanged can
				// measure its full UTF-8 size.
				temp = mEditProfileName.getText().toString();
			}

			@Override
			public void afterTextChanged(Editable s) {
				selectionStart = mEditProfileName.getSelectionStart();
				selectionEnd = mEditProfileName.getSelectionEnd();
				// The cap is 32 bytes in UTF-8, not 32 characters. Example: 31 ASCII characters
				// plus one 2-byte character gives 33, so the character before the cursor is
				// deleted and the Editable is set back with the cursor at its old end. The default
				// of 32 applies only if encoding fails, and it does not trigger deletion.
				int len = 32;
				try {
					len = temp.toString().getBytes("UTF-8").length;
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}

				if (len > 32) {
					try {
						s.delete(selectionStart - 1, selectionEnd);
						int tempSelection = selectionEnd;
						mEditProfileName.setText(s);
						mEditProfileName.setSelection(tempSelection);
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}
		});
		mEditProfileName.setText(name);

		// Top part
		TextView tv = (TextView) findViewById(R.id.setting_basic_txt);
		tv.setText(R.string.setting_register);
		backButton = (Button) findViewById(R.id.setting_back);
		backButton.setVisibility(View.GONE);
		nextButton = (Button) findViewById(R.id.setting_next);
		nextButton.setText(R.string.setting_done);

		cancelButton = (Button) findViewById(R.id.setting_cancel);
		// Messaging(SIP)
		final EditText phone_number = (EditText) findViewById(R.id.setting_phone_number);
		// Prefilled from the Settings singleton, the same values initNeedParameter captured.
		phone_number.setText(Settings.getInstance().getPhoneNum());

		final EditText display_name = (EditText) findViewById(R.id.setting_phone_name);
		display_name.setText(Settings.getInstance().getDisplayName());
		display_name.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;
			private int selectionStart;
			private int selectionEnd;

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Each change passes through Utils.StringFilter; when the filter alters the text,
				// the filtered text replaces it and the cursor moves to the end. temp holds the
				// filtered text for the byte check.
				String displayNameText = display_name.getText().toString();
				String filterS = Utils.StringFilter(displayNameText);
				if (!displayNameText.equals(filterS)) {
					display_name.setText(filterS);
					display_name.setSelection(filterS.length());
				}
				temp = filterS;
			}

			@Override
			public void afterTextChanged(Editable s) {
				selectionStart = display_name.getSelectionStart();
				selectionEnd = display_name.getSelectionEnd();

				// Same 32-byte UTF-8 cap as the profile name field, measured on the filtered text.
				int len = 32;
				try {
					len = temp.toString().getBytes("UTF-8").length;
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
				if (len > 32) {
					try {
						s.delete(selectionStart - 1, selectionEnd);
						int tempSelection = selectionEnd;
						display_name.setText(s);
						display_name.setSelection(tempSelection);
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}
		});

		final EditText sip_number = (EditText) findViewById(R.id.setting_sip_number_input);
		sip_number.setText(Settings.getInstance().getSipNumber());

		final EditText sip_pwd = (EditText) findViewById(R.id.setting_sip_pwd_input);
		sip_pwd.setText(Settings.getInstance().getSipPwd());

		final EditText sip_proxy = (EditText) findViewById(R.id.setting_sip_proxy_input);
		sip_proxy.setText(Settings.getInstance().getSipProxy());

		final EditText outbouond_proxy = (EditText) findViewById(R.id.setting_sip_outbound_proxy_input);
		outbouond_proxy.setText(Settings.getInstance().getSipOutboundProxy());

		final EditText second_proxy = (EditText) findViewById(R.id.setting_sip_second_proxy_input);
		second_proxy.setText(Settings.getInstance().getSecondProxy());

		final EditText second_outound = (EditText) findViewById(R.id.setting_sip_second_outbound_proxy_input);
		second_outound.setText(Settings.getInstance()
				.getSecondOutboundProxy());

		sipProxyServerPort = (EditText) findViewById(R.id.setting_server_port_input);
		sipProxyServerPort.setText(Settings.getInstance().getProxyPort());

		secondProxyServerPort = (EditText) findViewById(R.id.setting_server_port_input);
		secondProxyServerPort.setText(Settings.getInstance()
				.getSecondProxyPort());

		outboundServerPort = (EditText) findViewById(R.id.setting_server_port_input);
		outboundServerPort.setText(Settings.getInstance().getOutPort());

		secondOutboundPort = (EditText) findViewById(R.id.setting_server_port_input);
		secondOutboundPort.setText(Settings.getInstance()
				.getSecondOutPort());

		nextButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// When the Wi-Fi-only setting is on and Utils.checkNetworkType() does not return
				// 2, only a toast is shown and nothing is read or stored.
				if (Settings.getInstance().isOnlyUseWifi()
						&& Utils.checkNetworkType() != 2) {
					Toast.makeText(SettingRegister.this,
							getString(R.string.no_wifi_network),
							Toast.LENGTH_LONG).show();
				} else {
					// Reset on each click, so the flag reflects only this submission's
					// comparisons.
					configurationChanged = false;
					// Messaging(SIP)
					String pr_number = phone_number.getText().toString();
					// The phone number passes through Settings.strip before it is stored and later
					// used in the profile and the config string.
					pr_number = Settings.strip(pr_number);
					Settings.getInstance().setPhoneNum(pr_number);

					String dp_name = display_name.getText().toString();
					Settings.getInstance().setDisplayName(dp_name);

					String sn = sip_number.getText().toString();
					String sp = sip_pwd.getText().toString();

					sMachineID = machineID.getText().toString();
					sServerAddress = serverAddress.getText().toString();
					String sip = sip_proxy.getText().toString();
					// From here on the proxy is the value Utils.combineServerInfo builds from the
					// machine ID and server address fields, replacing the sip_proxy text. The
					// outbound, second and second outbound proxies below are built from the same
					// two inputs, so all four hold the same string.
					sip = Utils.combineServerInfo(sMachineID, sServerAddress);

					// A change is flagged when both values are non-null and differ, or when
					// exactly one is null; both null counts as unchanged. Example: stored a and
					// new b sets the flag; stored null and new null leaves it false.
					String curip = Settings.getInstance().getSipProxy();
					if (sip != null && curip != null && !sip.equals(curip)) {
						configurationChanged = true;
					}
					if (sip == null && curip != null || sip != null
							&& curip == null) {
						configurationChanged = true;
					}

					String outip = outbouond_proxy.getText().toString();
					outip = Utils.combineServerInfo(sMachineID,
							sServerAddress);
					curip = Settings.getInstance().getSipOutboundProxy();
					if (outip != null && curip != null && !outip.equals(curip)) {
						configurationChanged = true;
					}
					if (outip == null && curip != null || outip != null
							&& curip == null) {
						configurationChanged = true;
					}
					// The outbound, second and second outbound proxies are written to Settings
					// here, before validation. The primary proxy is written only after validation
					// passes, at setSipProxy below.
					Settings.getInstance().setSipOutboundProxy(outip);

					String secondProxy = second_proxy.getText().toString();
					secondProxy = Utils.combineServerInfo(sMachineID,
							sServerAddress);
					curip = Settings.getInstance().getSecondProxy();
					if (secondProxy != null && curip != null
							&& !secondProxy.equals(curip)) {
						configurationChanged = true;
					}
					if (secondProxy == null && curip != null || secondProxy != null
							&& curip == null) {
						configurationChanged = true;
					}
					Settings.getInstance().setSecondProxy(secondProxy);

					String secondOutbound = second_outound.getText()
							.toString();
					secondOutbound = Utils.combineServerInfo(sMachineID,
							sServerAddress);
					// curip is read before setSecondOutboundProxy, so the comparison still sees
					// the old value.
					curip = Settings.getInstance().getSecondOutboundProxy();
					Settings.getInstance().setSecondOutboundProxy(
							secondOutbound);
					if (secondOutbound != null && curip != null
							&& !secondOutbound.equals(curip)) {
						configurationChanged = true;
					}
					if (secondOutbound == null && curip != null
							|| secondOutbound != null && curip == null) {
						configurationChanged = true;
					}

					String sipProxyServerPort1 = SettingRegister.this.sipProxyServerPort
							.getText().toString();
					// An empty primary proxy port becomes 5070 before it is stored; the other
					// three ports are stored as typed, empty included.
					boolean b = TextUtils.isEmpty(sipProxyServerPort1);
					if (b) {
						sipProxyServerPort1 = "5070";
					}
					Settings.getInstance().setPorxyPort(sipProxyServerPort1);

					String outboundServerPort1 = outboundServerPort
							.getText().toString();
					Settings.getInstance().setOutPort(outboundServerPort1);

					String secondProxyServerPort1 = secondProxyServerPort
							.getText().toString();
					Settings.getInstance().setSecondPorxyPort(
							secondProxyServerPort1);

					String secondOutboundPort1 = secondOutboundPort
							.getText().toString();
					Settings.getInstance().setSecondOutPort(
							secondOutboundPort1);

					// With no outbound port and no outbound proxy, the outbound port takes the
					// primary proxy port. This reaches only the profile row and the config string,
					// since setOutPort above already stored the typed text.
					if (TextUtils.isEmpty(outboundServerPort1)
							&& TextUtils.isEmpty(outip)) {
						outboundServerPort1 = sipProxyServerPort1;
					}

					sServerPort = serverPort.getText().toString();

					// All-or-nothing rule: if any of SIP number, password, machine ID or server
					// address is filled, all four must be. Example: number 100 with the rest empty
					// shows DIALOG_NEED_DATA, stores 100, refills the password from Settings and
					// the machine ID and server address from the stored proxy, then returns
					// without saving.
					if (sn.length() != 0 || sp.length() != 0
							|| sMachineID.length() != 0
							|| sServerAddress.length() != 0) {
						Log.i("rk", "if single cast,sip number, pwd, first proxy,  all needed");
						if (sn.length() == 0 || sp.length() == 0
								|| sMachineID.length() == 0
								|| sServerAddress.length() == 0) {
							showDialog(DIALOG_NEED_DATA);
							if (TextUtils.isEmpty(sn)) {
								sip_number.setText(Settings.getInstance()
										.getSipNumber());
							} else {
								Settings.getInstance().setSipNumber(sn);
							}

							if (TextUtils.isEmpty(sp)) {
								sip_pwd.setText(Settings.getInstance()
										.getSipPwd());
							} else {
								Settings.getInstance().setSipPwd(sp);
							}

							// Blank machine ID or server address fields are refilled by splitting
							// the stored primary proxy with Utils.getMachineID and
							// Utils.getMachineServer.
							String tmpProxy = Settings.getInstance()
									.getSipProxy();
							if (TextUtils.isEmpty(sMachineID))
								machineID.setText(Utils.getMachineID(tmpProxy));
							if (TextUtils.isEmpty(sServerAddress))
								serverAddress.setText(Utils
										.getMachineServer(tmpProxy));
							return;
						}

					}

					// Save all to Setting class.

					Settings.getInstance().setSipNumber(sn);
					Log.i("rk_tst", "=============");
					Settings.getInstance().setSipPwd(sp);
					// Validation has passed. The credentials, the combined proxy and the current
					// Wi-Fi MAC are stored, and saveAndApply persists Settings before either the
					// plug-and-play prompt or the profile save runs.
					Settings.getInstance().setSipProxy(sip);
					Settings.getInstance().setWifiMac(getWifiMac());
					Settings.getInstance().saveAndApply(SettingRegister.this);

					// Plug-and-play path: no number, no password, and the primary or the second
					// proxy empty. From origin 4, with checkNetworkType() other than 2, it shows
					// DIALOG_NEED_DATA. Otherwise it asks the user: Done runs pnpFunction, and
					// Cancel writes the initNeedParameter snapshot back.
					if (sn.length() == 0 && sp.length() == 0
							&& (sip.length() == 0 || secondProxy.length() == 0)) {
						if (SettingRegister.this.fromWhere == 4
								&& Utils.checkNetworkType() != 2) {
							showDialog(DIALOG_NEED_DATA);
						} else {
							AlertDialog.Builder builder = new AlertDialog.Builder(
									SettingRegister.this);
							AlertDialog alert;
							builder.setTitle(null)
									.setIcon(
											android.R.drawable.stat_sys_warning)
									.setMessage(
											R.string.setting_register_pnp)
									.setCancelable(true)
									.setPositiveButton(
											getString(R.string.setting_done),
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialoginterface,
														int i1) {
													pnpFunction();
												}
											})
									.setNegativeButton(
											getString(R.string.setting_cancel),
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialoginterface,
														int i1) {

													Log.i("tttt", sipNumberB
															+ ":" + sipProxyB);

													// Each snapshot value is written both to Settings
													// and to its field, so the screen and Settings agree
													// after cancelling.
													sip_number
															.setText(sipNumberB);
													Settings.getInstance()
															.setSipNumber(
																	sipNumberB);
													sip_pwd.setText(sipPwdB);
													Settings.getInstance()
															.setSipPwd(sipPwdB);
													sip_proxy
															.setText(sipProxyB);
													Settings.getInstance()
															.setSipProxy(
																	sipProxyB);
													Settings.getInstance()
															.setOutPort(
																	sipOutBoundPortB);
													Settings.getInstance()
															.setSecondPorxyPort(
																	sipSecProxyPortB);
													Settings.getInstance()
															.setSecondOutPort(
																	sipSecOutBoundPortB);
													Settings.getInstance()
															.setPorxyPort(
																	sipProxyPortB);

													Settings.getInstance()
															.setDisplayName(
																	displayNameB);
													Settings.getInstance()
															.setPhoneNum(
																	phoneNumberB);
													Settings.getInstance()
															.setSipOutboundProxy(
																	outbouond_proxyB);
													Settings.getInstance()
															.setSecondProxy(
																	secondProxyB);
													Settings.getInstance()
															.setSecondOutboundProxy(
																	secondOuntboundB);

													sipProxyServerPort
															.setText(sipProxyPortB);
													secondProxyServerPort
															.setText(sipSecProxyPortB);
													outboundServerPort
															.setText(sipOutBoundPortB);
													secondOutboundPort
															.setText(sipSecOutBoundPortB);

													display_name
															.setText(displayNameB);
													phone_number
															.setText(phoneNumberB);
													outbouond_proxy
															.setText(outbouond_proxyB);
													second_proxy
															.setText(secondProxyB);
													second_outound
															.setText(secondOuntboundB);
												}
											});
							alert = builder.create();
							alert.show();
						}
					} else {
					
							/* save outboundProxy, port and secondProxy, port */
							if (Settings.getInstance().getInfo().getId() == -1) {
								System.out.println("first maunul register");
								RegisterInfo info = new RegisterInfo();
								info.setmProfileName(mEditProfileName.getText()
										.toString());
								info.setmDisplayName(dp_name);
								info.setmMobileName(pr_number);
								info.setmSipNumber(sn);
								info.setmSipPassword(sp);
								info.setmProxyServer(sip);
								info.setmBoundProxyServer(outip);
								info.setmSecProxyServer(secondProxy);
								info.setmSecBoundProxyServer(secondOutbound);
								// Each port goes into the profile as 0 when empty, otherwise as
								// Integer.valueOf of its text; text that is not a number throws
								// NumberFormatException here.
								if (TextUtils.isEmpty(sipProxyServerPort1)) {
									info.setmProxyServerPort(0);
								} else {
									info.setmProxyServerPort(Integer
											.valueOf(sipProxyServerPort1));
								}
								if (TextUtils.isEmpty(outboundServerPort1)) {
									info.setmBoundProxyServerPort(0);
								} else {
									info.setmBoundProxyServerPort(Integer
											.valueOf(outboundServerPort1));
								}
								if (TextUtils.isEmpty(secondProxyServerPort1)) {
									info.setmSecProxyServerPort(0);
								} else {
									info.setmSecProxyServerPort(Integer
											.valueOf(secondProxyServerPort1));
								}
								if (TextUtils.isEmpty(secondOutboundPort1)) {
									info.setmSecBoundProxyServerPort(0);
								} else {
									info.setmSecBoundProxyServerPort(Integer
											.valueOf(secondOutboundPort1));
								}

								System.out
										.println("first maunul register info ="
												+ info.getId());
								// This local id shadows the id field; it holds the new row ID
								// returned by InSertProfile.
								long id = CallLogDataSource.getInstance(SettingRegister.this).InSertProfile(
										info);
								CallLogDataSource DbManager = CallLogDataSource.getInstance(SettingRegister.this);
								if (DbManager != null) {
									DbManager.changeUsingAccount((int) id);

								}
							} else if (Settings.getInstance().getInfo().getId() != -1) {
								// Otherwise the current info object is edited in place; an empty
								// profile name field keeps the name from the extras or the profile
								// lookup.
								RegisterInfo info = Settings.getInstance()
										.getInfo();
								if (info == null) {
									info = new RegisterInfo();
								}

								if (!TextUtils.isEmpty(mEditProfileName.getText()
										.toString())) {
									info.setmProfileName(mEditProfileName
											.getText().toString());
								} else {
									info.setmProfileName(name);
								}

								info.setmDisplayName(dp_name);
								info.setmMobileName(pr_number);
								info.setmSipNumber(sn);
								info.setmSipPassword(sp);
								info.setmProxyServer(sip);
								info.setmBoundProxyServer(outip);
								info.setmSecProxyServer(secondProxy);
								info.setmSecBoundProxyServer(secondOutbound);
								if (TextUtils.isEmpty(sipProxyServerPort1)) {
									info.setmProxyServerPort(0);
								} else {
									info.setmProxyServerPort(Integer
											.valueOf(sipProxyServerPort1));
								}
								if (TextUtils.isEmpty(outboundServerPort1)) {
									info.setmBoundProxyServerPort(0);
								} else {
									info.setmBoundProxyServerPort(Integer
											.valueOf(outboundServerPort1));
								}
								if (TextUtils.isEmpty(secondProxyServerPort1)) {
									info.setmSecProxyServerPort(0);
								} else {
									info.setmSecProxyServerPort(Integer
											.valueOf(secondProxyServerPort1));
								}
								if (TextUtils.isEmpty(secondOutboundPort1)) {
									info.setmSecBoundProxyServerPort(0);
								} else {
									info.setmSecBoundProxyServerPort(Integer
											.valueOf(secondOutboundPort1));
								}
								System.out
										.println("SettingRegister usings register info ="
												+ info.getId());
								// The row updated is the one named by the id extra, not by
								// info.getId().
								CallLogDataSource.getInstance(SettingRegister.this)
										.UpdateProfile(info,
												SettingRegister.this.id, 0);
								CallLogDataSource
										.getInstance(SettingRegister.this);
							}
						

						// Config string for DomainService, built by concatenating tagged values;
						// the outbound port here may be the substituted primary port from above.
						String strXmlInfo = "<Config>";

						strXmlInfo += "<System_Mobile_Num>" + pr_number
								+ "</System_Mobile_Num>";
						strXmlInfo += "<System_Display_Name>" + dp_name
								+ "</System_Display_Name>";
						strXmlInfo += "<System_WIFI_MAC>" + getWifiMac()
								+ "</System_WIFI_MAC>";

						strXmlInfo += "<Line_Extention>" + sn
								+ "</Line_Extention>";
						strXmlInfo += "<Line_DisplayName>" + dp_name
								+ "</Line_DisplayName>";
						strXmlInfo += "<Line_Password>" + sp
								+ "</Line_Password>";
						strXmlInfo += "<Line_SipProxyPort>"
								+ sipProxyServerPort1
								+ "</Line_SipProxyPort>";
						strXmlInfo += "<Line_SipOutboundPort>"
								+ outboundServerPort1
								+ "</Line_SipOutboundPort>";
						strXmlInfo += "<Line_BKSipProxyPort>"
								+ secondProxyServerPort1
								+ "</Line_BKSipProxyPort>";
						strXmlInfo += "<Line_BKSipOutboundPort>"
								+ secondOutboundPort1
								+ "</Line_BKSipOutboundPort>";

						// A registration state of 1 is set to -1 and reported through
						// OnSipRegistrationStateChange before unregistering.
						if (TcServiceCallback.getInstance().mRegState == 1) {
							TcServiceCallback.getInstance().mRegState = -1;
							TcServiceCallback
									.getInstance()
									.OnSipRegistrationStateChange(-1, -2);
						}
						// Notification
						Intent killIntent = new Intent("kill");
						// The kill broadcast carries the type com.obbefen.manual/set, so only
						// receivers whose filter matches both the action and that type get it.
						killIntent.setType("com.obbefen.manual/set");
						sendBroadcast(killIntent);

						// goto main activity
						Intent intent = new Intent();
						// MainActivity is started with where=SettingRegister before unregistering
						// and before this screen finishes.
						intent.setClass(SettingRegister.this,
								MainActivity.class);
						intent.putExtra("where", "SettingRegister");
						startActivity(intent);
						System.out
								.println("debug Unregister Unregister Unregister Unregister(0)");
						// After Unregister(0) the current thread blocks for 2000 ms, and only then
						// do the cleanup and the service start run.
						TcCallManager.GetInstance().Unregister(0);

						try {
							Thread.sleep(2000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}

						// Only when a proxy changed: IGCP is stopped, cached contacts are cleared
						// while holding the lock of the shared tmpContacts list, and the SIP
						// phonebook state is reset.
						if (configurationChanged) {
							TcCallManager.GetInstance().IGCPStop(1);

							/* clear contacts in TmpContact */
							synchronized (TcServiceCallback.tmpContacts) {
								Log.i("rk", "clear contacts 2.");
								TcServiceCallback.tmpContacts.clear();
							}

							ProtoPhonebookState.getInstatnce()
									.resetProtocalSipPhonebookState();
						}
						// login sip.
						if (sn.length() != 0 && sp.length() != 0
								&& sip.length() != 0) {
							Log.i("rk", "user input user name, password, proxy.");
							SharedPreferences setting = getSharedPreferences(
									"PREFS", 0);
							setting.edit().putBoolean("CHECKED", true).commit();
						}

						Intent serviceIntent = new Intent(
								SettingRegister.this, DomainService.class);
						// The service receives the config string and all four proxies; EXTRA_TYPE
						// names this screen.
						serviceIntent.putExtra("CONFIG_STR", strXmlInfo);
						serviceIntent.putExtra("SIP_PROXY", sip);
						serviceIntent.putExtra("SEC_SIP_PROXY", secondProxy);
						serviceIntent.putExtra("OUTBOUND_PROXY", outip);
						serviceIntent.putExtra("SEC_OUTBOUND_PROXY",
								secondOutbound);
						serviceIntent.putExtra("EXTRA_TYPE",
								"SettingRegister");
						// The service starts with IGCP_TYPE 0 only when a SIP number and at least
						// one of the primary or second proxy are present.
						if (sn.length() != 0 && (sip.length() != 0 || secondProxy.length() != 0)) {
							serviceIntent.putExtra("IGCP_TYPE", 0);
							startService(serviceIntent);

						}

						if (sn.length() == 0 && sp.length() == 0
								&& ( sip.length() == 0 || secondProxy.length() == 0 ) ) {
							if (Utils.thirdGenState == 1) {
								AlertDialog.Builder builder = new AlertDialog.Builder(
										SettingRegister.this);
								final AlertDialog alert;
								builder.setTitle(null)
										.setIcon(
												android.R.drawable.stat_sys_warning)
										.setMessage(
												R.string.setting_network_3g)
										.setCancelable(true);
								alert = builder.create();
								alert.show();

								TextView message = (TextView) alert
										.findViewById(android.R.id.message);
								message.setGravity(Gravity.CENTER);

								return;

							} else {
								serviceIntent.putExtra("IGCP_TYPE", 1);
								startService(serviceIntent);
							}
						}

						// Finishes this screen and, when one exists, the SettingMainActivity
						// instance.
						finish();
						if (SettingMainActivity.getInstatnce() != null) {
							((Activity) SettingMainActivity.getInstatnce())
									.finish();
						}
					}

				}
			}
		});

		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();

				// Cancel finishes first, then records the origin under HAS_SETTING for codes 1, 3
				// and 4; codes 2 and 5 write nothing here.
				if (SettingRegister.this.fromWhere == 3) {
					editor.putString("HAS_SETTING", "ManualRegManual");
					Log.i("rk", "ManualBase->" + getLocalClassName());
					editor.commit();
				}
				if (SettingRegister.this.fromWhere == 4) {
					editor.putString("HAS_SETTING", "ManualRegForMobile");
					Log.i("rk", "ManualBase->" + getLocalClassName());
					editor.commit();
				}

				if (SettingRegister.this.fromWhere == 1) {
					editor.putString("HAS_SETTING", "ManualSetRegisterChoice");
					Log.i("rk", "ManualBase->" + getLocalClassName());
					editor.commit();
				}

			}
		});
     // Runs after the listeners are set, and before any click can reach the handler that reads the
     // fields it binds.
     initM51ServerInfo();

	}

	/**
	 * Init M51 server related information.
	 */
	private void initM51ServerInfo() {
		machineID = (EditText) findViewById(R.id.setting_machine_id_input);
		// These copies hold the layout's initial texts, before the fields are overwritten below;
		// the Done handler rereads the fields.
		sMachineID = machineID.getText().toString();
		serverAddress = (EditText) findViewById(R.id.setting_server_address_input);
		sServerAddress = serverAddress.getText().toString();
		serverPort = (EditText) findViewById(R.id.setting_server_port_input);
		sServerPort = serverPort.getText().toString();

		// The port comes from the stored proxy port, and the machine ID and server address come
		// from splitting the stored primary proxy with Utils.
		serverPort.setText(Settings.getInstance().getProxyPort());
		String proxy = Settings.getInstance().getSipProxy();
		machineID.setText(Utils.getMachineID(proxy));
		serverAddress.setText(Utils.getMachineServer(proxy));
	}

	protected void onResume() {
		super.onResume();

		// For origin 2 (SettingMainActivity), HAS_SETTING is cleared each time the screen resumes.
		if (SettingRegister.this.fromWhere == 2) {
			editor.putString("HAS_SETTING", "");
			editor.commit();
		}
	}

	public void onBackPressed() {
		super.onBackPressed();

		// Back records the origin under HAS_SETTING for all five codes, with code 2 clearing it;
		// code 0 writes nothing.
		if (SettingRegister.this.fromWhere == 1) {
			editor.putString("HAS_SETTING", "ManualSetRegisterChoice");
			Log.i("rk", "ManualBase->" + getLocalClassName());
			editor.commit();
		}
		if (SettingRegister.this.fromWhere == 2) {
			editor.putString("HAS_SETTING", "");
			Log.i("rk", "from SettingMainActivity, now user press back key.");
			editor.commit();
		}
		if (SettingRegister.this.fromWhere == 3) {
			editor.putString("HAS_SETTING", "ManualRegManual");
			Log.i("rk", "ManualBase->" + getLocalClassName());
			editor.commit();
		}
		if (SettingRegister.this.fromWhere == 4) {
			editor.putString("HAS_SETTING", "ManualRegForMobile");
			Log.i("rk", "ManualBase->" + getLocalClassName());
			editor.commit();
		}
		if (SettingRegister.this.fromWhere == 5) {
			editor.putString("HAS_SETTING", "SettingRegisterAndFunction");
			Log.i("rk", "ManualBase->" + getLocalClassName());
			editor.commit();
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		// showDialog creates each dialog once per ID and then reuses it, so these builders run
		// only on the first request for an ID.
		switch (id) {
		case DIALOG_NEED_DATA:
			AlertDialog.Builder requiredDataBuilder = new AlertDialog.Builder(
					this);
			requiredDataBuilder
					.setTitle(R.string.setting_required_info)
					.setMessage(R.string.setting_required_info_phone)
					.setCancelable(true)
					.setPositiveButton(R.string.setting_confirm,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									// Confirm only dismisses; the Done handler has already
									// refilled the blank fields before this dialog shows.
									SettingRegister.this
											.dismissDialog(DIALOG_NEED_DATA);
								}
							});
			dialog = requiredDataBuilder.create();
			break;
		case DIALOG_NETWORK_3G:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			AlertDialog alert;
			builder.setTitle(null)
					.setIcon(android.R.drawable.stat_sys_warning)
					.setMessage(R.string.setting_network_3g)
					.setCancelable(true);
			alert = builder.create();
			dialog = alert;
			break;

		default:
			throw new IllegalArgumentException("Invalid dialog ID=" + id);
		}
		return dialog;
	}

	private void loginSuccessful() {
		// The app tries to login and retrieves the extension.
		// Show a dialog when it has done so.
		runOnUiThread(new Runnable() {
			// runOnUiThread posts showDialog to the UI thread, so loggedIn can be called from any
			// thread.
			public void run() {
				showDialog(DIALOG_CONNECT_SUCCESS);
			}
		});
	}

	/**
	 * Sets the flag, and posts the success dialog only if gotExtension is already true.
	 */
	public void loggedIn() {
		loggedIn = true;
		if (loggedIn && gotExtension) {
			loginSuccessful();
		}
	}

	/**
	 * Clears the loggedIn flag; calling it while logged out changes nothing.
	 */
	public void loggedOut() {
		if (loggedIn) {
			loggedIn = false;
		}
	}

	public void extensionRetrieved(String extension) {
	}

	public void onCancel(DialogInterface dialog) {
	}

	/**
	 * Both flags start false; loggedIn needs gotExtension before it posts the success dialog.
	 */
	boolean loggedIn;
	boolean gotExtension;

	/**
	 * Takes the MAC from the current Wi-Fi connection info and normalizes it through remove; when
	 * the connection info has no MAC, the last value stored in Settings is returned instead.
	 */
	public String getWifiMac() {
		WifiManager wifiMgr = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
		String mac = wifiInfo.getMacAddress();
		if (null != mac) {
			mac = remove(mac);
			mac.toUpperCase();
		} else {
			mac = Settings.getInstance().getWifiMac();
		}
		return mac;
	}

	/**
	 * change 2 upper case and remove ":" and "."
	 */
	public static String remove(String mac) {

		StringBuilder newstr = new StringBuilder();
		char c1 = ':';
		char c2 = '.';
		// Example: aa:bb.0c gives AABB0C. Colons and dots are dropped, ASCII a to z shift by
		// 'A'-'a' (-32), other characters pass through unchanged, and an empty string gives an
		// empty string.
		for (int i = 0; i < mac.length(); i++) {
			char c = mac.charAt(i);
			if (c == c1 || c == c2) {
				continue;
			}
			if (c >= 'a' && c <= 'z') {
				c += ('A' - 'a');
			}
			newstr.append(c);
		}
		return newstr.toString();

	}

	/**
	 * Plug-and-play save, reached from the Done button of the prompt after the Done handler has
	 * stored and persisted Settings. It reads every value from Settings rather than the fields,
	 * saves the profile, unregisters and opens the main screen. Unlike the Done handler, it clears
	 * CHECKED and starts DomainService with IGCP_TYPE 1 unless checkNetworkType() returns 1.
	 */
	private void pnpFunction() {
		String dp_name = Settings.getInstance().getDisplayName();
		String pr_number = Settings.getInstance().getPhoneNum();
		String sn = Settings.getInstance().getSipNumber();
		String sp = Settings.getInstance().getSipPwd();
		String outip = Settings.getInstance().getSipOutboundProxy();
		String secondOutbound = Settings.getInstance()
				.getSecondOutboundProxy();
		String sipProxyServerPort1 = Settings.getInstance().getProxyPort();
		String secondProxyServerPort1 = Settings.getInstance()
				.getSecondProxyPort();
		String secondOutboundPort1 = Settings.getInstance().getSecondOutPort();
		String sip = Settings.getInstance().getSipProxy();
		String secondProxy = Settings.getInstance().getSecondProxy();

		String outboundServerPort1 = Settings.getInstance().getOutPort();

		/* save outboundProxy, Port and secondProxy, Port */

		if (Settings.getInstance().getInfo().getId() == -1) {
			System.out.println("first maunul register");
			RegisterInfo info = new RegisterInfo();
			info.setmProfileName(mEditProfileName.getText().toString());
			info.setmDisplayName(dp_name);
			info.setmMobileName(pr_number);
			info.setmSipNumber(sn);
			info.setmSipPassword(sp);
			info.setmProxyServer(sip);
			info.setmBoundProxyServer(outip);
			info.setmSecProxyServer(secondProxy);
			info.setmSecBoundProxyServer(secondOutbound);
			if (TextUtils.isEmpty(sipProxyServerPort1)) {
				info.setmProxyServerPort(0);
			} else {
				info.setmProxyServerPort(Integer.valueOf(sipProxyServerPort1));
			}
			if (TextUtils.isEmpty(outboundServerPort1)) {
				info.setmBoundProxyServerPort(0);
			} else {
				info.setmBoundProxyServerPort(Integer
						.valueOf(outboundServerPort1));
			}
			if (TextUtils.isEmpty(secondProxyServerPort1)) {
				info.setmSecProxyServerPort(0);
			} else {
				info.setmSecProxyServerPort(Integer
						.valueOf(secondProxyServerPort1));
			}
			if (TextUtils.isEmpty(secondOutboundPort1)) {
				info.setmSecBoundProxyServerPort(0);
			} else {
				info.setmSecBoundProxyServerPort(Integer
						.valueOf(secondOutboundPort1));
			}

			System.out.println("first maunul register info ="
					+ info.getId());
			long id = CallLogDataSource.getInstance(this).InSertProfile(info);
			CallLogDataSource DbManager = CallLogDataSource
					.getInstance(this);
			if (DbManager != null) {
				DbManager.changeUsingAccount((int) id);
			}
		} else if (Settings.getInstance().getInfo().getId() != -1) {
			RegisterInfo info = Settings.getInstance().getInfo();
			if (info == null) {
				info = new RegisterInfo();
			}
			String s = mEditProfileName.getText().toString();
			if (!TextUtils.isEmpty(s)) {
				info.setmProfileName(mEditProfileName.getText().toString());
			} else {
				info.setmProfileName(name);
			}

			info.setmDisplayName(dp_name);
			info.setmMobileName(pr_number);
			info.setmSipNumber(sn);
			info.setmSipPassword(sp);
			info.setmProxyServer(sip);
			info.setmBoundProxyServer(outip);
			info.setmSecProxyServer(secondProxy);
			info.setmSecBoundProxyServer(secondOutbound);
			if (TextUtils.isEmpty(sipProxyServerPort1)) {
				info.setmProxyServerPort(0);
			} else {
				info.setmProxyServerPort(Integer.valueOf(sipProxyServerPort1));
			}
			if (TextUtils.isEmpty(outboundServerPort1)) {
				info.setmBoundProxyServerPort(0);
			} else {
				info.setmBoundProxyServerPort(Integer
						.valueOf(outboundServerPort1));
			}
			if (TextUtils.isEmpty(secondProxyServerPort1)) {
				info.setmSecProxyServerPort(0);
			} else {
				info.setmSecProxyServerPort(Integer
						.valueOf(secondProxyServerPort1));
			}
			if (TextUtils.isEmpty(secondOutboundPort1)) {
				info.setmSecBoundProxyServerPort(0);
			} else {
				info.setmSecBoundProxyServerPort(Integer
						.valueOf(secondOutboundPort1));
			}
			System.out
					.println("SettingRegister usings register info ="
							+ info.getId());
			// id here is the activity field from the extras, since this branch declares no local
			// id.
			CallLogDataSource.getInstance(this).UpdateProfile(
					info, id, 0);
			CallLogDataSource
					.getInstance(this);
		}

		String strXmlInfo = "<Config>";

		strXmlInfo += "<System_Mobile_Num>" + pr_number
				+ "</System_Mobile_Num>";
		strXmlInfo += "<System_Display_Name>" + dp_name
				+ "</System_Display_Name>";
		strXmlInfo += "<System_WIFI_MAC>" + getWifiMac() + "</System_WIFI_MAC>";

		strXmlInfo += "<Line_Extention>" + sn + "</Line_Extention>";
		strXmlInfo += "<Line_DisplayName>" + dp_name + "</Line_DisplayName>";
		strXmlInfo += "<Line_Password>" + sp + "</Line_Password>";
		strXmlInfo += "<Line_SipProxyPort>" + sipProxyServerPort1
				+ "</Line_SipProxyPort>";
		strXmlInfo += "<Line_SipOutboundPort>" + outboundServerPort1
				+ "</Line_SipOutboundPort>";
		strXmlInfo += "<Line_BKSipProxyPort>" + secondProxyServerPort1
				+ "</Line_BKSipProxyPort>";
		strXmlInfo += "<Line_BKSipOutboundPort>" + secondOutboundPort1
				+ "</Line_BKSipOutboundPort>";

		if (TcServiceCallback.getInstance().mRegState == 1) {
			TcServiceCallback.getInstance().mRegState = -1;
			TcServiceCallback.getInstance().OnSipRegistrationStateChange(
					-1, -2);
		}

		// Here Unregister(0) runs before the kill broadcast and without the two-second wait of the
		// Done handler.
		TcCallManager.GetInstance().Unregister(0);
		// Notification
		Intent killIntent = new Intent("kill");
		killIntent.setType("com.obbefen.manual/set");
		sendBroadcast(killIntent);

		// goto main activity
		Intent intent = new Intent();
		intent.setClass(SettingRegister.this, MainActivity.class);
		intent.putExtra("where", "SettingRegister");
		startActivity(intent);

		// configurationChanged still holds the result of the Done click that opened the prompt.
		if (configurationChanged) {
			TcCallManager.GetInstance().IGCPStop(1);

			/* clear contacts in TmpContact */
			synchronized (TcServiceCallback.tmpContacts) {
				Log.i("rk", "clear contacts 2.");
				TcServiceCallback.tmpContacts.clear();
			}

			ProtoPhonebookState.getInstatnce().resetProtocalSipPhonebookState();
		}
		// login sip.

		SharedPreferences setting = getSharedPreferences("PREFS", Context.MODE_PRIVATE);
		// This path always sets CHECKED to false, whatever credentials are stored.
		setting.edit().putBoolean("CHECKED", false).commit();

		Intent serviceIntent = new Intent(SettingRegister.this,
				DomainService.class);
		serviceIntent.putExtra("CONFIG_STR", strXmlInfo);
		serviceIntent.putExtra("SIP_PROXY", sip);
		serviceIntent.putExtra("SEC_SIP_PROXY", secondProxy);
		serviceIntent.putExtra("OUTBOUND_PROXY", outip);
		serviceIntent.putExtra("SEC_OUTBOUND_PROXY", secondOutbound);
		serviceIntent.putExtra("EXTRA_TYPE", "SettingRegister");

		// When checkNetworkType() returns 1, a centered setting_network_3g warning is shown and
		// the method returns before starting the service or finishing, so this screen stays open.
		if (Utils.checkNetworkType() == 1) {
			/* if pnp without wifi */
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			final AlertDialog alert;
			builder.setTitle(null)
					.setIcon(android.R.drawable.stat_sys_warning)
					.setMessage(R.string.setting_network_3g).setCancelable(true);
			alert = builder.create();
			alert.show();

			// The message view is looked up after show(), because AlertDialog builds its content
			// views when shown.
			TextView message = (TextView) alert.findViewById(android.R.id.message);
			message.setGravity(Gravity.CENTER);
			return;
		}
		serviceIntent.putExtra("IGCP_TYPE", 1);
		startService(serviceIntent);

		finish();

		if (SettingMainActivity.getInstatnce() != null) {
			((Activity) SettingMainActivity.getInstatnce()).finish();
		}
	}

	/**
	 * Copies the stored values into the B fields; onCreate calls it first, so the snapshot holds
	 * Settings as it was before any edit on this screen.
	 */
	private void initNeedParameter() {

		sipNumberB = Settings.getInstance().getSipNumber();
		sipPwdB = Settings.getInstance().getSipPwd();
		sipProxyB = Settings.getInstance().getSipProxy();

		sipOutBoundPortB = Settings.getInstance().getOutPort();
		sipSecProxyPortB = Settings.getInstance().getSecondProxyPort();
		sipSecOutBoundPortB = Settings.getInstance().getSecondOutPort();
		sipProxyPortB = Settings.getInstance().getProxyPort();

		displayNameB = Settings.getInstance().getDisplayName();
		phoneNumberB = Settings.getInstance().getPhoneNum();
		outbouond_proxyB = Settings.getInstance().getSipOutboundProxy();
		secondProxyB = Settings.getInstance().getSecondProxy();
		secondOuntboundB = Settings.getInstance().getSecondOutboundProxy();

	}
}
