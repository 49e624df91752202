/*
 * Drives a single-stream viewer screen around the MEPlayerCore instance. It takes connection
 * details from the first record of the history XML file and builds 42 image buttons: indices 0-9
 * send repeating PTZ commands and 10-41 select channels 1-32, while video shows in mImageView. A
 * background thread reads the player state every 600 ms and posts to stateHandler, which updates
 * status text, buttons and the orientation lock. On an error state or a set ParamChange while
 * IsinPlayerView holds, it also posts to reconnectHandler, which restarts the player. Holding a
 * PTZ button sends commands through a 200 ms Timer routed via handler, and dragging across the
 * image sends one command per 10-pixel step; the current channel, snapshot flag, status bar and
 * player core are public static fields.
 */
package com.FenmeRa;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.FenmeRa.History.ReadXML;
import com.FenmeRa.MEPlayerLayer.MEPlayerCore;
import com.FenmeRa.MESourceLayer.SDKError;
import com.FenmeRa.MESourceLayer.StreamData;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class AndroidV2 extends Activity implements OnTouchListener
{
	private static final String LOG_TAG = "AndroidV2";

	public static String DEF_ADDRESS = "dvr.example";
	private static final String ADDRESS = "address";
	private static final String PREFS_NAME = "V2Settings";

	/**
	 * Zero-based index of the current channel: channel button mCH[i] maps to SChannel i - 10, so
	 * mCH[10] is channel 0. It is reset to 0 in onDestroy because static fields outlive the
	 * activity within the process.
	 */
	public static int SChannel = 0;
	/**
	 * Raised by the snapshot button when external storage is mounted; nothing in this class reads
	 * or clears it.
	 */
	public static boolean mSnapPicture = false;
	/**
	 * While true and IsinPlayerView holds, the polling thread posts to reconnectHandler on every
	 * tick; that handler clears it and restarts playback on SChannel.
	 */
	public static boolean ParamChange = false;

	public static final int RESULT_SETTINGS = 4;
	public static final int RESULT_SNAP = 5;

	/**
	 * Created in onCreate; the GetPlayerState wrapper tolerates null, but the direct mPlayerCore
	 * calls elsewhere in the class do not check it.
	 */
	public static MEPlayerCore mPlayerCore = null;
	public static TextView mStatusBar;

	private SharedPreferences mPrefs;

	public static Handler StatueShow = null;

	public static ImageView mImageView;
	/**
	 * False while the settings screen is open: the poller then posts nothing to reconnectHandler,
	 * and stateHandler stops any stream that reaches the playing state; onActivityResult sets it
	 * back to true.
	 */
	public static boolean IsinPlayerView = true;
	private TextView mTitle;
	private ImageButton mPlay;
	private ImageButton mPause;
	private ImageButton mFull;
	private ImageButton mSnap;
	private ImageButton mSettings;
	private ImageButton mGroup;
	private ImageButton mAbout;
	/**
	 * Indices 0-9 are PTZ buttons driven by touch and key listeners; 10-41 are channel buttons,
	 * where index i stands for channel number i - 9 and SChannel i - 10.
	 */
	private ImageButton mCH[] = new ImageButton[42];
	/**
	 * Per-button selection flag, toggled whenever a channel switch happens; index 10 starts
	 * selected.
	 */
	private boolean mIsSel[] = new boolean[42];

	/**
	 * mGroupNbr is the index of the four-button group now showing. GroupNum is the group count,
	 * recomputed as (ChannelNum + 3) / 4 each time the player reports playing, so 8 channels give
	 * 2 groups and 9 give 3. ChannelNum holds 8 until the player reports its count.
	 */
	int mGroupNbr = 0;
	int GroupNum = 0;
	int ChannelNum = 8;
	private LinearLayout mPlayLinear;
	private LinearLayout mCLinear;
	private LinearLayout mLinear;
	private boolean mIsPlaying = false;
	/**
	 * True while the small layout LP_S with the channel controls is in use; false when the image
	 * is enlarged to LP_B with the controls hidden.
	 */
	private boolean mIsOriginImage = true;

	private Handler MainH = null;
	private Handler stateHandler = null;
	private Handler reconnectHandler = null;

	/**
	 * Heights are in pixels.
	 */
	private LayoutParams LP_W = new LayoutParams(LayoutParams.WRAP_CONTENT, 230);
	private LayoutParams LP_F = new LayoutParams(LayoutParams.MATCH_PARENT, 230);
	/**
	 * LP_S, LP_FULL and LP_B are sized from the display in onCreate, so they stay null until then.
	 */
	private LayoutParams LP_S = null;
	private LayoutParams LP_FULL;
	private LayoutParams LP_B = null;
	private LinearLayout mTitilelinear;
	private LayoutParams LP_Title = new LayoutParams(LayoutParams.MATCH_PARENT, 34);

	/**
	 * Loop flag for the polling thread; it is cleared on the back key and in onDestroy, which ends
	 * the loop after its current 600 ms sleep.
	 */
	private boolean ThreadisTrue = false;

	/**
	 * One Toast is reused for every message: callers cancel the previous one, set the new text and
	 * post mToast_Snap_message to ToastShowhandler, which shows it.
	 */
	private Toast mToast_Snap = null;
	private int mToast_Snap_message = 300;
	private int mToast_Max_message = 301;
	private Handler ToastShowhandler = null;

	/**
	 * Receives PTZ command numbers from the Timer thread started in startTimer and calls SetPtz
	 * from this Handler's looper rather than from the timer thread.
	 */
	final Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			mPlayerCore.SetPtz(msg.what);
			super.handleMessage(msg);
		}
	};
	public static int curposx = 0;// 用于记录手指的坐标值，监听手指移动时
	public static int curposy = 0;// 用于记录手指的坐标值，监听手指移
	public static int curposindex = 0;// 用于记录坐标x,y的增量
	public static int curposindexy = 0;// 用于记录坐标x,y的增量

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// 强制为竖屏
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// 获取当前屏幕属性
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay();
		int width = d.getWidth();
		int height = d.getHeight();
		// Both branches take LP_S and LP_B heights from the longer screen side. On an 800x480
		// display either branch gives LP_S 308x550, LP_B 310x657 and LP_FULL 800 wide by 480 high,
		// the landscape box used when the device turns.
		if (height > width)
		{
			LP_FULL = new LayoutParams(height, width);
			LP_S = new LayoutParams(308, (height - 480 + 230));// 308,230

			LP_B = new LayoutParams(310, (height - 480 + 337));
		}
		else
		{
			LP_FULL = new LayoutParams(width, height);
			LP_S = new LayoutParams(308, (width - 480 + 230));// 308,230

			LP_B = new LayoutParams(310, (width - 480 + 337));
		}
		// 屏幕相关属性设置完毕
		setContentView(R.layout.main);

		mPlay = (ImageButton) findViewById(R.id.play);
		mPause = (ImageButton) findViewById(R.id.pause);
		mFull = (ImageButton) findViewById(R.id.full);
		mSnap = (ImageButton) findViewById(R.id.snap);
		mSettings = (ImageButton) findViewById(R.id.settings);
		mGroup = (ImageButton) findViewById(R.id.group);
		mAbout = (ImageButton) findViewById(R.id.about);
		mTitle = (TextView) findViewById(R.id.maintitlebar);
		mPrefs = getSharedPreferences(PREFS_NAME, 0);
		mImageView = (ImageView) findViewById(R.id.imageview);
		mImageView.setClickable(true);
		mStatusBar = (TextView) findViewById(R.id.statusbar);
		mLinear = (LinearLayout) findViewById(R.id.linearlayout);
		mCLinear = (LinearLayout) findViewById(R.id.controllinear);
		mPlayLinear = (LinearLayout) findViewById(R.id.playerlinear);
		// The small layout is applied first; the 3 px top and 6 px left margins are set on that
		// same params object.
		mImageView.setLayoutParams(LP_S);
		((LayoutParams) mImageView.getLayoutParams()).topMargin = 3;
		((LayoutParams) mImageView.getLayoutParams()).leftMargin = 6;

		mCH[0] = (ImageButton) findViewById(R.id.ch1);
		mCH[1] = (ImageButton) findViewById(R.id.ch2);
		mCH[2] = (ImageButton) findViewById(R.id.ch3);
		mCH[3] = (ImageButton) findViewById(R.id.ch4);
		mCH[4] = (ImageButton) findViewById(R.id.ch5);
		mCH[5] = (ImageButton) findViewById(R.id.ch6);
		mCH[6] = (ImageButton) findViewById(R.id.ch7);
		mCH[7] = (ImageButton) findViewById(R.id.ch8);
		mCH[8] = (ImageButton) findViewById(R.id.ch9);
		mCH[9] = (ImageButton) findViewById(R.id.ch10);

		mCH[10] = (ImageButton) findViewById(R.id.ch11);
		mCH[11] = (ImageButton) findViewById(R.id.ch12);
		mCH[12] = (ImageButton) findViewById(R.id.ch13);
		mCH[13] = (ImageButton) findViewById(R.id.ch14);
		mCH[14] = (ImageButton) findViewById(R.id.ch15);
		mCH[15] = (ImageButton) findViewById(R.id.ch16);
		mCH[16] = (ImageButton) findViewById(R.id.ch17);
		mCH[17] = (ImageButton) findViewById(R.id.ch18);
		mCH[18] = (ImageButton) findViewById(R.id.ch19);
		mCH[19] = (ImageButton) findViewById(R.id.ch20);

		mCH[20] = (ImageButton) findViewById(R.id.ch21);
		mCH[21] = (ImageButton) findViewById(R.id.ch22);
		mCH[22] = (ImageButton) findViewById(R.id.ch23);
		mCH[23] = (ImageButton) findViewById(R.id.ch24);
		mCH[24] = (ImageButton) findViewById(R.id.ch25);
		mCH[25] = (ImageButton) findViewById(R.id.ch26);
		mCH[26] = (ImageButton) findViewById(R.id.ch27);
		mCH[27] = (ImageButton) findViewById(R.id.ch28);
		mCH[28] = (ImageButton) findViewById(R.id.ch29);
		mCH[29] = (ImageButton) findViewById(R.id.ch30);

		mCH[30] = (ImageButton) findViewById(R.id.ch31);
		mCH[31] = (ImageButton) findViewById(R.id.ch32);
		mCH[32] = (ImageButton) findViewById(R.id.ch33);
		mCH[33] = (ImageButton) findViewById(R.id.ch34);
		mCH[34] = (ImageButton) findViewById(R.id.ch35);
		mCH[35] = (ImageButton) findViewById(R.id.ch36);
		mCH[36] = (ImageButton) findViewById(R.id.ch37);
		mCH[37] = (ImageButton) findViewById(R.id.ch38);
		mCH[38] = (ImageButton) findViewById(R.id.ch39);
		mCH[39] = (ImageButton) findViewById(R.id.ch40);

		mCH[40] = (ImageButton) findViewById(R.id.ch41);
		mCH[41] = (ImageButton) findViewById(R.id.ch42);

		// load the most recent connection from the history file
		try
		{
			// A missing history file is created empty and the StreamData defaults stay. An
			// existing one is parsed, and only its first record supplies address, port, user,
			// password and display name. Any IOException is printed, and start-up continues with
			// whatever values were already set.
			File f = new File(StreamData.RecordXmlname);
			if (!f.exists())
			{
				f.createNewFile();
			}
			else
			{
				FileInputStream iS = new FileInputStream(f);
				StreamData.myHistoryRecList = ReadXML.ReadoutXML(iS);
				if (StreamData.myHistoryRecList.size() > 0)
				{
					StreamData.ADDRESS = StreamData.myHistoryRecList.get(0)
							.getAd();
					StreamData.PORT = StreamData.myHistoryRecList.get(0).getPt();
					StreamData.USERID = StreamData.myHistoryRecList.get(0)
							.getUn();
					StreamData.PASSWORD = StreamData.myHistoryRecList.get(0)
							.getPw();
					StreamData.SHOWNAME = StreamData.myHistoryRecList.get(0)
							.getSn();
				}
				iS.close();
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		// StreamData keeps a reference to this activity as its context.
		StreamData.mContext = this;
		mTitle.setText(StreamData.SHOWNAME);
		// Channel buttons and play/pause take focus in touch mode so key navigation and the
		// DPAD_CENTER listeners can reach them; channel 1's button is focused first.
		for (int i = 10; i < 42; i++)
		{
			mCH[i].setFocusableInTouchMode(true);
		}
		mPlay.setFocusableInTouchMode(true);
		mPause.setFocusableInTouchMode(true);
		mCH[10].requestFocus();
		for (int i = 0; i < 42; i++)
		{
			mCH[i].setOnTouchListener(this);
			mIsSel[i] = false;
		}
		mImageView.setOnTouchListener(this);

		// INVISIBLE keeps the space; the group button later uses GONE and VISIBLE. At
		// start only channels 1-4 show, with GroupNum 2 until the real channel count is known.
		for (int i = 14; i < 42; i++)
		{
			mCH[i].setVisibility(View.INVISIBLE);
		}

		// Initial state: channel 1 (mCH[10]) selected, small layout, and group 0 of 2 showing.
		ThreadisTrue = true;
		mIsOriginImage = true;
		mIsSel[10] = true;
		mIsPlaying = false;
		mGroupNbr = 0;
		GroupNum = 2;// 当前的分组情况

		// Created before the polling thread starts, so its first reads find a player core.
		mPlayerCore = new MEPlayerCore();

		mSettings.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				Intent settings = new Intent(AndroidV2.this,
						AndroidV2Settings.class);
				// The stream is stopped before leaving, and IsinPlayerView
				// false keeps the poller from reconnecting while settings are open.
				if (mPlayerCore.GetPlayerState() == SDKError.Statue_PLAYING)
				{
					mPlayerCore.Player_Stop();
				}
				IsinPlayerView = false;
				startActivityForResult(settings, RESULT_SETTINGS);
			}
		});
		// the first ten buttons send a PTZ command repeatedly while held
		mPtzKeyListener = new View.OnKeyListener()
		{
			// Key counterpart of onTouch: DPAD_CENTER down on a PTZ button starts its repeating
			// command, and key up stops it. Buttons 0-9 send 6, 7, 9, 8, 10, 11, 12, 13, 14, 15.
			// Returning false lets default key handling still run. Key up is handled in any state,
			// so a hold ends even when playback stopped meanwhile.
			public boolean onKey(View arg0, int keyCode, KeyEvent event)
			{

				// Key down only acts while playing, and startTimer checks that again and keeps at
				// most one timer running.
				if (GetPlayerState() == SDKError.Statue_PLAYING || event.getAction() == KeyEvent.ACTION_UP)
				{
					if (mCH[0] == arg0)
					{
						if (event.getAction() == KeyEvent.ACTION_DOWN
								&& keyCode == KeyEvent.KEYCODE_DPAD_CENTER)
						{
							Log.i("OnKeyListener", "down keyCode:" + keyCode);
							startTimer(6);
						}
						else if (event.getAction() == KeyEvent.ACTION_UP)
						{
							stopTimer();
							Log.i("OnKeyListener", "up keyCode:" + keyCode);
						}
					}
					else if (mCH[1] == arg0)
					{
						if (event.getAction() == KeyEvent.ACTION_DOWN
								&& keyCode == KeyEvent.KEYCODE_DPAD_CENTER)
						{
							startTimer(7);
						}
						else if (event.getAction() == KeyEvent.ACTION_UP)
						{
							stopTimer();
						}
					}
					else if (mCH[2] == arg0)
					{
						if (event.getAction() == KeyEvent.ACTION_DOWN
								&& keyCode == KeyEvent.KEYCODE_DPAD_CENTER)
						{
							startTimer(9);
						}
						else if (event.getAction() == KeyEvent.ACTION_UP)
						{
							stopTimer();
						}
					}
					else if (mCH[3] == arg0)
					{
						if (event.getAction() == KeyEvent.ACTION_DOWN
								&& keyCode == KeyEvent.KEYCODE_DPAD_CENTER)
						{
							startTimer(8);
						}
						else if (event.getAction() == KeyEvent.ACTION_UP)
						{
							stopTimer();
						}
					}
					else if (mCH[4] == arg0)
					{
						if (event.getAction() == KeyEvent.ACTION_DOWN
								&& keyCode == KeyEvent.KEYCODE_DPAD_CENTER)
						{
							startTimer(10);
						}
						else if (event.getAction() == KeyEvent.ACTION_UP)
						{
							stopTimer();
						}
					}
					else if (mCH[5] == arg0)
					{
						if (event.getAction() == KeyEvent.ACTION_DOWN
								&& keyCode == KeyEvent.KEYCODE_DPAD_CENTER)
						{
							startTimer(11);
						}
						else if (event.getAction() == KeyEvent.ACTION_UP)
						{
							stopTimer();
						}
					}
					else if (mCH[6] == arg0)
					{
						if (event.getAction() == KeyEvent.ACTION_DOWN
								&& keyCode == KeyEvent.KEYCODE_DPAD_CENTER)
						{
							startTimer(12);
						}
						else if (event.getAction() == KeyEvent.ACTION_UP)
						{
							stopTimer();
						}
					}
					else if (mCH[7] == arg0)
					{
						if (event.getAction() == KeyEvent.ACTION_DOWN
								&& keyCode == KeyEvent.KEYCODE_DPAD_CENTER)
						{
							startTimer(13);
						}
						else if (event.getAction() == KeyEvent.ACTION_UP)
						{
							stopTimer();
						}
					}
					else if (mCH[8] == arg0)
					{

						if (event.getAction() == KeyEvent.ACTION_DOWN
								&& keyCode == KeyEvent.KEYCODE_DPAD_CENTER)
						{
							startTimer(14);
						}
						else if (event.getAction() == KeyEvent.ACTION_UP)
						{
							stopTimer();
						}
					}
					else if (mCH[9] == arg0)
					{
						if (event.getAction() == KeyEvent.ACTION_DOWN
								&& keyCode == KeyEvent.KEYCODE_DPAD_CENTER)
						{
							startTimer(15);
						}
						else if (event.getAction() == KeyEvent.ACTION_UP)
						{
							stopTimer();
						}
					}

				}
				return false;
			}
		};

		// Only the ten PTZ buttons get this key listener; the channel buttons rely on their click
		// listener.
		for (int i = 0; i < 10; i++)
		{
			mCH[i].setOnKeyListener(mPtzKeyListener);
		}

		// Shared by all 32 channel buttons. It finds the tapped index i, refuses channels above
		// ChannelNum with a toast, and otherwise switches through setback.
		OnClickListener mChanelClickListener = new OnClickListener()
		{
			public void onClick(View v)
			{
				Log.i("OnClickListener", "OnClickListener");
				for (int i = 10; i < 42; i++)
				{
					if (mCH[i] == v)
					{
						// Button index i is channel number i - 9: with ChannelNum 8, index 18
						// (channel 9) gives 8 < 9 and shows "Only have 8 Channels!".
						if (ChannelNum < i - 9)
						{
							if (mToast_Snap != null)
							{
								mToast_Snap.cancel();
							}
							else
							{
								mToast_Snap = Toast.makeText(AndroidV2.this,
										"Only have " + ChannelNum
												+ " Channels!", Toast.LENGTH_SHORT);
							}
							mToast_Snap.setText("Only have " + ChannelNum
									+ " Channels!");
							Message msg = new Message();
							msg.what = mToast_Snap_message;
							ToastShowhandler.sendMessage(msg);
						}
						else
						{
							// onTouch already switches on ACTION_DOWN, so during playback SChannel
							// equals i - 10 by the time this click arrives, and setback returns
							// false.
							if (setback(SChannel, i - 10))
							{

								SChannel = i - 10;
								mPlayerCore.Change_Chanel(SChannel);
								mIsSel[i] = !mIsSel[i];
							}

						}
						break;
					}
				}
			}
		};
		for (int i = 10; i < 42; i++)
		{
			mCH[i].setOnClickListener(mChanelClickListener);
		}

		// Play and pause act on touch down and on DPAD_CENTER key down; returning false leaves the
		// event to the button's normal handling.
		mPlay.setOnTouchListener(new OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				if (event.getAction() == MotionEvent.ACTION_DOWN)
				{
					mPlayerCore.Player_Start(SChannel);
				}
				return false;
			}
		});

		mPause.setOnTouchListener(new OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				if (event.getAction() == MotionEvent.ACTION_DOWN)
				{
					mPlayerCore.Player_Stop();
				}
				return false;
			}
		});

		mPlay.setOnKeyListener(new View.OnKeyListener()
		{
			public boolean onKey(View arg0, int keyCode, KeyEvent event)
			{
				if (event.getAction() == KeyEvent.ACTION_DOWN
						&& keyCode == KeyEvent.KEYCODE_DPAD_CENTER)
				{

					mPlayerCore.Player_Start(SChannel);

				}
				return false;
			}
		});

		mPause.setOnKeyListener(new View.OnKeyListener()
		{
			public boolean onKey(View arg0, int keyCode, KeyEvent event)
			{
				if (event.getAction() == KeyEvent.ACTION_DOWN
						&& keyCode == KeyEvent.KEYCODE_DPAD_CENTER)
				{
					mPlayerCore.Player_Stop();
				}
				return false;
			}
		});

		// Enlarge toggle, active only while playing: it switches between LP_S with the control row
		// and LP_B with the controls hidden and the group button disabled.
		mFull.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				if (mPlayerCore.GetPlayerState() == SDKError.Statue_PLAYING)
				{
					if (mIsOriginImage)
					{
						mPlayLinear
								.setBackgroundResource(R.drawable.mainptzcontain_ex);
						mCLinear.setVisibility(View.GONE);
						mGroup.setClickable(false);
						mImageView.setLayoutParams(LP_B);
						((LayoutParams) mImageView.getLayoutParams()).leftMargin = 5;
						mIsOriginImage = !mIsOriginImage;
					}
					else
					{
						mPlayLinear
								.setBackgroundResource(R.drawable.mainptzcontain);
						mCLinear.setVisibility(View.VISIBLE);
						mImageView.setLayoutParams(LP_S);
						mGroup.setClickable(true);
						mIsOriginImage = !mIsOriginImage;
					}
				}

			}
		});

		mSnap.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				// Snapshots need playback. With mounted external storage this raises mSnapPicture
				// and shows the savetips text; otherwise it only shows a no-card toast.
				if (GetPlayerState() == SDKError.Statue_PLAYING)
				{
					if (Environment.getExternalStorageState().equals(
							Environment.MEDIA_MOUNTED))
					{
						mSnapPicture = true;
						if (mToast_Snap != null)
						{
							mToast_Snap.cancel();
						}
						else
						{
							mToast_Snap = Toast.makeText(AndroidV2.this,
									R.string.savetips, Toast.LENGTH_SHORT);
						}
						mToast_Snap.setText(R.string.savetips);
						Message msg = new Message();
						msg.what = mToast_Snap_message;
						ToastShowhandler.sendMessage(msg);
					}
					else
					{
						if (mToast_Snap != null)
						{
							mToast_Snap.cancel();
						}
						else
						{
							mToast_Snap = Toast.makeText(AndroidV2.this,
									"No SDcard install!", Toast.LENGTH_SHORT);
						}
						mToast_Snap.setText("No SDcard install!");
						Message msg = new Message();
						msg.what = mToast_Snap_message;
						ToastShowhandler.sendMessage(msg);
					}
				}
			}
		});

		// cycles through the channel buttons four at a time
		mGroup.setOnClickListener(new OnClickListener()
		{

			public void onClick(View v)
			{

				{
					// Branch g hides buttons 10+4g to 13+4g and shows the next four, or wraps to
					// 10-13 when g + 1 equals GroupNum. For example, with GroupNum 2, group 0
					// shows 14-17 and group 1 then brings back 10-13. Each branch advances
					// mGroupNbr modulo GroupNum.
					if (mGroupNbr == 0)
					{
						for (int i = 10; i < 14; i++)
						{
							mCH[i].setVisibility(View.GONE);
						}

						if (GroupNum == 1)
						{
							for (int i = 10; i < 14; i++)
							{
								mCH[i].setVisibility(View.VISIBLE);
							}
						}
						else
						{
							for (int i = 14; i < 18; i++)
							{
								mCH[i].setVisibility(View.VISIBLE);
							}
						}

						mGroupNbr = (mGroupNbr + 1) % GroupNum;
					}
					else if ((1 == mGroupNbr))
					{
						for (int i = 14; i < 18; i++)
						{
							mCH[i].setVisibility(View.GONE);
						}
						if (GroupNum == 2)
						{
							for (int i = 10; i < 14; i++)
							{
								mCH[i].setVisibility(View.VISIBLE);
							}
						}
						else
						{
							for (int i = 18; i < 22; i++)
							{
								mCH[i].setVisibility(View.VISIBLE);
							}
						}
						mGroupNbr = (mGroupNbr + 1) % GroupNum;
					}
					else if (2 == mGroupNbr)
					{
						for (int i = 18; i < 22; i++)
						{
							mCH[i].setVisibility(View.GONE);
						}
						if (GroupNum == 3)
						{
							for (int i = 10; i < 14; i++)
							{
								mCH[i].setVisibility(View.VISIBLE);
							}
						}
						else
						{
							for (int i = 22; i < 26; i++)
							{
								mCH[i].setVisibility(View.VISIBLE);
							}
						}
						mGroupNbr = (mGroupNbr + 1) % GroupNum;
					}
					else if (3 == mGroupNbr)
					{
						for (int i = 22; i < 26; i++)
						{
							mCH[i].setVisibility(View.GONE);
						}
						if (GroupNum == 4)
						{
							for (int i = 10; i < 14; i++)
							{
								mCH[i].setVisibility(View.VISIBLE);
							}
						}
						else
						{
							for (int i = 26; i < 30; i++)
							{
								mCH[i].setVisibility(View.VISIBLE);
							}
						}
						mGroupNbr = (mGroupNbr + 1) % GroupNum;
					}
					else if (4 == mGroupNbr)
					{
						for (int i = 26; i < 30; i++)
						{
							mCH[i].setVisibility(View.GONE);
						}
						if (GroupNum == 5)
						{
							for (int i = 10; i < 14; i++)
							{
								mCH[i].setVisibility(View.VISIBLE);
							}
						}
						else
						{
							for (int i = 30; i < 34; i++)
							{
								mCH[i].setVisibility(View.VISIBLE);
							}
						}
						mGroupNbr = (mGroupNbr + 1) % GroupNum;
					}
					else if (5 == mGroupNbr)
					{
						for (int i = 30; i < 34; i++)
						{
							mCH[i].setVisibility(View.GONE);
						}
						if (GroupNum == 6)
						{
							for (int i = 10; i < 14; i++)
							{
								mCH[i].setVisibility(View.VISIBLE);
							}
						}
						else
						{
							for (int i = 34; i < 38; i++)
							{
								mCH[i].setVisibility(View.VISIBLE);
							}
						}
						mGroupNbr = (mGroupNbr + 1) % GroupNum;
					}
					else if (6 == mGroupNbr)
					{
						for (int i = 34; i < 38; i++)
						{
							mCH[i].setVisibility(View.GONE);
						}
						if (GroupNum == 7)
						{
							for (int i = 10; i < 14; i++)
							{
								mCH[i].setVisibility(View.VISIBLE);
							}
						}
						else
						{
							for (int i = 38; i < 42; i++)
							{
								mCH[i].setVisibility(View.VISIBLE);
							}
						}
						mGroupNbr = (mGroupNbr + 1) % GroupNum;
					}
					else if (7 == mGroupNbr)
					{
						// Group 7 (buttons 38-41) is the last one, so this branch always wraps
						// back to buttons 10-13.
						for (int i = 38; i < 42; i++)
						{
							mCH[i].setVisibility(View.GONE);
						}
						for (int i = 10; i < 14; i++)
						{
							mCH[i].setVisibility(View.VISIBLE);
						}
						mGroupNbr = (mGroupNbr + 1) % GroupNum;
					}
				}
			}
		});

		mAbout.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				Intent about = new Intent(AndroidV2.this, AndroidV2About.class);
				startActivity(about);
			}
		});

		// reconnects after connection errors or a parameter change
		reconnectHandler = new Handler()
		{
			public void handleMessage(Message msg)
			{
				// Non-error messages arrive only because ParamChange was set; they clear the flag
				// and start playback once. Error states log, then stop and restart on SChannel.
				// The poller posts again on every 600 ms tick while the state stays an error, so
				// retries continue at that pace.
				if (msg.what != SDKError.NET_ERRO
						&& msg.what != SDKError.Statue_ConnectFail
						&& msg.what != SDKError.NET_NODATAERRO
						&& msg.what != SDKError.Exception_ERRO)
				{
					if (ParamChange)
					{
						ParamChange = false;
						mPlayerCore.Player_Start(SChannel);
					}
				}
				else
				{
					if (msg.what == SDKError.Statue_ConnectFail)
					{
						Log.e("Reconect", "Statue_ConnectFail");
						mStatusBar.setText(R.string.connectserverfail);

					}
					else if (msg.what == SDKError.NET_ERRO)
					{
						Log.e("Reconect", "SDKError.NET_ERRO");
					}
					else if (msg.what == SDKError.NET_NODATAERRO)
					{
						Log.e("Reconect", "SDKError.NET_NODATAERRO");
					}
					else if (msg.what == SDKError.Exception_ERRO)
					{
						Log.e("Reconect", "SDKError.Exception_ERRO");
					}
					mPlayerCore.Player_Stop();
					mPlayerCore.Player_Start(SChannel);
				}
				super.handleMessage(msg);
			};
		};
		// updates the status bar and controls from the player state
		stateHandler = new Handler()
		{
			public void handleMessage(Message msg)
			{
				// The message carries nothing; the state is read afresh here, so each poll tick
				// re-renders from the current player state.
				int nPlayStatu = GetPlayerState();
				if (nPlayStatu == SDKError.Statue_ConnectFail)
				{
					mStatusBar.setText(R.string.connectserverfail);
					mPlay.setVisibility(View.VISIBLE);
					mPause.setVisibility(View.GONE);
				}
				else if (nPlayStatu == SDKError.NET_ERRO)
				{
					mStatusBar.setText("Network erro");
				}
				else if (nPlayStatu == SDKError.NET_NODATAERRO)
				{
					mStatusBar.setText("No response");
				}
				else if (nPlayStatu == SDKError.Statue_PLAYING)
				{
					// Rotation is unlocked once playing is seen and locked back to portrait when a
					// stop is seen.
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
					mStatusBar.setText(R.string.play);
					// Recomputed on every tick while playing: 16 channels give GroupNum (16 + 3) /
					// 4 = 4 and make buttons 10-25 clickable.
					ChannelNum = mPlayerCore.Get_ChanelNum();
					GroupNum = (ChannelNum + 3) / 4;
					for (int i = 10; i < ChannelNum + 10; i++)
					{
						mCH[i].setClickable(true);
					}
					// Play is swapped for pause, with focus handed across if play held it, so key
					// navigation does not land on a hidden button.
					if (mPause.getVisibility() == View.GONE)
					{
						mPause.setVisibility(View.VISIBLE);
						if (mPlay.hasFocus())
						{
							mPause.requestFocus();
						}
						mPlay.setVisibility(View.GONE);
					}
					// A stream that came up while settings were open is stopped here.
					if (!IsinPlayerView)
					{
						mPlayerCore.Player_Stop();
					}
				}
				else if (nPlayStatu == SDKError.NET_LOGIN_ERROR_PASSWORD)
				{
					mStatusBar.setText(R.string.passworderro);
					mPlayerCore.Player_Stop();
				}
				else if (nPlayStatu == SDKError.NET_LOGIN_ERROR_USER)
				{
					mStatusBar.setText(R.string.usererro);
					mPlayerCore.Player_Stop();
				}
				else if (nPlayStatu == SDKError.NET_LOGIN_ERROR_TIMEOUT)
				{
					mStatusBar.setText(R.string.loginfail);
				}
				else if (nPlayStatu == SDKError.NET_LOGIN_ERROR_LOCKED)
				{
					mStatusBar.setText("Locked user");
					mPlayerCore.Player_Stop();
				}
				else if (nPlayStatu == SDKError.Statue_Connecting)
				{
					mStatusBar.setText(R.string.connectserver);
				}
				else if (nPlayStatu == SDKError.Statue_STOP)
				{
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

					mStatusBar.setText(R.string.stop);
					// On stop the play button comes back with focus moved from pause, and an
					// enlarged image switches back to LP_S with the controls visible.
					if (mPlay.getVisibility() == View.GONE)
					{
						mPlay.setVisibility(View.VISIBLE);
						if (mPause.hasFocus())
						{
							mPlay.requestFocus();
						}
						mPause.setVisibility(View.GONE);
					}
					if (mIsOriginImage)
					{
						if (mPlayerCore.GetPlayerState() == SDKError.Statue_PLAYING)
						{
							mCLinear.setVisibility(View.GONE);
							mGroup.setClickable(false);
							mImageView.setLayoutParams(LP_B);
							mIsOriginImage = !mIsOriginImage;
						}

					}
					else
					{
						mPlayLinear
								.setBackgroundResource(R.drawable.mainptzcontain);
						mCLinear.setVisibility(View.VISIBLE);
						mImageView.setLayoutParams(LP_S);
						mGroup.setClickable(true);
						mIsOriginImage = !mIsOriginImage;
					}
				}
				super.handleMessage(msg);
			}
		};
		StatueShow = new Handler()
		{
			public void handleMessage(Message msg)
			{
				mStatusBar.setText(R.string.connectserver);
			}
		};

		ToastShowhandler = new Handler()
		{
			public void handleMessage(Message msg)
			{
				// Other queued show requests are dropped first, so rapid taps collapse into one
				// show of the latest text.
				ToastShowhandler.removeMessages(mToast_Snap_message);
				if (msg.what == mToast_Snap_message)
				{
					mToast_Snap.show();
				}
			}
		};

		// The polling thread runs at priority 3, below normal, and executes GetPlayerStateThread
		// until ThreadisTrue is cleared.
		Thread ThreadGetStatu = new Thread(new Runnable()
		{
			public synchronized void run()
			{
				GetPlayerStateThread();
			}
		});
		ThreadGetStatu.setPriority(3);
		ThreadGetStatu.start();

	}

	/**
	 * Any return from settings, whatever its resultCode, reloads the title from StreamData,
	 * re-enables reconnects and starts playback on SChannel.
	 */
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent)
	{
		if (RESULT_SETTINGS == requestCode)
		{
			mTitle.setText(StreamData.SHOWNAME);
			IsinPlayerView = true;
			mPlayerCore.Player_Start(SChannel);
		}
		else if (RESULT_SNAP == requestCode)
		{
			Log.i("AndroidV2", "RESULT_SNAP");
		}
	}

	/**
	 * Non-null exactly while a PTZ repeat is running; startTimer and stopTimer use it as the only
	 * guard against a second timer.
	 */
	public Timer time = null;

	/**
	 * Sends command i at once and then every 200 ms on a daemon timer, but only while playing. If
	 * a timer already runs, the new task is dropped, so a second held button keeps sending the
	 * first button's command until stopTimer.
	 */
	public void startTimer(final int i)
	{
		if (GetPlayerState() == SDKError.Statue_PLAYING)
		{
			TimerTask tt = new TimerTask()
			{
				public void run()
				{
					Message message = new Message();
					message.what = i;
					Log.w("Test", "!!!!!!!");
					handler.sendMessage(message);
				}
			};

			if (time == null)
			{
				time = new Timer(true);
				time.schedule(tt, 0, 200);

			}

		}
	}

	/**
	 * Has no effect when no timer runs, so extra key-up or touch-up events change nothing.
	 */
	public void stopTimer()
	{
		if (time != null)
		{
			time.cancel();
			time = null;
		}
	}

	private View.OnKeyListener mPtzKeyListener;

	/**
	 * Shared touch handler for the PTZ buttons, the image and the channel buttons. PTZ buttons
	 * start a repeat on down and stop it on up, drags over the image become single commands, and
	 * channel buttons switch on down. It always returns false, so click listeners still fire.
	 */
	public boolean onTouch(View arg0, MotionEvent event)
	{
		Log.i("onTouch", "onTouch");
		if (GetPlayerState() == SDKError.Statue_PLAYING)
		{
			mIsPlaying = true;
		}
		else
		{
			mIsPlaying = false;
		}
		if (mCH[0] == arg0)
		{
			if (event.getAction() == MotionEvent.ACTION_DOWN)
			{
				startTimer(6);
			}
			else if (event.getAction() == MotionEvent.ACTION_UP)
			{
				stopTimer();
			}
		}
		else if (mCH[1] == arg0)
		{
			if (event.getAction() == MotionEvent.ACTION_DOWN)
			{
				startTimer(7);
			}
			else if (event.getAction() == MotionEvent.ACTION_UP)
			{
				stopTimer();
			}
		}
		else if (mCH[2] == arg0)
		{
			if (event.getAction() == MotionEvent.ACTION_DOWN)
			{
				startTimer(9);
			}
			else if (event.getAction() == MotionEvent.ACTION_UP)
			{
				stopTimer();
			}
		}
		else if (mCH[3] == arg0)
		{
			if (event.getAction() == MotionEvent.ACTION_DOWN)
			{
				startTimer(8);
			}
			else if (event.getAction() == MotionEvent.ACTION_UP)
			{
				stopTimer();
			}
		}
		else if (mCH[4] == arg0)
		{
			if (event.getAction() == MotionEvent.ACTION_DOWN)
			{
				startTimer(10);
			}
			else if (event.getAction() == MotionEvent.ACTION_UP)
			{
				stopTimer();
			}
		}
		else if (mCH[5] == arg0)
		{
			if (event.getAction() == MotionEvent.ACTION_DOWN)
			{
				startTimer(11);
			}
			else if (event.getAction() == MotionEvent.ACTION_UP)
			{
				stopTimer();
			}
		}
		else if (mCH[6] == arg0)
		{
			if (event.getAction() == MotionEvent.ACTION_DOWN)
			{
				startTimer(12);
			}
			else if (event.getAction() == MotionEvent.ACTION_UP)
			{
				stopTimer();
			}
		}
		else if (mCH[7] == arg0)
		{
			if (event.getAction() == MotionEvent.ACTION_DOWN)
			{
				startTimer(13);
			}
			else if (event.getAction() == MotionEvent.ACTION_UP)
			{
				stopTimer();
			}
		}
		else if (mCH[8] == arg0)
		{
			if (event.getAction() == MotionEvent.ACTION_DOWN)
			{
				startTimer(14);
			}
			else if (event.getAction() == MotionEvent.ACTION_UP)
			{
				stopTimer();
			}
		}
		else if (mCH[9] == arg0)
		{
			if (event.getAction() == MotionEvent.ACTION_DOWN)
			{
				startTimer(15);
			}
			else if (event.getAction() == MotionEvent.ACTION_UP)
			{
				stopTimer();
			}
		}
		else if (mImageView == arg0)
		{
			if (event.getAction() == MotionEvent.ACTION_DOWN)
			{
				int x = (int) event.getX();
				int y = (int) event.getY();
				curposx = x;
				curposy = y;
				curposindex = 0;
				curposindexy = 0;
				Log.i(".......", "x is" + x + "y is" + y);
			}
			else if (event.getAction() == MotionEvent.ACTION_MOVE)
			{
				// one PTZ command for every 10 pixels dragged on each axis
				int x = (int) event.getX();
				int y = (int) event.getY();
				// Only one command is sent per event, even if several steps were crossed, and
				// integer division truncates toward zero. From x 100, moving to 125 gives 2 and
				// sends 8; moving back to 95 then gives -5 / 10 = 0, which is less than 2, so it
				// sends 9.
				int tmpcurposindex = (x - curposx) / 10;
				if (tmpcurposindex > curposindex)
				{
					curposindex = tmpcurposindex;
					mPlayerCore.SetPtz(8);

					Log.i(".......", "x1 is" + x + "y1 is" + y);
				}
				else if (tmpcurposindex < curposindex)
				{
					curposindex = tmpcurposindex;
					mPlayerCore.SetPtz(9);

					Log.i(".......", "x1 is" + x + "y1 is" + y);
				}
				// The vertical axis works the same way: downward steps send 6 and upward steps
				// send 7.
				tmpcurposindex = (y - curposy) / 10;
				if (tmpcurposindex > curposindexy)
				{
					curposindexy = tmpcurposindex;
					mPlayerCore.SetPtz(6);

					Log.i(".......", "x1 is" + x + "y1 is" + y);
				}
				else if (tmpcurposindex < curposindexy)
				{
					curposindexy = tmpcurposindex;
					mPlayerCore.SetPtz(7);

					Log.i(".......", "x1 is" + x + "y1 is" + y);
				}

			}
			else if (event.getAction() == MotionEvent.ACTION_UP)
			{
				int x = (int) event.getX();
				int y = (int) event.getY();
				Log.i(".......", "x2 is" + x + "y2 is" + y);
				// Ends any running PTZ repeat when the finger lifts from the image.
				stopTimer();
			}
		}
		else
		{
			for (int i = 10; i < 42; i++)
			{
				if (mCH[i] == arg0)
				{
					// Same channel rule as the click listener, index i being channel i - 9, but
					// buttons above ChannelNum are ignored here without a toast.
					if (ChannelNum >= i - 9)
					{
						if (setback(SChannel, i - 10))
						{
							if (event.getAction() == MotionEvent.ACTION_DOWN)
							{

								SChannel = i - 10;

								mPlayerCore.Change_Chanel(SChannel);

								mIsSel[i] = !mIsSel[i];

							}

						}
					}
					break;
				}
			}
		}

		return false;
	}

	/**
	 * True when n is a different channel from k, or when nothing is playing. With SChannel 2 and
	 * playback running, tapping index 2 again is ignored; while stopped it switches anyway.
	 */
	boolean setback(int k, int n)
	{
		return (k != n)
				|| (GetPlayerState() != SDKError.Statue_PLAYING);
	}

	/**
	 * Reports 1 before the player core exists, a value none of the state branches in stateHandler
	 * act on.
	 */
	public int GetPlayerState()
	{
		return mPlayerCore != null ? mPlayerCore.GetPlayerState()
				: 1;
	}

	public void GetPlayerStateThread()
	{
		try
		{
			Log.i("GetPlayerStateThread first", "player statu is:");
			// Each pass posts one empty message to stateHandler. While in the player view, it also
			// posts the state to reconnectHandler on an error state or a pending ParamChange. An
			// interrupt or any other exception ends the loop through the catch.
			while (ThreadisTrue)
			{
				int PlayState = GetPlayerState();
				Log.i("GetPlayerStateThread", "player statu is:" + PlayState);
				stateHandler.sendMessage(stateHandler.obtainMessage());
				if (IsinPlayerView && (PlayState == SDKError.NET_ERRO
						|| SDKError.Statue_ConnectFail == PlayState
						|| PlayState == SDKError.NET_NODATAERRO
						|| PlayState == SDKError.Exception_ERRO || ParamChange))
				{
					Message msg = new Message();
					msg.what = PlayState;
					reconnectHandler.sendMessage(msg);
				}
				Thread.sleep(600);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean bRet = false;

		// Back ends the poller loop and kills the whole process instead of finishing the activity,
		// so onDestroy is not reached this way; other keys go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			ThreadisTrue = false;
			android.os.Process.killProcess(android.os.Process.myPid());
			bRet = true;
		}
		else
		{
			if (keyCode == KeyEvent.KEYCODE_BACK)
			{
				bRet = true;
			}
			else
			{
				bRet = super.onKeyDown(keyCode, event);
			}
		}

		return bRet;
	}

	@Override
	protected void onDestroy()
	{
		// The poller flag is cleared first so it stops posting, and the player is stopped before
		// the static channel is reset.
		ThreadisTrue = false;
		super.onDestroy();
		mPlayerCore.Player_Stop();
		SChannel = 0;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		// Landscape shows only the image, stretched over LP_FULL with FIT_XY. Portrait restores
		// the bars and picks LP_S or LP_B from mIsOriginImage, matching what the enlarge toggle
		// last chose.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
		{
			mImageView.setScaleType(ScaleType.FIT_XY);
			mImageView.setLayoutParams(LP_FULL);
			mCLinear.setVisibility(View.GONE);
			mStatusBar.setVisibility(View.GONE);
			mPlayLinear.setVisibility(View.GONE);
			mTitle.setVisibility(View.GONE);
		}
		else
		{
			mStatusBar.setVisibility(View.VISIBLE);
			mPlayLinear.setVisibility(View.VISIBLE);
			mTitle.setVisibility(View.VISIBLE);
			mImageView.setScaleType(ScaleType.FIT_CENTER);
			if (mIsOriginImage)
			{
				mCLinear.setVisibility(View.VISIBLE);
				mImageView.setLayoutParams(LP_S);
				mGroup.setClickable(true);
			}
			else
			{
				mCLinear.setVisibility(View.GONE);
				mGroup.setClickable(false);
				mImageView.setLayoutParams(LP_B);
			}
		}
		super.onConfigurationChanged(newConfig);
	}
}
