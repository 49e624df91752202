/*
 * Lists the saved DVR connections from StreamData.myHistoryRecList and lets the user pick or
 * delete one. A pick moves that record to the front, saves the list and sets backfromhistory,
 * which the settings screen checks in onActivityResult before loading index 0. The rows come from
 * mylist, built in the same order as the records, so a row position is also a record index.
 */
package com.QuateMex;

import android.app.Activity;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.QuateMex.History.Record;
import com.QuateMex.History.WriteXML;
import com.QuateMex.MESourceLayer.StreamData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;

public class AndroidV2history extends Activity
{
	public static ListView list;
	public static int clickedItem = 0;
	public static ArrayList<HashMap<String, String>> mylist;
	/**
	 * Set on a pick; the settings screen clears it once it has loaded the record.
	 */
	public static boolean backfromhistory = false;
	private ImageButton mBack;
	private ImageButton mClear;
	private Button mbtbakhome;
	public static SimpleAdapter mSchedule;
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.history);
		mBack = (ImageButton)findViewById(R.id.back1);
		mClear = (ImageButton)findViewById(R.id.clear);
        list = (ListView)findViewById(R.id.historylist);
         
        mylist = new ArrayList<HashMap<String, String>>();
        for (int i = 0; i < StreamData.myHistoryRecList.size(); i++)
        {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("ItemIP", StreamData.myHistoryRecList.get(i).getAd());
            // Port and title get a leading space; a null title leaves the key out, so that row
            // shows no title text.
            map.put("ItemPort", " " + StreamData.myHistoryRecList.get(i).getPt());
            String Sn = StreamData.myHistoryRecList.get(i).getSn();
            if(Sn != null)
            {
            	map.put("ItemTitle", " " + Sn);
            }
            mylist.add(map);
        }
        
        mBack.setOnClickListener(new View.OnClickListener()
    	{
    		public void onClick(View arg0)
            {
    			finish();
            }
    	});
        mSchedule = new SimpleAdapter(this, mylist, R.layout.mylistitem,
                new String[] {"ItemTitle", "ItemIP", "ItemPort"},
                new int[] {R.id.ItemTitle, R.id.ItemIP, R.id.ItemPort});
        list.setAdapter(mSchedule);
        
        list.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3)
			{	
				// Moves the chosen record to the front, e.g. picking position 2 of [A, B, C] gives
				// [C, A, B]. It is saved before finishing so the settings screen finds it at index
				// 0.
				clickedItem = arg2;
				backfromhistory = true;
				Record oldrecord = StreamData.myHistoryRecList.get(clickedItem);
				StreamData.myHistoryRecList.remove(clickedItem);
				StreamData.myHistoryRecList.add(0,oldrecord);
				saveRecord();
				finish();
				
			}
		});
        
       
        list.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener()
		{
			public void onCreateContextMenu(ContextMenu menu, View arg1,ContextMenu.ContextMenuInfo arg2)
			{
				menu.setHeaderTitle("options");
				// Item id 0 deletes the long-pressed row; id 1 (cancel) is handled by doing
				// nothing.
				menu.add(0, 0, 0, "delete");
				menu.add(0, 1, 0, "cancel");
			}
		});
	}
	
	/**
	 * SimpleAdapter uses the row position as the row id, so info.id indexes both the record list
	 * and mylist. Removing from both and notifying the adapter keeps rows and records aligned
	 * before the file is rewritten. Every item reports as handled.
	 */
	public boolean onContextItemSelected(MenuItem item)
	{
		if(item.getItemId() == 0)
		{
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
			
			StreamData.myHistoryRecList.remove((int)info.id);
			mylist.remove((int)info.id);
			mSchedule.notifyDataSetChanged();
			saveRecord();
		}

		return true;
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	
	/**
	 * Same write as the settings screen: the whole list is rewritten to StreamData.RecordXmlname,
	 * and failures are only printed.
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
    
    
}
