/*
 * Edits the connection settings for one DVR (address, port, user, password, title) and keeps them
 * in step with the shared values in StreamData and with a history list saved as XML. onCreate
 * fills the fields from StreamData. The back button and the back key are refused until address,
 * port and title are non-empty. onPause then updates the history and StreamData, unless the pause
 * comes from opening the history screen, and onActivityResult loads a record picked there.
 */
package com.QuateMex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.QuateMex.History.Record;
import com.QuateMex.History.WriteXML;
import com.QuateMex.MESourceLayer.StreamData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;

public class AndroidV2Settings extends Activity
{
	/**
	 * Set just before the history screen starts so the onPause that follows skips saving; onPause
	 * clears it again.
	 */
	private boolean IstoHistory = false;
	/**
	 * Static copies of the values: onCreate loads them from StreamData, and onPause refills them
	 * from the fields, with address and port trimmed, for the change checks.
	 */
	public static String mAddress;
	public static String mPort;
	public static String mUserID;
	public static String mPassword;
	public static String mShowName;
	private EditText mAddressET;
	private EditText mPortET;
	private EditText mUserIDET;
	private EditText mPasswordET;
	private EditText mShowNameET;
	private ImageButton mBack;
	private ImageButton mHistory;
	/**
	 * Request code for the history screen, checked again in onActivityResult.
	 */
	public static final int RESULT_HISTORY = 1;
	/**
	 * Each toast is made once and reused; a repeated warning cancels the shown toast and shows it
	 * again.
	 */
	private Toast mToast_IP = null;
	private Toast mToast_PORT = null;
	private Toast mToast_DVRNAME = null;
	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);
		IstoHistory = false;
		this.mAddressET = (EditText) findViewById(R.id.address);
        this.mPortET = (EditText) findViewById(R.id.port);
        this.mUserIDET = (EditText) findViewById(R.id.userid);
        this.mPasswordET = (EditText) findViewById(R.id.password);
        this.mShowNameET = (EditText) findViewById(R.id.descriptions);
		
		
		// Starts from the values in StreamData, so an untouched screen compares equal to them in
		// onPause.
		mAddress = StreamData.ADDRESS ;
	    mPort = StreamData.PORT ;
	    mUserID = StreamData.USERID ;
	    mPassword= StreamData.PASSWORD ;
	    mShowName = StreamData.SHOWNAME;
	    
	    mAddressET.setText(mAddress);
	    mPortET.setText(mPort);
	    mUserIDET.setText(mUserID);
	    mPasswordET.setText(mPassword);
	    mShowNameET.setText(mShowName);
		
	    mBack = (ImageButton)findViewById(R.id.back);	
		mHistory = (ImageButton)findViewById(R.id.history);
		mBack.setOnClickListener(new View.OnClickListener()
    	{
    		public void onClick(View arg0)
            {
    			HideSoftInput();
            		// Checks run in the order address, port, title; only the first empty field is
            		// reported and focused. Length is tested without trimming, so a field holding
            		// only spaces passes.
            		if(mAddressET.getText().toString().length() == 0)
            		{
            			if(mToast_IP !=null)
        				{
            				mToast_IP.cancel();
        				}
            			else
        				{
            				mToast_IP = Toast.makeText(AndroidV2Settings.this, "The DVR address must not be empty!", Toast.LENGTH_SHORT);
        				}
            			mToast_IP.show();
            			mAddressET.requestFocus();
            		}
            		else
            		{         			
        				if(mPortET.getText().toString().length() == 0)
        				{
        					if(mToast_PORT !=null)
            				{
            					mToast_PORT.cancel();
            				}
        					else
            				{
        						mToast_PORT = Toast.makeText(AndroidV2Settings.this, "The DVR port must not be empty!", Toast.LENGTH_SHORT);
            				}
            				mToast_PORT.show();
            				mPortET.requestFocus();
        				}
            			else
            			{
                			if(mShowNameET.getText().toString().length()== 0)
                			{
                				if(mToast_DVRNAME !=null)
                				{
                					mToast_DVRNAME.cancel();
                				}
                				else
                				{
                					mToast_DVRNAME = Toast.makeText(AndroidV2Settings.this, "The DVR title must not be empty!", Toast.LENGTH_SHORT);
                				}
                				mToast_DVRNAME.show();
                				mShowNameET.requestFocus();
                			}
                			else
                			{
                				// finish leads to onPause, which stores the values.
                				finish();
                			}
            			}
            		}		
            }
    	});

		mHistory.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try
				{	
					// Keeps the onPause caused by opening history from touching the history list
					// or StreamData.
					IstoHistory = true;
					Intent his = new Intent(AndroidV2Settings.this,AndroidV2history.class);
					startActivityForResult(his,RESULT_HISTORY);
				}
				catch (Exception e) 
				{
					e.printStackTrace();
				}
			}
		});
		    
	}
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only a picked entry reloads the fields; a plain back press from history keeps what was
		// typed. History moves a picked record to index 0 before it finishes, so index 0 is the
		// chosen entry.
		if (RESULT_HISTORY == requestCode && AndroidV2history.backfromhistory && StreamData.myHistoryRecList.size() > 0)
		{
			AndroidV2history.backfromhistory = false;
			mAddressET.setText(StreamData.myHistoryRecList.get(0).getAd());
			mPortET.setText(StreamData.myHistoryRecList.get(0).getPt());
			mUserIDET.setText(StreamData.myHistoryRecList.get(0).getUn());
			mPasswordET.setText(StreamData.myHistoryRecList.get(0).getPw());
			mShowNameET.setText(StreamData.myHistoryRecList.get(0).getSn());
			// StreamData now matches the fields, so the next onPause finds nothing changed and
			// leaves the order as picked.
			StreamData.ADDRESS = mAddressET.getText().toString();
			StreamData.PORT = mPortET.getText().toString();
			StreamData.USERID = mUserIDET.getText().toString();
			StreamData.PASSWORD = mPasswordET.getText().toString();
			StreamData.SHOWNAME = mShowNameET.getText().toString();
			StreamData.STR_URL = new StringBuilder().append(StreamData.ADDRESS).append(":").append(StreamData.PORT).toString();
		}
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		// A pause caused by opening history only consumes the flag.
		if(IstoHistory)
		{
			IstoHistory = false;
		}
		else
		{
			// Address and port are trimmed for the comparison, the record and StreamData below.
			mAddress=mAddressET.getText().toString().trim();
			mPort=mPortET.getText().toString().trim();
			mUserID=mUserIDET.getText().toString();
			mPassword=mPasswordET.getText().toString();
			mShowName=mShowNameET.getText().toString();
			
			// Nothing is stored when address, port and title are all empty; any one of them being
			// non-empty is enough.
			if((mAddress.length()!= 0 || mPort.length()!= 0 || mShowName.trim().length()!=0))
			{
				// With no history yet, the values become the first record whether or not they
				// differ from StreamData.
				if(StreamData.myHistoryRecList.size() == 0)
				{
					try
					{
						Record record = new Record(0,mAddress,mPort,mShowName,mUserID,mPassword);
						StreamData.myHistoryRecList.add(0,record);
						saveRecord();
					}catch (Exception e)
					{
						e.printStackTrace();
					}
				}
				else if(!IsNotChanged())
				{
					// A changed address or port makes a new front entry. A change only to user,
					// password or title overwrites index 0, where both this method and a pick in
					// history place the current entry.
					if(IsNewone())
					{
						try
						{
							Record record = new Record(0,mAddress,mPort,mShowName,mUserID,mPassword);
						
							// An older record equal in all five values is removed first so it
							// appears once, e.g. saving B again over [A, B, C] gives [B, A, C].
							for(int i=0;i<StreamData.myHistoryRecList.size();i++)
							{
								Record tmprecord = StreamData.myHistoryRecList.get(i);
								if(tmprecord.Address.equals(record.Address)&&tmprecord.Port.equals(record.Port) && tmprecord.Password.equals(record.Password) && tmprecord.UserName.equals(record.UserName) && tmprecord.ShowName.equals(record.ShowName))
								{
									StreamData.myHistoryRecList.remove(i);
									break;
								}
							}
							StreamData.myHistoryRecList.add(0,record);
							saveRecord();
						}catch (Exception e)
						{
							e.printStackTrace();
						}
						// Set only on this path, when address or port changed.
						AndroidV2.ParamChange = true;
					}
					else
					{
						ModifyRecord();
						saveRecord();
					}			
				}
				
				// StreamData is updated whenever the values pass the check above, even if the
				// history was left as it was.
				StreamData.ADDRESS = mAddress;
				StreamData.PORT = mPort;
				StreamData.USERID = mUserIDET.getText().toString();
				StreamData.PASSWORD = mPasswordET.getText().toString();
				StreamData.SHOWNAME = mShowNameET.getText().toString();
				StreamData.STR_URL = new StringBuilder().append(StreamData.ADDRESS).append(":").append(StreamData.PORT).toString();			
			}
		}
	}
	   
	/**
	 * True only when all five values equal StreamData exactly; address and port are compared
	 * trimmed, the rest as typed.
	 */
	private boolean IsNotChanged()
	{
		boolean result ;
		if(StreamData.ADDRESS.equals(mAddress) && StreamData.USERID.equals(mUserID) && StreamData.PORT.equals(mPort) && StreamData.PASSWORD.equals(mPassword) && StreamData.SHOWNAME.equals(mShowName))
		{
			result = true;
		}
		else
		{
			result = false;
		}
		return result;
	}
	/**
	 * Called only after IsNotChanged is false; it splits a change into a new connection (address
	 * or port differs) or an edit of the current one.
	 */
	private boolean IsNewone()
	{
		boolean result ;
		if(StreamData.ADDRESS.equals(mAddress) && StreamData.PORT.equals(mPort))
		{
			result = false;
		}
		else
		{
			result = true;
		}
		return result;
	}
	/**
	 * Replaces the front record in place, keeping the list length; the first constructor argument
	 * is the list size here, where the other paths pass 0.
	 */
	private void ModifyRecord()
	{
		Record record = new Record(StreamData.myHistoryRecList.size(),mAddress,mPort,mShowName,mUserID,mPassword);
		StreamData.myHistoryRecList.set(0,record);
	}
	/**
	 * Rewrites the whole history to StreamData.RecordXmlname: the file is created if missing,
	 * FileOutputStream truncates it, and WriteXML.Writeback writes the list in order. Failures are
	 * only printed.
	 */
	private void saveRecord()
	{
		
		File mfile;
		FileOutputStream mFile;
		try
		{
			mfile = new File(StreamData.RecordXmlname);
			if(!mfile.exists())
			{
				mfile.createNewFile();
			}
			mFile = new FileOutputStream(mfile);
			OutputStreamWriter writer = new OutputStreamWriter(mFile);
			WriteXML.Writeback(StreamData.myHistoryRecList,writer);
			writer.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	/**
	 * Hides the keyboard for the focused view; it does nothing when no view has focus.
	 */
	private void HideSoftInput()
	{
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		View view = getCurrentFocus();
		if (view != null)
		{
			imm.showSoftInput(view, 0);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * Applies the back button's checks to the hardware back key. Returning true for an empty
	 * address, port or title consumes the key and keeps the screen open. Otherwise, and for other
	 * keys, the default handling runs.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean blreturn;
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			if(mAddressET.getText().toString().length() == 0)
            {
				if(mToast_IP !=null)
				{
					mToast_IP.cancel();
				}
				else
				{
					mToast_IP = Toast.makeText(this, "The DVR address must not be empty!", Toast.LENGTH_SHORT);
				}
				mToast_IP.show();
				mAddressET.requestFocus();
				blreturn = true;
            }
			else if(mPortET.getText().toString().length() == 0)
			{
				if(mToast_PORT !=null)
				{
					mToast_PORT.cancel();
				}
				else
				{
					mToast_PORT = Toast.makeText(this, "The DVR port must not be empty!", Toast.LENGTH_SHORT);
				}
				mToast_PORT.show();
				mPortET.requestFocus();
				blreturn = true;
			}
			else if(mShowNameET.getText().toString().length() == 0)
			{
				if(mToast_DVRNAME !=null)
				{
					mToast_DVRNAME.cancel();
				}
				else
				{
					mToast_DVRNAME = Toast.makeText(this, "The DVR title must not be empty!", Toast.LENGTH_SHORT);
				}
				mToast_DVRNAME.show();
				mShowNameET.requestFocus();
				blreturn = true;
			}
			else
			{
				blreturn = super.onKeyDown(keyCode, event);
			}
		}
		else if(keyCode == KeyEvent.KEYCODE_BACK)
        {
			blreturn = true;
        }
		else
		{
			blreturn = super.onKeyDown(keyCode, event);
		}
		return blreturn;
	}
}
