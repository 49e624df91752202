/*
 * Lists the saved connection history from StreamData.myHistoryRecList and lets the user pick or
 * delete entries. Tapping an entry moves its record to the front, rewrites the history file, sets
 * backfromhistory and closes, so the settings screen reads the pick from index 0. A long press
 * offers delete, which removes the row from both the record list and the shown list, then rewrites
 * the file.
 */
package com.FenmeRa;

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

import com.FenmeRa.History.Record;
import com.FenmeRa.History.WriteXML;
import com.FenmeRa.MESourceLayer.StreamData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;

public class AndroidV2history extends Activity 
{
	private ImageButton mBack;
	private ImageButton mClear;
	private Button mbtbakhome; 
	
	public static int clickedItem=0;
	/**
	 * Read and cleared by the settings screen to tell whether an entry was picked.
	 */
	public static boolean backfromhistory=false;
	public static SimpleAdapter mSchedule;
	public static ArrayList<HashMap<String,String>> mylist;
	public static ListView list;
	
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.history);
        mBack=(ImageButton) findViewById(R.id.back1);
        mClear=(ImageButton) findViewById(R.id.clear);
        list=(ListView)findViewById(R.id.historylist);
        // Built row for row from myHistoryRecList, so the same index refers to the same entry in
        // both lists; deletion relies on this.
        mylist=new ArrayList<HashMap<String,String>>();
	    
        for(int i=0;i<StreamData.myHistoryRecList.size();i++)
        {   
	        HashMap<String, String> map = new HashMap<String, String>();
	        map.put("ItemIP", StreamData.myHistoryRecList.get(i).getAd());
	        // Port and title get a leading space for display. A null title leaves ItemTitle out of
	        // the map, so SimpleAdapter shows that row with an empty title.
	        map.put("ItemPort", " "+StreamData.myHistoryRecList.get(i).getPt());
	        String Sn=StreamData.myHistoryRecList.get(i).getSn();
	        if(Sn!=null)
	        	map.put("ItemTitle", " "+Sn);
		        
	        mylist.add(map);
        }
            
        mBack.setOnClickListener(new View.OnClickListener()
        {   
            @Override
            public void onClick(View arg0)
            {
            	AndroidV2history.this.finish();
            }   
        });
                 
        mSchedule = new SimpleAdapter(this,  
                mylist,  
                R.layout.mylistitem,  
                new String[] { "ItemTitle","ItemIP","ItemPort" },  
                new int[] { R.id.ItemTitle,R.id.ItemIP,R.id.ItemPort });  
          
        list.setAdapter(mSchedule);  
          
        list.setOnItemClickListener(new AdapterView.OnItemClickListener()   
        {   
            @Override   
            public void onItemClick(AdapterView<?> arg0, View arg1,   
                    int arg2, long arg3) 
            {   
            	// arg2 is the tapped position, which equals the record index because rows were
            	// built in list order.
            	clickedItem =arg2; 
            	backfromhistory=true;
            	
            	Record oldrecord = StreamData.myHistoryRecList.get(clickedItem);
			    
			    // Removing and then inserting at 0 moves the pick to the front; e.g. tapping
			    // position 2 of A, B, C gives C, A, B.
			    StreamData.myHistoryRecList.remove(clickedItem);            
				StreamData.myHistoryRecList.add(0, oldrecord);
				
				saveRecord();
				
				AndroidV2history.this.finish();
            }   
        });  
          
        list.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener()   
        {   
            @Override
            public void onCreateContextMenu(ContextMenu menu, View v,   
                    ContextMenu.ContextMenuInfo menuInfo) 
            {   
                menu.setHeaderTitle("options");   
                menu.add(0, 0, 0, "delete");   
                menu.add(0, 1, 0, "cancel");  
            }   
        });  
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) 
    {   
        // Item 0 is delete; cancel (1) changes nothing, but the menu still reports the item as
        // handled.
        if (item.getItemId()==0)   
        {   
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();   
            // With SimpleAdapter a row's id is its position, so info.id indexes both lists; the
            // int cast makes remove act by index rather than by object.
            StreamData.myHistoryRecList.remove((int)info.id);
            
            mylist.remove((int) info.id);  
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
     * Rewrites the history file with the whole current list, truncating old content; errors are
     * only printed.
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
}
