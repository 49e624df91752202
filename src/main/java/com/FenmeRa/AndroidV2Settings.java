/*
 * Edits the DVR connection values (address, port, user, password, title) held in StreamData's
 * static fields, and keeps the history list and its XML file in step. onCreate copies StreamData
 * into the fields, and the back button and back key keep the screen open while address, port or
 * title is empty. onPause writes the typed values into the history list, the file and StreamData,
 * unless the pause came from opening the history screen, which IstoHistory marks. A pick made
 * there returns through onActivityResult and replaces both the fields and StreamData.
 */
package com.FenmeRa;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.FenmeRa.History.Record;
import com.FenmeRa.History.WriteXML;
import com.FenmeRa.MESourceLayer.StreamData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;

public class AndroidV2Settings extends Activity 
{
	private EditText mAddressET;
	private EditText mPortET;
	private EditText mUserIDET;
	private EditText mPasswordET;
	private EditText mShowNameET;
	private ImageButton mBack; 
	private ImageButton mHistory;
	
	/**
	 * Static copies of the screen values, loaded from StreamData in onCreate and from the fields
	 * in onPause; IsNotChanged and IsNewone compare them against StreamData.
	 */
	public static String mAddress;
	public static String mPort;
	public static String mUserID;
	public static String mPassword;
	public static String mShowName;	
	public static final int RESULT_HISTORY = 1;

	/**
	 * Set just before the history screen is launched so the onPause that follows skips saving;
	 * onPause clears it again.
	 */
	private boolean IstoHistory=false;
	/**
	 * Each toast is created on first need and kept; later failures cancel it and show it again
	 * rather than making another.
	 */
	private Toast mToast_IP = null;
	private Toast mToast_PORT = null;
	private Toast mToast_DVRNAME = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{		
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.settings);
		IstoHistory=false;
		mAddressET = (EditText) findViewById(R.id.address);
		mPortET = (EditText) findViewById(R.id.port);
		mUserIDET = (EditText) findViewById(R.id.userid);
		mPasswordET = (EditText) findViewById(R.id.password);
		mShowNameET = (EditText) findViewById(R.id.descriptions);
		
		mAddress = StreamData.ADDRESS;    
		mPort = StreamData.PORT;
		mUserID = StreamData.USERID;
		mPassword = StreamData.PASSWORD;
		mShowName = StreamData.SHOWNAME;			
			  	
		mAddressET.setText(mAddress);
		mPortET.setText(mPort);
		mUserIDET.setText(mUserID);
		mPasswordET.setText(mPassword);
		mShowNameET.setText(mShowName);
		
		
	    mBack=(ImageButton) findViewById(R.id.back);  
	    mHistory=(ImageButton) findViewById(R.id.history);
	    
	    mBack.setOnClickListener(new View.OnClickListener()
	    {   
	        @Override
	        public void onClick(View arg0)
	        {
	        	
	        	
				// Hide apk's soft keyboard
				HideSoftInput();
				
				// Checks run in the order address, port, title, and only the first empty one is
				// reported and focused. They test raw length, so a field of only spaces passes
				// here even though onPause trims address and port.
				if (mAddressET.getText().toString().length() == 0) 
				{
					if (mToast_IP!=null)
						mToast_IP.cancel();
					else
						mToast_IP=Toast.makeText(AndroidV2Settings.this, "The DVR address must not be empty!", Toast.LENGTH_SHORT);
					mToast_IP.show();
					mAddressET.requestFocus();
					return;
				}
				else if (mPortET.getText().toString().length() == 0) 
				{
					if (mToast_PORT!=null)
						mToast_PORT.cancel();
					else
						mToast_PORT=Toast.makeText(AndroidV2Settings.this, "The DVR port must not be empty!", Toast.LENGTH_SHORT);
					mToast_PORT.show();
					mPortET.requestFocus();
					return;
				}
				else if (mShowNameET.getText().toString().length() == 0) 
				{
					if (mToast_DVRNAME!=null)
						mToast_DVRNAME.cancel();
					else
						mToast_DVRNAME=Toast.makeText(AndroidV2Settings.this, "The DVR title must not be empty!", Toast.LENGTH_SHORT);
					mToast_DVRNAME.show();
					mShowNameET.requestFocus();
					return;
				}
				
	        	// Finishing leads to onPause, which does the saving.
	        	AndroidV2Settings.this.finish();
	        						
			}   
	    });
	    


	    mHistory.setOnClickListener(new View.OnClickListener()
	    {   
	        @Override
	        public void onClick(View v)
	        {	        	

	        	try 
	        	{  
	        		// Must be set before startActivityForResult, because this activity's onPause
	        		// runs as the history screen opens.
	        		IstoHistory=true;
	        		
	        		Intent his=new Intent(AndroidV2Settings.this,AndroidV2history.class);
	        		startActivityForResult(his,RESULT_HISTORY);
			     } 
	        	catch (Exception e) 
				 {			
				  		e.printStackTrace();
				 }         
	        
	        }   
	    });       	  	  
			    
	}   
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{    		    	
		// Only when an entry was tapped does record 0 fill the fields and StreamData; the history
		// screen moves it to index 0. Otherwise the fields keep what was typed.
		if (RESULT_HISTORY == requestCode && AndroidV2history.backfromhistory && StreamData.myHistoryRecList.size()>0) 
		{
			// Cleared so a later return from history without a pick is not taken as one.
			AndroidV2history.backfromhistory = false;
			
			mAddressET.setText(StreamData.myHistoryRecList.get(0).getAd());			
			mPortET.setText(StreamData.myHistoryRecList.get(0).getPt());
			mUserIDET.setText(StreamData.myHistoryRecList.get(0).getUn());
			mPasswordET.setText(StreamData.myHistoryRecList.get(0).getPw());
			mShowNameET.setText(StreamData.myHistoryRecList.get(0).getSn());
			
			StreamData.ADDRESS = mAddressET.getText().toString();
		    StreamData.PORT = mPortET.getText().toString();
		    StreamData.USERID = mUserIDET.getText().toString();
		    StreamData.PASSWORD = mPasswordET.getText().toString();
		    StreamData.SHOWNAME=mShowNameET.getText().toString();
		    // Rebuilt as address:port, e.g. host.example and 8000 give host.example:8000.
		    StreamData.STR_URL = StreamData.ADDRESS + ":" + StreamData.PORT;
		    
		    
        }
	}	
	@Override
	protected void onPause()
	{
		super.onPause();
		// A pause caused by opening history saves nothing and only resets the flag for the next
		// pause.
		if(IstoHistory)
		{
			IstoHistory=false;
		}
		else
		{
					
			// Address and port are trimmed; user, password and title are kept exactly as typed.
			mAddress = mAddressET.getText().toString().trim();
			mPort = mPortET.getText().toString().trim();
			mUserID = mUserIDET.getText().toString();
			mPassword = mPasswordET.getText().toString();
			mShowName = mShowNameET.getText().toString();
			
			// When address, port and title are all blank, neither the history nor StreamData is
			// touched.
			if(mAddress.length() == 0 && mPort.length() == 0 && mShowName.trim().length() == 0)
			{
				
			}
			else
			{
						
				// An empty history just receives this entry at index 0 and is written out. With a
				// non-empty history and nothing changed from StreamData, the list is left alone.
				if (StreamData.myHistoryRecList.size() == 0 ) 
				{
					try 
					{
						
						
						Record record = new Record(0, mAddress, mPort, mShowName, mUserID, mPassword);	   
				   							   			
						StreamData.myHistoryRecList.add(0, record);
							   			
						saveRecord();
						
					} 
					catch (Exception e) 
					{			
						e.printStackTrace();
					}
			    }
			    else if(! IsNotChanged())
			    {		       	
			    	// A different address or port counts as a new connection: the first record
			    	// whose five values all match is removed and the new one is put first. If only
			    	// user, password or title changed, record 0 is overwritten in place instead.
			    	if(IsNewone())
					{
						try 
						{					   			
						    Record record = new Record(0, mAddress, mPort, mShowName, mUserID, mPassword);   
				   			Record tmprecord;
				   				
							for (int i = 0; i < StreamData.myHistoryRecList.size(); i++) 
							{
								tmprecord = StreamData.myHistoryRecList.get(i);
								if ((tmprecord.Address.equals(record.Address))
										&& (tmprecord.Port.equals(record.Port))
										&& (tmprecord.Password.equals(record.Password))
										&& (tmprecord.UserName.equals(record.UserName))
										&& (tmprecord.ShowName.equals(record.ShowName))) 
								{
									StreamData.myHistoryRecList.remove(i);
									break;
								}
							}
							   			
							StreamData.myHistoryRecList.add(0, record);
							   			
							saveRecord();
							
						} 
						catch (Exception e) 
						{			
							e.printStackTrace();
				   		}
						// Set only on the new-connection path, not when just user, password or
						// title changed.
						AndroidV2.ParamChange=true;
						
					}
					else
					{
						// Overwrites record 0, which new entries and history picks both make the
						// current connection.
						ModifyRecord();
						saveRecord();
					}
		    	 }
			
				// StreamData takes the trimmed address and port, as the history records do.
				StreamData.ADDRESS = mAddress;
			    StreamData.PORT = mPort;
			    StreamData.USERID = mUserIDET.getText().toString();
			    StreamData.PASSWORD = mPasswordET.getText().toString();
			    StreamData.SHOWNAME=mShowNameET.getText().toString();
			    StreamData.STR_URL = StreamData.ADDRESS + ":" + StreamData.PORT;
		    }

		}
	}
	
	/**
	 * True only when all five values equal StreamData's; StreamData's fields must be non-null,
	 * since equals is called on them.
	 */
	private boolean IsNotChanged()
	{
		return (StreamData.ADDRESS.equals( mAddress ))&&
		(StreamData.USERID.equals( mUserID ))&&
		(StreamData.PORT.equals( mPort ))&&
		(StreamData.PASSWORD.equals( mPassword ))&&
		(StreamData.SHOWNAME.equals(mShowName ));		
	}
	
	/**
	 * True when address or port differs from StreamData. User, password and title are ignored, so
	 * a changed password alone is not new.
	 */
	private boolean IsNewone()
	{
		return !((StreamData.ADDRESS.equals( mAddress ))&&
				(StreamData.PORT.equals( mPort )));		
			
	}

	/**
	 * Replaces index 0 with the current values; the list must not be empty, which onPause ensures
	 * by checking its size first.
	 */
	private void ModifyRecord()
	{
	    Record record = new Record(StreamData.myHistoryRecList.size(),mAddress, mPort, mShowName, mUserID, mPassword);	   
 			
		StreamData.myHistoryRecList.set(0, record);
		
	}
	
	/**
	 * Rewrites the whole history file from myHistoryRecList, and FileOutputStream truncates any
	 * old content. Errors are only printed, so the in-memory list can end up differing from the
	 * file.
	 */
	private void saveRecord()
	{
		try 
   		{
		   // Create output stream
		   File mfile = new File(StreamData.RecordXmlname);		   
		   //if the xml file does not exist, create the new one
		  
		   if(!mfile.exists())
			   mfile.createNewFile();
		   
		   FileOutputStream mFile = new  FileOutputStream(mfile);
		   OutputStreamWriter writer= new OutputStreamWriter(mFile);
		   // Write xml
		   WriteXML.Writeback(StreamData.myHistoryRecList, writer);
		   // Close the stream
		   writer.close();

		} 
   		catch (Exception e) 
   		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Acts only when a view has focus: it requests the keyboard for that view, then hides it from
	 * the view's window.
	 */
	private void HideSoftInput()
	{
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);  
        View view = getCurrentFocus(); 
        if (view != null)
        {  
            imm.showSoftInput(view, 0);  
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);  
        }			
	}
	
	/**
	 * The back key gets the same ordered empty-field checks as the back button. Returning true
	 * consumes the key so the screen stays open, and any other key goes to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		if (keyCode == KeyEvent.KEYCODE_BACK) 
		{	
			if (mAddressET.getText().toString().length() == 0) 
			{
				if (mToast_IP!=null)
					mToast_IP.cancel();
				else
					mToast_IP=Toast.makeText(AndroidV2Settings.this, "The DVR address must not be empty!", Toast.LENGTH_SHORT);
				mToast_IP.show();
				mAddressET.requestFocus();
				return true;
			}
			else if (mPortET.getText().toString().length() == 0) 
			{
				if (mToast_PORT!=null)
					mToast_PORT.cancel();
				else
					mToast_PORT=Toast.makeText(AndroidV2Settings.this, "The DVR port must not be empty!", Toast.LENGTH_SHORT);
				mToast_PORT.show();
				mPortET.requestFocus();
				return true;
			}
			else if (mShowNameET.getText().toString().length() == 0) 
			{
				if (mToast_DVRNAME!=null)
					mToast_DVRNAME.cancel();
				else
					mToast_DVRNAME=Toast.makeText(AndroidV2Settings.this, "The DVR title must not be empty!", Toast.LENGTH_SHORT);
				mToast_DVRNAME.show();
				mShowNameET.requestFocus();
				return true;
			}
			else
				return super.onKeyDown(keyCode, event);
    	} 
		else 
		{
			if (keyCode == KeyEvent.KEYCODE_BACK) 
    		{
    			return true;
    		}
    		else
    			return super.onKeyDown(keyCode, event);
    	}
    }
}
