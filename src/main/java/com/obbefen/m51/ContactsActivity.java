/*
 * Shows one contact list that puts the SIP contacts from the shared static
 * SipContacts.sipContactArray at the positions below that list's size, with the device phonebook
 * rows from a ContentResolver cursor after them, and places calls when a row is tapped or chosen
 * from its context menu. Callbacks from TcServiceCallback can arrive off the main thread, so they
 * only post message codes to the handler. The handler then replaces or updates the SIP list on the
 * UI thread and tells the adapter. Listener registration is paired by lifecycle: camera and
 * voicemail notifications go from onCreate to onDestroy, and type, phone number and line listeners
 * go from onResume to onPause. Every outgoing call goes through makeCall, which either starts a
 * transfer or opens DialingActivity.
 */
package com.obbefen.m51;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FilterQueryProvider;
import android.widget.ListView;
import android.widget.TextView;

import com.obbefen.ip3052.framework.service.PhoneStateListenerService;
import com.obbefen.ip3052.framework.service.TcCallManager;
import com.obbefen.ip3052.framework.service.TcServiceCallback;
import com.obbefen.ip3052.util.PhoneUtils;
import com.obbefen.ip3052.util.ProtoPhonebookState;
import com.obbefen.ip3052.util.Utils;
import com.obbefen.m51.errorcode.ErrorCodeSubject;
import com.obbefen.m51.ipcamera.ChooseDialog;
import com.obbefen.m51.ipcamera.Monitor_webcamActivity;
import com.obbefen.m51.ipcamera.WanscamActivity;
import com.obbefen.m51.ipcamera.WanscamTcpActivity;
import com.obbefen.m51.widget.ContactAdapter2;
import com.obbefen.m51.widget.ContactItem;
import com.obbefen.m51.widget.LineStateHandler;
import com.obbefen.m51.widget.NumberChooseDialog;
import com.obbefen.m51.widget.SipContacts;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Each implemented interface is a TcServiceCallback callback whose body only posts a handler
 * message, changes the camera chooser on the UI thread, or does nothing for the given arguments.
 */
public class ContactsActivity extends BaseLedActivity implements TcServiceCallback.IPhoneNumberListener,
        TcServiceCallback.ITypeListener, TcServiceCallback.ILineStatus, TcServiceCallback.ILineStatus_alarm,
        TcServiceCallback.ILoginListener, TcServiceCallback.IIpcameraNotify, TcServiceCallback.IVmNotify
{
    /**
     * Holds this activity so the anonymous listeners below can reach the ContentResolver and start
     * activities without qualifying the outer instance.
     */
    private Context mContext;
    private ListView mListView;
    /**
     * Wraps the phonebook cursor; the filter provider swaps in a new cursor per query, and every
     * change to the SIP list is followed by notifyDataSetChanged on this adapter.
     */
    private ContactAdapter2 adapter;
    /**
     * Search box whose text drives adapter filtering; its focus is cleared on scroll, item click
     * and the back key.
     */
    private EditText contactFilter;
    
    /**
     * Created on the first multi-number click and cleared, not recreated, on later ones; each
     * entry is a map with keys "name" and "number" handed to NumberChooseDialog.
     */
    private ArrayList<Map<String, Object>> phoneNumberData;
    private static final String TAG = "ContactsActivity";

    /**
     * Message codes for the handler only need to differ from each other; each handleMessage branch
     * is a separate if, so exactly one branch runs per code.
     */
    private static final int MSG_UPDATE_CONTACTS = 0;
    private static final int MSG_DISMISS_CONTACTS = 3;
    private static final int MSG_SYNC_PHONEBOOK_ING = 1000;
    private static final int MSG_SYNC_PHONEBOOK_SUCCESS = 1001;
    /**
     * MSG_UPDATE_LED_4 leads to setLineShow(1), which shows line buttons two to four, and
     * MSG_UPDATE_LED_1 leads to setLineShow(0), which hides them.
     */
    private static final int MSG_UPDATE_LED_4 = 1;
    private static final int MSG_UPDATE_LED_1 = 2;

    /**
     * Managed dialog id shared by showDialog, onPrepareDialog, onCreateDialog and dismissDialog
     * for the broadcast confirmation.
     */
    private static final int DIALOG_BROADCAST = 11;
    public EditText getContactFilter()
    {
        return contactFilter;
    }


    public void setContactFilter(EditText contactFilter)
    {
        this.contactFilter = contactFilter;
    }
    
   
    /**
     * Built with the no-argument Handler constructor inside onCreate, so it is bound to the main
     * looper and every message it handles runs on the UI thread.
     */
    public Handler handler;

    /**
     * Order of setup: register the camera and voicemail listeners, build the handler, inflate the
     * layout, attach the phonebook adapter and its filter, wire the list listeners and the search
     * box, then set up the line buttons.
     */
    protected void onCreate(Bundle savedInstanceState)
    {
      
        super.onCreate(savedInstanceState);
      
        TcServiceCallback.addIpcameraNotifyListener(this);
        TcServiceCallback.addVmNotifyListener(this);
        handler = new Handler(){
            
            @Override
            public void handleMessage(Message msg0)
            {
                
                // The "synchronizing" notice is raised only while protocolStatus is not 1 and
                // mRegState is 1; otherwise this message has no visible effect.
                if (msg0.what == MSG_SYNC_PHONEBOOK_ING)
                {
                    Log.i("login", "MSG_SYNC_PHONEBOOK_ING...");
                    ProtoPhonebookState.getInstatnce();
                    if(TcServiceCallback.getInstance().protocolStatus != 1)
                    {
                        if(TcServiceCallback.getInstance().mRegState == 1)
                        {
                            Log.i("login", "ContactsActivity synchronizing...");
                            // ErrorCodeSubject is filled first with text and type and then
                            // notifyObservers is called; observers read what was set, so the order
                            // matters.
                            ErrorCodeSubject codeSubject = ErrorCodeSubject.getInstance();
                            codeSubject.setMessage(getString(R.string.setting_synchronizing));
                            codeSubject.setMessageType(1);
                            codeSubject.notifyObservers();
                        }
                        
                    }
                   
                }
                
                // Clears the notice by publishing an empty message with type 0.
                if (msg0.what == MSG_SYNC_PHONEBOOK_SUCCESS)
                {
                    Log.i("login", "ContactsActivity synchronizing...cancel ");
                    ErrorCodeSubject codeSubject = ErrorCodeSubject.getInstance();
                    codeSubject.setMessage("");
                    codeSubject.setMessageType(0);
                    codeSubject.notifyObservers();
                }
                
                if (msg0.what == MSG_UPDATE_LED_4)

                {
                    setLineShow(1);
                }
                if (msg0.what == MSG_UPDATE_LED_1)
                {
                    setLineShow(0);
                }
                
                // Keeps the SIP entries but marks every non-null item offline in place, so the
                // rows stay listed in their offline state after the refresh.
                if (msg0.what == MSG_DISMISS_CONTACTS)
                {
                    
                    Log.i("login", "MSG_DISMISS_CONTACTS");
                    mListView.setVisibility(View.GONE);
                    for(ContactItem item : SipContacts.sipContactArray){
                        if(item !=null )
                        {
                            item.setOnLine(false);
                        }
                    }
                    if (adapter != null)
                    {
                        adapter.notifyDataSetChanged();
                    }
                    mListView.setVisibility(View.VISIBLE);
                    
                }
                // Nothing happens while adapter is null. Otherwise the list is emptied and
                // redrawn, then the static reference is replaced by a fresh clone of tmpContacts.
                if (msg0.what == MSG_UPDATE_CONTACTS )
                {
                    if (adapter != null)
                    {
                        Log.i("ContactsActivity", "handler notify data changed");
                        mListView.setVisibility(View.GONE);
                        SipContacts.sipContactArray.clear();
                        if (adapter != null)
                        {
                            adapter.notifyDataSetChanged();
                        }
                        // ArrayList.clone is shallow: the new list has its own storage, but its
                        // ContactItem objects are shared with tmpContacts, so setOnLine(false) in
                        // the dismiss branch also changes the items held in tmpContacts.
                        SipContacts.sipContactArray = (ArrayList<ContactItem>) TcServiceCallback.tmpContacts.clone();
                        if (adapter != null)
                        {
                            adapter.notifyDataSetChanged();
                        }
                        mListView.setVisibility(View.VISIBLE);
                    }
                }
                
            } };
        mContext = this;
        setContentView(R.layout.act_contacts);
        mListView = (ListView) findViewById(R.id.contacts_list);

        // Lists every phonebook contact sorted by DISPLAY_NAME with locale-aware collation; the
        // adapter owns this cursor from here on.
        Cursor c = mContext.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, null, null,
                ContactsContract.Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC");

        // On an empty phonebook moveToFirst returns false and the adapter simply receives an empty
        // cursor.
        c.moveToFirst();
        adapter = new ContactAdapter2(this, c);
        mListView.setAdapter(adapter);
        // CursorAdapter filtering calls runQuery on a worker thread and swaps the returned cursor
        // into the adapter, so any change to the SIP list or the adapter from here is posted back
        // to the handler.
        adapter.setFilterQueryProvider(new FilterQueryProvider()
        {

            public Cursor runQuery(CharSequence constraint)
            {
                String number = constraint.toString();
                if (((String) constraint).matches("[0-9]+"))
                {

                }
                // While any filter text is present the SIP entries are removed, so only matching
                // phonebook contacts are shown; for example, typing "an" empties the SIP list and
                // queries the filter URI with "an".
                if (!TextUtils.isEmpty(number))
                {
                    // clear the SIP contacts while a filter is active
                    handler.post(new Runnable()
                    {
                        public void run()
                        {
                            SipContacts.sipContactArray.clear();
                            adapter.notifyDataSetChanged();
                        }
                    });

                }
                Uri contactUri;
                if (!TextUtils.isEmpty(number))
                {
                    // Uri.encode escapes the typed text, so characters such as '/' or spaces stay
                    // inside one path segment of CONTENT_FILTER_URI.
                    contactUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_FILTER_URI, Uri.encode(number));
                }
                else
                {
                    // An empty filter goes back to the full phonebook and refills the SIP list
                    // from tmpContacts only if it is currently empty, so a list already restored
                    // by the handler is not replaced again.
                    contactUri = ContactsContract.Contacts.CONTENT_URI;
                    handler.post(new Runnable()
                    {
                        public void run()
                        {
                            if (SipContacts.sipContactArray.size() == 0)
                            {
                                SipContacts.sipContactArray = (ArrayList<ContactItem>) TcServiceCallback.tmpContacts
                                        .clone();
                                adapter.notifyDataSetChanged();
                            }
                        }
                    });
                }
                ContentResolver resolver = mContext.getContentResolver();
              
                String orderBy = ContactsContract.Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC";
                // Same ordering as the initial query, so filtered and unfiltered lists sort alike.
                return resolver.query(contactUri, null, null, null, orderBy);
            }

        });

        // Returning false from the long-click listener leaves the event unconsumed, so the default
        // long-press handling, such as a context menu, still runs.
        mListView.setHapticFeedbackEnabled(false);
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
        {

            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
            {

                return false;
            }

        });

        mListView.setOnScrollListener(new AbsListView.OnScrollListener()
        {

            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {

            }

            // Any scroll movement takes focus away from the search box.
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {
                if (contactFilter != null)
                {
                    contactFilter.clearFocus();
                }
            }
        });
        // Positions below the SIP list's size are SIP items; higher positions are phonebook rows,
        // identified by the row id the adapter reports.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                contactFilter.clearFocus();
                // The tap counts as the second call once a second call has been started.
                if(InCallActivity.startMake2ndCall == true){
                    InCallActivity.hasMake2ndCall = true;
                }
                Log.i("incall", "onclick hasMake2ndCall" + InCallActivity.startMake2ndCall);
                Log.i("incall", "onclick startMake2ndCall" + InCallActivity.hasMake2ndCall);
                String callNumber = "";
                long _id = 0;
                // Phonebook row: its numbers are read from the Phone data table by CONTACT_ID. One
                // number is dialled directly, several open a chooser, and none leaves callNumber
                // empty so the method returns further down.
                if (position >= SipContacts.sipContactArray.size())
                {

                    _id = id;
                    Cursor c = mContext
                            .getContentResolver()
                            .query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                    null,
                                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + _id,
                                    null,
                                    null);
                    if (c != null)
                    {
                        String phoneNumber;
                        int count = c.getCount();
                        if (count == 1)
                        {
                            if (c.moveToNext())
                            {
                                phoneNumber = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                                Log.i(TAG, "phoneNumber = " + phoneNumber);
                                // The number is normalised by Utils.getContextMenuNumber, and the
                                // filter is cleared so the list returns to its unfiltered state
                                // after dialling.
                                callNumber = Utils.getContextMenuNumber(phoneNumber);
                                contactFilter.setText("");
                              
                            }
                            c.close();
                        }
                        else if (count > 1)
                        {
                            // Multi-number path: the shared list is refilled with one name/number
                            // map per phone row, and the dialog shown below takes over the call.
                            if (phoneNumberData != null)
                            {
                                phoneNumberData.clear();
                            }
                            else
                            {
                                phoneNumberData = new ArrayList<Map<String, Object>>();
                            }

                            // several numbers: let the user choose one
                            while (c.moveToNext())
                            {
                                // callNumber is overwritten on each row but never used on this
                                // path, because the method returns after the dialog is shown.
                                phoneNumber = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                                callNumber = Utils.getContextMenuNumber(phoneNumber);
                                // The phone TYPE column is turned into a label by
                                // Utils.getNumberName for display in the chooser.
                                int contactType = c.getInt(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
                                String name = Utils.getNumberName(mContext, contactType);
                                Map<String, Object> map = new HashMap<String, Object>();
                                map.put("name", name);
                                map.put("number", callNumber);
                                phoneNumberData.add(map);
                            }
                            c.close();
                            TextView v = (TextView) view.findViewById(R.id.contact_name);
                            String callee = v.getText().toString();
                            NumberChooseDialog ncd = new NumberChooseDialog(mContext, ContactsActivity.this,
                                    phoneNumberData, callee, _id);
                            ncd.createChooseDialog();
                            ncd.showDialog();
                            // Returns before the common call code; the chooser receives this
                            // activity and the contact id to place the call itself.
                            return;
                        }
                        else
                        {
                            // A contact with no phone rows only closes the cursor; the empty
                            // callNumber ends the click below.
                            c.close();
                        }
                    }

                }
                else
                {
                    // SIP item: its own id replaces the adapter row id for the call.
                    ContactItem cItem = SipContacts.sipContactArray.get(position);
                     _id = cItem.getId();
                    // Types 0 and 1 dial mODPNumber[0] and mODPNumber[1] respectively, but only
                    // while lineStatus is 1. With another lineStatus they fall through to the
                    // plain SIP number path.
                    if (cItem.getType() == 0)
                    {
                        if (TcServiceCallback.getInstance().lineStatus == 1)
                        {
                            if (TcServiceCallback.getInstance().mODPNumber == null )
                            {
                                Log.i(TAG, "No odp device.");
                                return;
                            }
                            // An empty entry at this index still returns, so no call is made.
                            if (!TextUtils.isEmpty(TcServiceCallback.getInstance().mODPNumber[0]))
                            {
                                Intent intent = new Intent(mContext, DialingActivity.class);
                                intent.putExtra("com.astrotek.com.sap.CALL_NUMBER", TcServiceCallback.getInstance().mODPNumber[0]);
                                intent.putExtra("com.astrotek.com.sap.CALLEE", TcServiceCallback.getInstance().mODPDisplayName[0]);
                                intent.putExtra("com.obbefen.com.Call_TYPE", 0);
                                intent.putExtra("odpid", 0);
                                mContext.startActivity(intent);
                            }
                            return;
                        }
                    }
                    if (cItem.getType() == 1)
                    {
                        if (TcServiceCallback.getInstance().lineStatus == 1)
                        {
                            if (TcServiceCallback.getInstance().mODPNumber == null )
                            {
                                Log.i(TAG, "No odp device.");
                                return;
                            }
                            // Same as the type 0 branch, but with index 1 and odpid 1.
                            if (!TextUtils.isEmpty(TcServiceCallback.getInstance().mODPNumber[1]))
                            {
                                Intent intent = new Intent(mContext, DialingActivity.class);
                                intent.putExtra("com.obbefen.com.Call_TYPE", 1);
                                intent.putExtra("com.astrotek.com.sap.CALL_NUMBER", TcServiceCallback.getInstance().mODPNumber[1]);
                                intent.putExtra("com.astrotek.com.sap.CALLEE", TcServiceCallback.getInstance().mODPDisplayName[1]);
                                intent.putExtra("odpid", 1);
                                mContext.startActivity(intent);
                            }
                            return;
                        }
                    }
                    // Type 2 with lineStatus 1 opens the camera viewer or chooser instead of
                    // calling; any other lineStatus falls through to dialling the SIP number.
                    if (cItem.getType() == 2)
                    {
                        if (TcServiceCallback.getInstance().lineStatus != 1)
                        {
                            
                        }
                        else
                        {
                            showIpCameraDialog();
                            return;
                        }

                    }
                    if (cItem.isOnLine())
                    {
                        callNumber = String.valueOf(cItem.getSipNumber());
                    }
                    else
                    {
                        callNumber = String.valueOf(cItem.getSipNumber());
                    }
                    Log.i(TAG, "callNumber = " + callNumber);
                }
                // The callee name is taken from the tapped row's contact_name view, whichever list
                // the row came from.
                TextView v = (TextView) view.findViewById(R.id.contact_name);
                String callee = v.getText().toString();
                if (callee == null)
                    callee = "";
                // Null or empty numbers end here, for example a phonebook contact without any
                // phone number.
                if (callNumber == null)
                    return;
                if (callNumber.equals(""))
                {
                    return;
                }
                // PhoneUtils classifies the number. BroadCall goes through the broadcast
                // confirmation dialog, VoiceMailCall needs lineStatus 1, and any other type is
                // dialled directly.
                PhoneUtils.PhoneType mPhoneType = PhoneUtils.getPhoneType(callNumber);
                if (mPhoneType == PhoneUtils.PhoneType.BroadCall)
                {
                    makeBoradCall(callee, callNumber, _id);
                }
                else if (mPhoneType == PhoneUtils.PhoneType.VoiceMailCall)
                {
                    makeVMCall(callee, callNumber, _id);
                }
                else
                {
                    try
                    {
                        Log.i("rk_tst","callee:"+callee);
                        // For SIP items with an empty getDisplayNameIg, the two conditions
                        // together cover both online and offline items. The callee becomes info[0]
                        // from Utils.getContactInfo looked up by number.
                        if(position < SipContacts.sipContactArray.size())
                        {
                            
                            ContactItem cItem = SipContacts.sipContactArray.get(position);
                            if(!cItem.isOnLine()&& TextUtils.isEmpty(cItem.getDisplayNameIg())){
                                Log.i("rk_tst","callee is null");
                                String[] info = Utils.getContactInfo(callNumber, ContactsActivity.this);
                                
                                callee = info[0];
                                Log.i("rk_tst","callee , info[0]"+callee);
                            }
                            if(cItem.isOnLine()&&TextUtils.isEmpty(cItem.getDisplayNameIg())){
                                
                                String[] info = Utils.getContactInfo(callNumber, ContactsActivity.this);
                                
                                callee = info[0];
                                Log.i("rk_tst","callee 2, info[0]"+callee);
                            }
                            Log.i("rk_tst","callee2:"+callee);
                        }

                    }
                    catch(Exception e)
                    {
                        // If the lookup throws, the call still goes ahead with the name read from
                        // the row view.
                        e.printStackTrace();
                    }
                  
                    
                    makeCall(callee, callNumber, _id, true, true);
                }
            }
        });

        // The search box is looked up after the list listeners are attached; they only read
        // contactFilter when an event fires, which comes after onCreate.
        contactFilter = (EditText) findViewById(R.id.contacts_search);
        contactFilter.addTextChangedListener(new TextWatcher()
        {
           
            public void onTextChanged(CharSequence s, int start, int before, int count)
            { 
                // Each edit re-runs the adapter filter with the full current text, which reaches
                // runQuery above.
                if(adapter!= null)
                    adapter.getFilter().filter(s.toString());
            }

           
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

           
            public void afterTextChanged(Editable s)
            {

            }
        });

        // setLineShow dereferences ledTwo to ledFour, which only getLineStateHandler assigns in
        // this class, so it has to run after the line handler setup.
        initLineHandler();
        if (TcServiceCallback.appType == 0)
        {
            setLineShow(0);
        }

    }

    /**
     * Opens a camera viewer directly when exactly one camera is listed, mOnlineIpcamera.get(0) is
     * 0, existIpcameraOnLine is true and mCurrentCallState is 0. It opens a chooser when more than
     * one is listed, and reports error_code_403 when mCurrentCallState is not 0.
     */
    protected void showIpCameraDialog()
    {
        System.out.println("TcServiceCallback.mTypeIpcamera.get(0) ="+TcServiceCallback.mTypeIpcamera.size());
        // The size check keeps the diagnostic print from calling get(0) on an empty list.
        if (TcServiceCallback.mTypeIpcamera.size() > 0)
            System.out.println("TcServiceCallback.mTypeIpcamera.get(0) ="+TcServiceCallback.mTypeIpcamera.get(0));
        if(TcServiceCallback.mDisplayName !=null && TcServiceCallback.getInstance().mCurrentCallState == 0){
            if(TcServiceCallback.mDisplayName.size()==1 && TcServiceCallback.mOnlineIpcamera.get(0) == 0 && TcServiceCallback.getInstance().existIpcameraOnLine()){
                 String url = TcServiceCallback.mURLInfo.get(0);
                 // getHttpAuthRequest splits the camera URL. This code uses info[0] as the admin
                 // name, info[1] as the password, info[2] as the source and info[3] as the port.
                 String[] info = PhoneUtils.getHttpAuthRequest(url);
                 if(TcServiceCallback.mTypeIpcamera.get(0) ==1){
                     Intent intent = null;
                     switch (1) {
                     case 0:
                         intent = new Intent(mContext, WanscamActivity.class);
                         break;
                     case 1:
                         intent = new Intent(mContext, WanscamTcpActivity.class);
                         break;
                     }
                     // Any exception while filling or starting the viewer intent is swallowed, so
                     // the tap then has no effect; a null info also skips the launch.
                     try {
                         if(info!= null){
                             intent.putExtra("src1", url);
                             intent.putExtra("src", info[2]);
                             intent.putExtra("adminname", info[0]);
                             intent.putExtra("adminpwd", info[1]);
                             intent.putExtra("port", info[3]);
                             intent.putExtra("com.obbefen.com.Call_TYPE", 2);
                             mContext.startActivity(intent);
                         }
                     } catch (Exception e) {
                       
                     }
                     
                 }
                 else if(TcServiceCallback.mTypeIpcamera.get(0) ==0){
                     // Type 0 cameras get the whole URL as "src" plus the credentials, but no
                     // port.
                     Intent intent = new Intent(mContext, Monitor_webcamActivity.class);
                     if(info!= null){
                         intent.putExtra("src", url);
                         intent.putExtra("adminname", info[0]);
                         intent.putExtra("adminpwd", info[1]); 
                         intent.putExtra("com.obbefen.com.Call_TYPE", 2);
                         mContext.startActivity(intent);
                     }
                 }
            }
            else if(TcServiceCallback.mDisplayName.size()>1)
            {
                // The chooser is kept in a field so onChange can refresh its items, and onPause
                // and onDestroy can dismiss it.
                mIpcameraDialog = new ChooseDialog(mContext);
                mIpcameraDialog.createChooseDialog();
                mIpcameraDialog.showDialog();
            }
        }
        else if(TcServiceCallback.getInstance().mCurrentCallState != 0){
            // Reports the busy state to the observers and resets hasMake2ndCall. When mDisplayName
            // is null and mCurrentCallState is 0, no branch runs and nothing happens.
            ErrorCodeSubject codeSubject = ErrorCodeSubject.getInstance();
            codeSubject.setMessage(getString(R.string.error_code_403));
            codeSubject.setMessageType(0);
            codeSubject.notifyObservers();
            InCallActivity.hasMake2ndCall = false;
            Log.i(TAG, "No IP camera device.");
        }
       
    }

    /**
     * The chosen menu item's title is the number to dial; it goes through the same normalisation
     * as a single-number click. Every path returns true, marking the selection as handled.
     */
    public boolean onContextItemSelected(MenuItem item)
    {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        long id = 0;
        Log.i("ContactsActivity", "onContextItemSelected is " + item.getTitle());
        TextView v = (TextView) info.targetView.findViewById(R.id.contact_name);
        String callee = v.getText().toString();
        if (callee == null)
            callee = "";

        // Same position split as the item click: phonebook rows use the adapter id and SIP rows
        // use the item's own id.
        if (info.position >= SipContacts.sipContactArray.size())
        {
            id = info.id;
        }
        else
        {
            ContactItem cItem = SipContacts.sipContactArray.get(info.position);
            id = cItem.getId();
        }
        String callNumber = String.valueOf(item.getTitle());
        callNumber = Utils.getContextMenuNumber(callNumber);

        if (callNumber == null)
            return true;
        if (callNumber.equals(""))
        {

            return true;
        }
        makeCall(callee, callNumber, id, true, true);
        return true;
    }

    /**
     * Checks run in order. MobilePhoneState 1 blocks the call with limit_call. An active transfer
     * uses the number only as the transfer target. Otherwise lineStatus 1 opens DialingActivity
     * and any other value shows is_in_call_1.
     */
    public void makeCall(String callee, String number, long id, boolean makeCall, boolean showInCallscreen)
    {
        if(PhoneStateListenerService.MobilePhoneState == 1  ){
            ErrorCodeSubject codeSubject = ErrorCodeSubject.getInstance();
            codeSubject.setMessage(getString(R.string.limit_call));
            codeSubject.setMessageType(0);
            codeSubject.notifyObservers();
            return ;
        }
        if (InCallActivity.startTransfer)
        {
           
            // A final copy lets the dialog's click listener use the number.
            final String num = number;
            // An empty transfer target is rejected with error_code_403.
            if (num.equalsIgnoreCase(""))
            {
                ErrorCodeSubject codeSubject = ErrorCodeSubject.getInstance();
                codeSubject.setMessage(getString(R.string.error_code_403));
                codeSubject.setMessageType(0);
                codeSubject.notifyObservers();
            }
            else
            {
                PhoneUtils.PhoneType mPhoneType = PhoneUtils.getPhoneType(num);
                // Only numbers classified as InVail or VoiceMailCall may be transferred; every
                // other type is rejected with error_code_403.
                if (mPhoneType == PhoneUtils.PhoneType.InVail || mPhoneType == PhoneUtils.PhoneType.VoiceMailCall)
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    if(builder != null){
                        // startTransferDialogExist is set while the confirmation is on screen, and
                        // both buttons clear it.
                        InCallActivity.startTransferDialogExist  = true;
                        System.out.println("InCallActivity.startTransferDialogExist "+InCallActivity.startTransferDialogExist);
                    }
                    builder.setTitle(getString(R.string.transfer_confirm) + " " + num + " ?");
                    // The positive button carries the cancel label and only dismisses; the
                    // negative button carries the confirm label and performs the transfer.
                    builder.setPositiveButton(getString(R.string.cancel), new DialogInterface.OnClickListener()
                    {
                        
                        public void onClick(DialogInterface dialog, int which)
                        {
                            dialog.dismiss();
                            InCallActivity.startTransferDialogExist = false;
                            
                        }
                    });
                    builder.setNegativeButton(getString(R.string.confirm), new DialogInterface.OnClickListener()
                    {
                       
                        public void onClick(DialogInterface dialog, int which)
                        {
                            InCallActivity.startTransferDialogExist = false;
                            // transferCall is skipped while mCurrentCallState is 6. The transfer
                            // flag is still cleared, the completion message shown and the
                            // "com.obbefen.m51.transfer" broadcast sent in every case.
                            if (TcServiceCallback.getInstance().mCurrentCallState != 6)
                            {
                                TcCallManager.GetInstance().transferCall(num);
                                TcServiceCallback.tranferNumber = num;
                            }
                            InCallActivity.startTransfer = false;
                            ErrorCodeSubject codeSubject = ErrorCodeSubject.getInstance();
                            codeSubject.setMessage(getString(R.string.transfer_completed));
                            codeSubject.setMessageType(0);
                            codeSubject.notifyObservers();
                            Intent intent = new Intent();
                            intent.setAction("com.obbefen.m51.transfer");
                            sendBroadcast(intent);
                        }
                    });
                  
                    builder.show();
                }
                else
                {
                    ErrorCodeSubject codeSubject = ErrorCodeSubject.getInstance();
                    codeSubject.setMessage(getString(R.string.error_code_403));
                    codeSubject.setMessageType(0);
                    codeSubject.notifyObservers();
                }

            }

        }
        else
        {
            if (TcServiceCallback.getInstance().lineStatus == 1)
            {
                Log.i("rk_tst", "makecall(), callee," + callee);
                // The contact id travels as the AVATAR extra; makeCall and showInCallscreen are
                // passed through to the dialing screen unchanged.
                Intent i1 = new Intent(this, DialingActivity.class);
                i1.putExtra("com.astrotek.com.sap.CALLEE", callee);
                i1.putExtra("com.astrotek.com.sap.CALL_NUMBER", number);
                i1.putExtra("com.astrotek.com.sap.AVATAR", id);
                i1.putExtra("com.astrotek.com.sap.MAKE_CALL", makeCall);
                i1.putExtra("com.astrotek.com.sap.CALL_TYPE_OUTGOING", showInCallscreen);
                startActivity(i1);
            }
            else
            {
                ErrorCodeSubject codeSubject = ErrorCodeSubject.getInstance();
                codeSubject.setMessage(getString(R.string.is_in_call_1));
                codeSubject.setMessageType(0);
                codeSubject.notifyObservers();
            }

        }

    }

    /**
     * Voicemail numbers are dialled only while lineStatus is 1; otherwise the tap is silently
     * ignored.
     */
    private void makeVMCall(String callee, String number, long id)
    {
        if (TcServiceCallback.getInstance().lineStatus == 1)
        {
            makeCall(callee, number, id, true, true);
        }
    }

    /**
     * The call details are packed into a Bundle for showDialog, so onPrepareDialog can hand them
     * to the reused dialog.
     */
    private void makeBoradCall(String _callee, String _number, long _id)
    {
        if (TcServiceCallback.getInstance().lineStatus == 1)
        {
            final Bundle args = new Bundle();
            args.putString("callee", _callee);
            args.putString("number", _number);
            args.putLong("id", _id);
            showDialog(DIALOG_BROADCAST, args);
        }
    }

    /**
     * The start button reads this field rather than its captured args, so each time the dialog is
     * shown it dials the number from the latest showDialog call.
     */
    private Bundle mBroadcastArgs;

    @Override
    protected void onPrepareDialog(int id, Dialog dialog, Bundle args)
    {
        super.onPrepareDialog(id, dialog, args);
        if (id == DIALOG_BROADCAST)
        {
            mBroadcastArgs = args;
        }
    }

     /**
      * The activity builds a managed dialog here only the first time that id is shown. Later
      * showDialog calls reuse the same dialog with the listeners created here; onPrepareDialog
      * supplies the current args on every show.
      */
     protected Dialog onCreateDialog(int id, final Bundle args)
    {
        Dialog dialog;
        switch (id)
        {

            case DIALOG_BROADCAST:

                // Built from the dialog_broadcast layout with the app's Dialog style; it can be
                // cancelled with back.
                dialog = new Dialog(this, R.style.Dialog);
                dialog.setContentView(R.layout.dialog_broadcast);
                dialog.setCancelable(true);
                final Dialog dialog1 = dialog;
                Button btn = (Button) dialog.findViewById(R.id.broadcast_start);
                btn.setOnClickListener(new View.OnClickListener()
                {

                    public void onClick(View paramView)
                    {
                        // The call is placed before the dialog is dismissed, using the details
                        // stored by onPrepareDialog.
                        makeCall(mBroadcastArgs.getString("callee"), mBroadcastArgs.getString("number"), mBroadcastArgs.getLong("id"), true, true);
                        dismissDialog(DIALOG_BROADCAST);;
                    }
                });
                Button cancelBtn = (Button) dialog.findViewById(R.id.broadcast_cancel);
                cancelBtn.setOnClickListener(new View.OnClickListener()
                {

                    public void onClick(View paramView)
                    {
                        dismissDialog(DIALOG_BROADCAST);
                    }
                });
                Button stopBtn = (Button) dialog.findViewById(R.id.broadcast_stop);
                stopBtn.setOnClickListener(new View.OnClickListener()
                {

                    public void onClick(View paramView)
                    {
                        // Ends the current call and restores the start and cancel buttons, hiding
                        // stop, so the reused dialog opens in its initial layout next time.
                        TcCallManager.GetInstance().endCall();
                        dialog1.findViewById(R.id.broadcast_stop).setVisibility(View.GONE);
                        dialog1.findViewById(R.id.broadcast_start).setVisibility(View.VISIBLE);
                        dialog1.findViewById(R.id.broadcast_cancel).setVisibility(View.VISIBLE);
                        dismissDialog(DIALOG_BROADCAST);
                    }
                });
                break;

           
            default:
                // Any other id falls back to the Activity default, which creates no dialog.
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }
   
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Undoes the two registrations made in onCreate and dismisses any camera chooser still
        // open.
        TcServiceCallback.dellIpcameraNotifyIGListener(this);
        TcServiceCallback.dellVmNotifyIGListener(this);
        if(mIpcameraDialog != null)
            mIpcameraDialog.dismissDialog();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // These four registrations are undone in onPause, so the callbacks arrive only while the
        // activity is in the foreground.
        TcServiceCallback.addTypeListener(this);
        TcServiceCallback.addPhoneNumberListener(this);
        TcServiceCallback.addLineStatus(this);
        TcServiceCallback.addLineStatus_alarm(this);
        
        // appType 1 shows line buttons two to four and appType 0 hides them; other values leave
        // them as they are.
        if (TcServiceCallback.appType == 1)
        {
            setLineShow(1);
            Log.i("rk", "contacts activity,3054");
        }
        if (TcServiceCallback.appType == 0)
        {
            setLineShow(0);
            Log.i("rk", "contacts activity,3051");
        }

        // With lineStatus 1, a live-status inquiry is sent first if no contacts are cached, and
        // then the SIP list is refreshed from tmpContacts.
        if (TcServiceCallback.getInstance().lineStatus == 1)
        {
            if (TcServiceCallback.tmpContacts.size() == 0)
            {
                Log.i("rk", "contact acitivity no contacts, aquireLivestatus.");
                TcCallManager.GetInstance().InquireLiveStatus();
            }
            Log.i("rk", "ContactsActivity, update contacts, lineStatus 1");
            Message msg = handler.obtainMessage();
            msg.what = MSG_UPDATE_CONTACTS;
            handler.sendMessage(msg);

        }
        // line closed or not registered: mark the SIP contacts offline
        if (TcServiceCallback.getInstance().lineStatus == 0
                || TcServiceCallback.getInstance().mRegState == 0)
        {
            Log.i("rk", "ContactsActivity, dimiss contacts 1");
            // Both blocks can run on one resume. For example, with lineStatus 1 and mRegState 0,
            // the update message is queued before the dismiss message, so the refreshed list ends
            // up marked offline.
            if (SipContacts.sipContactArray.size() == 0)
            {

            }
            else
            {
                Log.i("rk", "ContactsActivity, dimiss contacts 2");
                Message msg = handler.obtainMessage();
                msg.what = MSG_DISMISS_CONTACTS;
                handler.sendMessage(msg);
            }
            // With no cached contacts, the update message empties the SIP list.
            if (TcServiceCallback.tmpContacts.size() == 0)
            {
                Message msg = handler.obtainMessage();
                msg.what = MSG_UPDATE_CONTACTS;
                handler.sendMessage(msg);
            }

        }

    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // The camera chooser is dismissed on pause only while mCurrentCallState is not 0.
        if(TcServiceCallback.getInstance().mCurrentCallState != 0 && mIpcameraDialog != null){
            mIpcameraDialog.dismissDialog();
        }
        TcServiceCallback.delTypeListener(this);
        TcServiceCallback.delPhoneNumberListener(this);
        TcServiceCallback.delLineStatus(this);
        TcServiceCallback.delLineStatus_alarm(this);

    }

    @Override
    protected void onStart()
    {
        super.onStart();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }

   
    /**
     * May be called off the UI thread, so it only posts the refresh, and only while mRegState is
     * not 0.
     */
    public void onPhoneNumberChange()
    {
        
        Log.e(TAG, "sip contact changed, notiry adapter");
        Message msg = handler.obtainMessage();
        msg.what = MSG_UPDATE_CONTACTS;
        if(TcServiceCallback.getInstance().mRegState != 0){
            handler.sendMessage(msg);
            Log.i("login", "ContactsActivity onPhoneNumberChange() ");
        }
        
    }

    /**
     * 0 hides line buttons two to four and 1 shows them; ledOne is never touched, and any other
     * value does nothing.
     */
    public void setLineShow(int type)
    {
        if (type == 0)
        {
            ledTwo.setVisibility(View.GONE);
            ledThree.setVisibility(View.GONE);
            ledFour.setVisibility(View.GONE);
        }
        if (type == 1)
        {
            Log.i("rk", "ContactsActivity,visible(1)!");
            ledTwo.setVisibility(View.VISIBLE);
            ledThree.setVisibility(View.VISIBLE);
            ledFour.setVisibility(View.VISIBLE);
        }
    }

   
    /**
     * Posts a message instead of calling setLineShow directly, so the view change runs on the main
     * thread; LineType values other than 0 and 1 are ignored.
     */
    public void onTypeChanged(int LineType)
    {
        
        if (LineType == 1)
        {
            Message msg = handler.obtainMessage();
            msg.what = MSG_UPDATE_LED_4;
            handler.sendMessage(msg);
            Log.i("rk", "ContactsActivity,setLineShow(1)!");
        }
        else if (LineType == 0)
        {
            Message msg = handler.obtainMessage();
            msg.what = MSG_UPDATE_LED_1;
            handler.sendMessage(msg);
            Log.i("rk", "ContactsActivity,setLineShow(0)!");
        }
    }

   
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        // Back releases the search box focus and then lets the default key handling run.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            contactFilter.clearFocus();
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * These fields stay null until getLineStateHandler runs; it is the only method in this class
     * that assigns them.
     */
    private Button ledOne;
    private Button ledTwo;
    private Button ledThree;
    private Button ledFour;
    LineStateHandler lineHandler;

   
    /**
     * Each call looks the four line buttons up again and builds a new LineStateHandler on the main
     * looper. The handler gets the buttons under the keys "pstn1" to "pstn4" and only a
     * WeakReference to this activity, so it does not keep the activity alive.
     */
    public LineStateHandler getLineStateHandler()
    {
        ledOne = (Button) findViewById(R.id.line1);
        ledTwo = (Button) findViewById(R.id.line2);
        ledThree = (Button) findViewById(R.id.line3);
        ledFour = (Button) findViewById(R.id.line4);

        lineHandler = new LineStateHandler(new WeakReference<Activity>(this), this.getMainLooper());
        lineHandler.addLine(ledOne, "pstn1");
        lineHandler.addLine(ledTwo, "pstn2");
        lineHandler.addLine(ledThree, "pstn3");
        lineHandler.addLine(ledFour, "pstn4");
        return lineHandler;
    }

   
    /**
     * The status argument is not used; the SIP list is refreshed only when lineStatus_alarm is 1.
     */
    public void onLineStatus(int status)
    {
        if (TcServiceCallback.getInstance().lineStatus_alarm == 1)
        {
            Message msg = handler.obtainMessage();
            msg.what = MSG_UPDATE_CONTACTS;
            handler.sendMessage(msg);
        }
    }

   
    /**
     * Both arguments are ignored: any login state change marks a non-empty SIP list offline.
     */
    public void onLoginState(int state,int Register_r)
    {

        if (SipContacts.sipContactArray.size() == 0)
        {

        }
        else
        {
            Log.d("login", "onLoginState =" + state);
            Message msg = handler.obtainMessage();
            msg.what = MSG_DISMISS_CONTACTS;
            handler.sendMessage(msg);
        }
    }

    /**
     * Set only when showIpCameraDialog opens a chooser, so it stays null until then.
     */
    private ChooseDialog mIpcameraDialog;


    
    /**
     * Does nothing until a chooser exists. The update is moved onto the UI thread, reloads the
     * chooser's names and URLs, and dismisses it once no cameras remain.
     */
    public void onChange()
    {
        if(mIpcameraDialog != null){
            runOnUiThread(new Runnable()
            {
                
                public void run()
                {
                    if (adapter != null)
                    {
                        System.out.println("onchange!");
                        mIpcameraDialog.setItem(TcServiceCallback.mDisplayName, TcServiceCallback.mURLInfo);
                        mIpcameraDialog.setAdapter();
                        if(TcServiceCallback.mDisplayName.size() == 0){
                            mIpcameraDialog.dismissDialog();
                        }
                    }
                }
            });
        }
    }


    
    public void onLineStatus_alarm(int status)
    {
        // Only status 0 with a non-empty SIP list marks the contacts offline; every other status
        // is ignored.
        if(status == 0){
            if (SipContacts.sipContactArray.size() == 0)
            {

            }
            else
            {
                Message msg = handler.obtainMessage();
                msg.what = MSG_DISMISS_CONTACTS;
                handler.sendMessage(msg);
            }
        }
        
    }


   
    /**
     * Unlike onPhoneNumberChange, this refresh is posted whatever the registration state.
     */
    public void onVmNumberChange()
    {
        Message msg = handler.obtainMessage();
        msg.what = MSG_UPDATE_CONTACTS;
        handler.sendMessage(msg);
       
        
    }


}
