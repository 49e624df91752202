/*
 * Runs the main screen of a remote video viewer: it shows the stream from an MEPlayerCore in an
 * image view, lets the user start and stop playback, switch channels, drive pan/tilt commands and
 * take snapshots. At start it loads the most recent connection from the history XML into
 * StreamData. It then starts a background thread that reads the player state every 600 ms and
 * posts to stateHandler, which keeps the buttons, status text, layout and orientation in step with
 * that state. When the state is a connection error, or ParamChange is set while the player view is
 * showing, the thread also posts to reconnectHandler, which restarts playback on SChannel. Held
 * buttons or keys repeat a pan/tilt code through a Timer, and every player call goes back through
 * the main-thread Handlers.
 */
package com.QuateMex;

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
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.QuateMex.History.ReadXML;
import com.QuateMex.MEPlayerLayer.MEPlayerCore;
import com.QuateMex.MESourceLayer.SDKError;
import com.QuateMex.MESourceLayer.StreamData;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class AndroidV2 extends Activity implements View.OnTouchListener {
	private TextView mTitle;
	private ImageButton mPlay;
	private ImageButton mPause;
	private ImageButton mFull;
	private ImageButton mSnap;
	private ImageButton mSettings;
	private ImageButton mGroup;
	private ImageButton mAbout;
	private LinearLayout mLinear;
	private LinearLayout.LayoutParams LP_FULL;
	private LinearLayout mCLinear;
	private LinearLayout mPlayLinear;
	private LinearLayout mTitilelinear;

	/**
	 * Slots 0 to 9 are the pan/tilt buttons, which repeat a command while held. Slots 10 to 41 are
	 * channel buttons, and slot i selects channel i - 10, so ch11 is channel 0.
	 */
	private ImageButton[] mCH = new ImageButton[42];
	/**
	 * Selection flags that run parallel to mCH. A flag is flipped each time its channel button
	 * switches the channel.
	 */
	private boolean[] mIsSel = new boolean[42];

	/**
	 * mGroupNbr is the index of the block of four channel buttons now showing. GroupNum is how
	 * many blocks the group button cycles through. ChannelNum is the channel count the player
	 * reports; both counts are refreshed whenever the state is playing.
	 */
	int mGroupNbr = 0, GroupNum = 0, ChannelNum = 8;

	private static final String LOG_TAG = "AndroidV2";

	/**
	 * Request codes for startActivityForResult; onActivityResult restarts playback only for
	 * RESULT_SETTINGS.
	 */
	public static final int RESULT_SETTINGS = 4, RESULT_SNAP = 5;

	private boolean mIsPlaying = false;

	/**
	 * True while the image uses the small LP_S layout with the control panel showing. False while
	 * it uses the enlarged LP_B layout with the panel hidden.
	 */
	private boolean mIsOriginImage = true;

	private SharedPreferences mPrefs;

	private static final String PREFS_NAME = "V2Settings";

	private static final String ADDRESS = "address";

	public static ImageView mImageView;

	private LinearLayout.LayoutParams LP_W = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.WRAP_CONTENT, 230);
	private LinearLayout.LayoutParams LP_F = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.FILL_PARENT, 230);
	private LinearLayout.LayoutParams LP_Title = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.FILL_PARENT, 34);
	private LinearLayout.LayoutParams LP_S = null;
	private LinearLayout.LayoutParams LP_B = null;

	public static String DEF_ADDRESS = "dvr-host.example";

	public static int SChannel = 0;

	/**
	 * Set to true by the snap button while playing and storage is mounted; the activity itself
	 * never clears it.
	 */
	public static boolean mSnapPicture = false;

	public static TextView mStatusBar;

	/**
	 * When true, the poll thread posts to reconnectHandler, which clears the flag and starts the
	 * player again on SChannel.
	 */
	public static boolean ParamChange = false;

	private Handler MainH = null;

	public static MEPlayerCore mPlayerCore = null;

	private Handler stateHandler = null;
	private Handler reconnectHandler = null;

	/**
	 * Public and static so other classes can post to it; any message sets the status bar to the
	 * connecting text.
	 */
	public static Handler StatueShow = null;

	/**
	 * Keeps the state-polling loop running. It is cleared on back key and in onDestroy, and the
	 * loop then exits within one 600 ms sleep.
	 */
	private boolean ThreadisTrue = false;

	/**
	 * False while the settings screen is open. In that state the poll thread skips reconnects and
	 * stateHandler stops any playback it sees.
	 */
	public static boolean IsinPlayerView = true;

	/**
	 * One Toast is reused for every notice. mToast_Snap_message is the Handler code that
	 * ToastShowhandler shows it for.
	 */
	private Toast mToast_Snap = null;
	private int mToast_Snap_message = 300;

	private int mToast_Max_message = 301;

	private Handler ToastShowhandler = null;

	private View.OnClickListener mChanelClickListener;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		int screenWidth = display.getWidth();
		int screenHeight = display.getHeight();
		// The larger screen side is taken as the landscape width. On a 480x800 portrait screen,
		// LP_FULL becomes 800x480, LP_S becomes 308 x (230 + 800 - 480) = 308x550 and LP_B becomes
		// 310x657, so the image grows with any length beyond 480.
		if (screenHeight > screenWidth) {
			LP_FULL = new LinearLayout.LayoutParams(screenHeight, screenWidth);
			LP_S = new LinearLayout.LayoutParams(308, 230 + screenHeight - 480);
			LP_B = new LinearLayout.LayoutParams(310, 337 + screenHeight - 480);
		} else {
			LP_FULL = new LinearLayout.LayoutParams(screenWidth, screenHeight);
			LP_S = new LinearLayout.LayoutParams(308, 230 + screenWidth - 480);
			LP_B = new LinearLayout.LayoutParams(310, 337 + screenWidth - 480);
		}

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
		mTitilelinear = (LinearLayout) findViewById(R.id.titilelinear);

		mTitilelinear.setLayoutParams(LP_Title);

		// The small layout is the starting state, matching mIsOriginImage = true set further down.
		mImageView.setLayoutParams(LP_S);
		((LinearLayout.LayoutParams) mImageView.getLayoutParams()).topMargin = 3;
		((LinearLayout.LayoutParams) mImageView.getLayoutParams()).leftMargin = 6;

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
		// If the history file is missing, an empty one is created and nothing is loaded. Otherwise
		// the first record in the parsed list fills the address, port, user, password and show
		// name used for connecting. An IOException is only printed, which leaves the StreamData
		// defaults in place.
		try {
			File file = new File(StreamData.RecordXmlname);
			if (!file.exists())
				file.createNewFile();
			else {
				FileInputStream inStream = new FileInputStream(file);
				StreamData.myHistoryRecList = ReadXML.ReadoutXML(inStream);
				if (StreamData.myHistoryRecList.size() > 0) {
					StreamData.ADDRESS = StreamData.myHistoryRecList.get(0)
							.getAd();
					StreamData.PORT = StreamData.myHistoryRecList.get(0)
							.getPt();
					StreamData.USERID = StreamData.myHistoryRecList.get(0)
							.getUn();
					StreamData.PASSWORD = StreamData.myHistoryRecList.get(0)
							.getPw();
					StreamData.SHOWNAME = StreamData.myHistoryRecList.get(0)
							.getSn();
				}
				inStream.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		StreamData.mContext = this;

		mTitle.setText(StreamData.SHOWNAME);
		// Only the channel buttons and play/pause take focus in touch mode. This lets focus start
		// on ch11, channel 0.
		for (int i = 10; i < 42; i++) {
			mCH[i].setFocusableInTouchMode(true);
		}
		mPlay.setFocusableInTouchMode(true);
		mPause.setFocusableInTouchMode(true);
		// mIsSel[10] is set below to match this initial focus on channel 0.
		mCH[10].requestFocus();

		for (int i = 0; i < 42; i++) {
			mCH[i].setOnTouchListener(this);
			mIsSel[i] = false;
		}
		mImageView.setOnTouchListener(this);

		// Only the first block of four channel buttons (slots 10 to 13) starts visible. The group
		// button brings the others into view.
		for (int i = 14; i < 42; i++) {
			mCH[i].setVisibility(View.INVISIBLE);
		}

		ThreadisTrue = true;
		mIsOriginImage = true;
		mIsSel[10] = true;
		mIsPlaying = false;
		mGroupNbr = 0;
		// GroupNum starts at two blocks and is replaced by (ChannelNum + 3) / 4 once the player
		// reports playing.
		GroupNum = 2;

		mPlayerCore = new MEPlayerCore();

		mSettings.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent settings = new Intent(AndroidV2.this,
						AndroidV2Settings.class);
				// Playback stops before leaving. IsinPlayerView = false keeps the poll thread from
				// reconnecting while settings are open, and onActivityResult sets it back and
				// restarts.
				if (mPlayerCore.GetPlayerState() == SDKError.Statue_PLAYING) {
					mPlayerCore.Player_Stop();
				}
				IsinPlayerView = false;
				startActivityForResult(settings, RESULT_SETTINGS);
			}
		});

		// Holding the D-pad centre key repeats the button's PTZ code the same
		// way a held touch does. Returning false leaves normal key handling in place. Key up is
		// handled in any state, so a hold ends even when playback stopped meanwhile.
		mPtzKeyListener = new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (GetPlayerState() == SDKError.Statue_PLAYING || event.getAction() == KeyEvent.ACTION_UP) {
					if (mCH[0] == v) {
						if ((event.getAction() == KeyEvent.ACTION_DOWN)
								&& keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
							Log.i("OnKeyListener", "down keyCode:" + keyCode);
							startTimer(6);
						} else if (event.getAction() == KeyEvent.ACTION_UP) {
							stopTimer();
							Log.i("OnKeyListener", "up keyCode:" + keyCode);
						}
					} else if (mCH[1] == v) {
						if ((event.getAction() == KeyEvent.ACTION_DOWN)
								&& keyCode == KeyEvent.KEYCODE_DPAD_CENTER)
							startTimer(7);
						else if (event.getAction() == KeyEvent.ACTION_UP)
							stopTimer();
					} else if (mCH[2] == v) {
						if ((event.getAction() == KeyEvent.ACTION_DOWN)
								&& keyCode == KeyEvent.KEYCODE_DPAD_CENTER)
							startTimer(9);
						else if (event.getAction() == KeyEvent.ACTION_UP)
							stopTimer();
					} else if (mCH[3] == v) {
						if ((event.getAction() == KeyEvent.ACTION_DOWN)
								&& keyCode == KeyEvent.KEYCODE_DPAD_CENTER)
							startTimer(8);
						else if (event.getAction() == KeyEvent.ACTION_UP)
							stopTimer();
					} else if (mCH[4] == v) {
						if ((event.getAction() == KeyEvent.ACTION_DOWN)
								&& keyCode == KeyEvent.KEYCODE_DPAD_CENTER)
							startTimer(10);
						else if (event.getAction() == KeyEvent.ACTION_UP)
							stopTimer();
					} else if (mCH[5] == v) {
						if ((event.getAction() == KeyEvent.ACTION_DOWN)
								&& keyCode == KeyEvent.KEYCODE_DPAD_CENTER)
							startTimer(11);
						else if (event.getAction() == KeyEvent.ACTION_UP)
							stopTimer();
					} else if (mCH[6] == v) {
						if ((event.getAction() == KeyEvent.ACTION_DOWN)
								&& keyCode == KeyEvent.KEYCODE_DPAD_CENTER)
							startTimer(12);
						else if (event.getAction() == KeyEvent.ACTION_UP)
							stopTimer();
					} else if (mCH[7] == v) {
						if ((event.getAction() == KeyEvent.ACTION_DOWN)
								&& keyCode == KeyEvent.KEYCODE_DPAD_CENTER)
							startTimer(13);
						else if (event.getAction() == KeyEvent.ACTION_UP)
							stopTimer();
					} else if (mCH[8] == v) {
						if ((event.getAction() == KeyEvent.ACTION_DOWN)
								&& keyCode == KeyEvent.KEYCODE_DPAD_CENTER)
							startTimer(14);
						else if (event.getAction() == KeyEvent.ACTION_UP)
							stopTimer();
					} else if (mCH[9] == v) {
						if ((event.getAction() == KeyEvent.ACTION_DOWN)
								&& keyCode == KeyEvent.KEYCODE_DPAD_CENTER)
							startTimer(15);
						else if (event.getAction() == KeyEvent.ACTION_UP) {
							stopTimer();
						}
					}
				}

				return false;
			}

		};
		// Only the ten pan/tilt buttons get the key listener; channel buttons respond to clicks
		// and touches.
		for (int i = 0; i < 10; i++)
			mCH[i].setOnKeyListener(mPtzKeyListener);

		mChanelClickListener = new View.OnClickListener() {
			public void onClick(View v) {
				Log.i("OnClickListener", "OnClickListener");
				for (int i = 10; i < 42; i++) {
					if (mCH[i] == v) {
						// The check i - 9 is the button's 1-based channel number. With ChannelNum
						// 8, the button in slot 18 is channel 9, so it shows the "Only have 8
						// Channels!" toast and does not switch.
						if (ChannelNum < i - 9) {

							// An existing toast is cancelled and its text replaced, rather than
							// making a new one, so repeated taps do not stack notices.
							if (mToast_Snap != null)
								mToast_Snap.cancel();
							else

								mToast_Snap = Toast.makeText(
										AndroidV2.this, "Only have "
												+ ChannelNum
												+ " Channels!",
										Toast.LENGTH_SHORT);

							mToast_Snap.setText("Only have "
									+ ChannelNum
									+ " Channels!");
							Message msg = new Message();
							msg.what = mToast_Snap_message;
							ToastShowhandler.sendMessage(msg);
							break;
						}

						// setback refuses only a repeat of the current channel while playing. The
						// first press on a new channel switches, and a press on the same channel
						// after a stop restarts it.
						if (setback(SChannel, i - 10)) {
							SChannel = i - 10;
							mPlayerCore.Change_Chanel(SChannel);
							mIsSel[i] = !mIsSel[i];
						}
						break;
					}
				}
			}
		};
		for (int i = 10; i < 42; i++) {
			mCH[i].setOnClickListener(mChanelClickListener);
		}

		// Playback starts on touch down, and false is returned so the button still gets its normal
		// pressed state and focus handling.
		mPlay.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN)
					mPlayerCore.Player_Start(SChannel);
				return false;
			}
		});
		mPause.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN)
					mPlayerCore.Player_Stop();
				return false;
			}
		});

		mPlay.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if ((event.getAction() == KeyEvent.ACTION_DOWN)
						&& keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
					mPlayerCore.Player_Start(SChannel);
				}
				return false;
			}
		});
		mPause.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if ((event.getAction() == KeyEvent.ACTION_DOWN)
						&& keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
					mPlayerCore.Player_Stop();
				}
				return false;
			}
		});

		// Toggles between the small layout and the enlarged one only while playing. Enlarging
		// hides the control panel and disables the group button so hidden channel blocks cannot be
		// cycled.
		mFull.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mPlayerCore.GetPlayerState() == SDKError.Statue_PLAYING) {
					if (mIsOriginImage) {
						mPlayLinear
								.setBackgroundResource(R.drawable.mainptzcontain_ex);
						mCLinear.setVisibility(View.GONE);
						mGroup.setClickable(false);
						mImageView.setLayoutParams(LP_B);
						((LinearLayout.LayoutParams) mImageView
								.getLayoutParams()).leftMargin = 5;
						mIsOriginImage = !mIsOriginImage;
					} else {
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
		mSnap.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (GetPlayerState() == SDKError.Statue_PLAYING) {
					// A snapshot is requested only when external storage is mounted; otherwise the
					// same toast path reports that no card is present.
					if (Environment.getExternalStorageState().equals(
							Environment.MEDIA_MOUNTED)) {

						mSnapPicture = true;

						if (mToast_Snap != null)
							mToast_Snap.cancel();
						else
						
							mToast_Snap = Toast.makeText(
									AndroidV2.this,R.string.savetips,
									Toast.LENGTH_SHORT);

						mToast_Snap.setText(R.string.savetips);
						Message msg = new Message();
						msg.what = mToast_Snap_message;
						ToastShowhandler.sendMessage(msg);
					}

					else
					{
						if (mToast_Snap != null)
							mToast_Snap.cancel();
						else

							mToast_Snap = Toast.makeText(
									AndroidV2.this, "No SDcard install!",
									Toast.LENGTH_SHORT);

						mToast_Snap.setText("No SDcard install!");
						Message msg = new Message();
						msg.what = mToast_Snap_message;
						ToastShowhandler.sendMessage(msg);
					}
				}
			}
		});
		// Each branch hides the block shown for mGroupNbr g, which is slots 10 + 4g to 13 + 4g,
		// and shows the next block. When g + 1 equals GroupNum it shows slots 10 to 13 instead.
		// With GroupNum 2 it goes: group 0 hides 10–13 and shows 14–17, group 1 hides 14–17 and
		// shows 10–13, then back to group 0.
		mGroup.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mGroupNbr == 0) {

					for (int i = 10; i < 14; i++)
						mCH[i].setVisibility(View.GONE);

					if (GroupNum == 1) {
						for (int i = 10; i < 14; i++)
							mCH[i]
									.setVisibility(View.VISIBLE);
					} else {
						for (int i = 14; i < 18; i++)
							mCH[i]
									.setVisibility(View.VISIBLE);
					}

					// The modulo wraps the index back to 0 after the last block. GroupNum must be
					// at least 1 here, because it is the divisor.
					mGroupNbr = (mGroupNbr + 1)
							% GroupNum;

					return;
				}
				if (1 == mGroupNbr) {
					for (int i = 14; i < 18; i++)
						mCH[i].setVisibility(View.GONE);

					if (GroupNum == 2) {
						for (int i = 10; i < 14; i++)
							mCH[i]
									.setVisibility(View.VISIBLE);
					} else {
						for (int i = 18; i < 22; i++)
							mCH[i]
									.setVisibility(View.VISIBLE);
					}

					mGroupNbr = (mGroupNbr + 1)
							% GroupNum;

					return;
				}
				if (2 == mGroupNbr) {
					for (int i = 18; i < 22; i++)
						mCH[i].setVisibility(View.GONE);

					if (GroupNum == 3) {
						for (int i = 10; i < 14; i++)
							mCH[i]
									.setVisibility(View.VISIBLE);
					} else {
						for (int i = 22; i < 26; i++)
							mCH[i]
									.setVisibility(View.VISIBLE);
					}

					mGroupNbr = (mGroupNbr + 1)
							% GroupNum;

					return;
				}
				if (3 == mGroupNbr) {
					for (int i = 22; i < 26; i++)
						mCH[i].setVisibility(View.GONE);

					if (GroupNum == 4) {
						for (int i = 10; i < 14; i++)
							mCH[i]
									.setVisibility(View.VISIBLE);
					} else {
						for (int i = 26; i < 30; i++)
							mCH[i]
									.setVisibility(View.VISIBLE);
					}

					mGroupNbr = (mGroupNbr + 1)
							% GroupNum;

					return;
				}
				if (4 == mGroupNbr) {
					for (int i = 26; i < 30; i++)
						mCH[i].setVisibility(View.GONE);

					if (GroupNum == 5) {
						for (int i = 10; i < 14; i++)
							mCH[i]
									.setVisibility(View.VISIBLE);
					} else {
						for (int i = 30; i < 34; i++)
							mCH[i]
									.setVisibility(View.VISIBLE);
					}

					mGroupNbr = (mGroupNbr + 1)
							% GroupNum;

					return;
				}
				if (5 == mGroupNbr) {
					for (int i = 30; i < 34; i++)
						mCH[i].setVisibility(View.GONE);

					if (GroupNum == 6) {
						for (int i = 10; i < 14; i++)
							mCH[i]
									.setVisibility(View.VISIBLE);
					} else {
						for (int i = 34; i < 38; i++)
							mCH[i]
									.setVisibility(View.VISIBLE);
					}

					mGroupNbr = (mGroupNbr + 1)
							% GroupNum;

					return;
				}
				if (6 == mGroupNbr) {
					for (int i = 34; i < 38; i++)
						mCH[i].setVisibility(View.GONE);

					if (GroupNum == 7) {
						for (int i = 10; i < 14; i++)
							mCH[i]
									.setVisibility(View.VISIBLE);
					} else {
						for (int i = 38; i < 42; i++)
							mCH[i]
									.setVisibility(View.VISIBLE);
					}

					mGroupNbr = (mGroupNbr + 1)
							% GroupNum;

					return;
				}
				// Block 7 (slots 38 to 41) is the last of the 32 channel buttons, so this branch
				// always returns to the first block.
				if (7 == mGroupNbr) {
					for (int i = 38; i < 42; i++)
						mCH[i].setVisibility(View.GONE);

					for (int i = 10; i < 14; i++) {
						mCH[i].setVisibility(View.VISIBLE);
					}
					mGroupNbr = (mGroupNbr + 1)
							% GroupNum;
				}

			}
		});
		mAbout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent about = new Intent(AndroidV2.this, AndroidV2About.class);
				startActivity(about);
			}
		});

		// Handles messages from the poll thread whose what is the polled state. An error code logs
		// the cause and restarts the player; any other code with ParamChange set starts it again
		// after a settings change.
		reconnectHandler = new Handler() {
			public void handleMessage(Message msg) {

				if ((msg.what == SDKError.NET_ERRO) || (msg.what == SDKError.Statue_ConnectFail) || (msg.what == SDKError.NET_NODATAERRO)
						|| (msg.what == SDKError.Exception_ERRO)) {
					if (msg.what == SDKError.Statue_ConnectFail) {
						Log.e("Reconect", "Statue_ConnectFail");
						mStatusBar.setText(R.string.connectserverfail);
					}

					else if (msg.what == SDKError.NET_ERRO)
						Log.e("Reconect", "SDKError.NET_ERRO");

					else if (msg.what == SDKError.NET_NODATAERRO)
						Log.e("Reconect", "SDKError.NET_NODATAERRO");

					else if (msg.what == SDKError.Exception_ERRO)
						Log.e("Reconect", "SDKError.Exception_ERRO");

					// Stopping first resets the player before it reconnects on the current
					// channel.
					mPlayerCore.Player_Stop();
					mPlayerCore.Player_Start(SChannel);

				}

				else if (ParamChange) {
					ParamChange = false;
					mPlayerCore.Player_Start(SChannel);

				}

				super.handleMessage(msg);
			}
		};
		// Runs on the main thread about every 600 ms. It reads the state again instead of trusting
		// the message, so the UI follows the player state at the moment it runs.
		stateHandler = new Handler() {
			public void handleMessage(Message msg) {
				int statue = GetPlayerState();

				if (statue == SDKError.Statue_ConnectFail) {
					mStatusBar.setText(R.string.connectserverfail);
					mPlay.setVisibility(View.VISIBLE);
					mPause.setVisibility(View.GONE);
				}
				else if (statue == SDKError.NET_ERRO) 
					mStatusBar.setText("Network erro");
				
				else if (statue == SDKError.NET_NODATAERRO) 
					mStatusBar.setText("No response");
				
				else if (statue == SDKError.Statue_PLAYING) {
					// Rotation is allowed only while playing; onConfigurationChanged then switches
					// between full-screen landscape and the portrait layout.
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
					mStatusBar.setText(R.string.play);
					ChannelNum=mPlayerCore.Get_ChanelNum();
					// Rounds up to whole blocks of four buttons: 8 channels give (8 + 3) / 4 = 2
					// groups and 9 channels give 3. Slots 10 up to 10 + ChannelNum - 1 are made
					// clickable.
					GroupNum=(ChannelNum+3)/4;
					for(int i=10;i<10+ChannelNum;i++)
					{
						mCH[i].setClickable(true);
					}
					
					// Play and pause share one spot: one shows while the other is gone, and focus
					// moves with them.
					if (mPause.getVisibility() == View.GONE) {
						mPause.setVisibility(View.VISIBLE);
						if (mPlay.hasFocus())
							mPause.requestFocus();
						mPlay.setVisibility(View.GONE);
					}
					
					// If the settings screen opened before this state was seen, playback is
					// stopped here as well.
					if (IsinPlayerView == false) {
						mPlayerCore.Player_Stop();
					}
				}
				else if (statue == SDKError.NET_LOGIN_ERROR_PASSWORD) 
					{
					   mStatusBar.setText(R.string.passworderro);
					   mPlayerCore.Player_Stop();
			          }
				else if (statue == SDKError.NET_LOGIN_ERROR_USER) 
					{
					   mStatusBar.setText(R.string.usererro);
					  mPlayerCore.Player_Stop();
		          	   }
				else if (statue == SDKError.NET_LOGIN_ERROR_TIMEOUT) 
				      	 {
				          mStatusBar.setText(R.string.loginfail);
				}
				else if (statue == SDKError.NET_LOGIN_ERROR_LOCKED) {
					mStatusBar.setText("Locked user");
					mPlayerCore.Player_Stop();
				}
				else if (statue == SDKError.Statue_Connecting)
					mStatusBar.setText(R.string.connectserver);
				
				else if (statue == SDKError.Statue_STOP) 
				{
					// A stop locks the screen to portrait again, which returns any landscape view
					// to the portrait layout.
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					mStatusBar.setText(R.string.stop);
					
					if (mPlay.getVisibility() == View.GONE) 
					{
						mPlay.setVisibility(View.VISIBLE);
						if (mPause.hasFocus())
							mPlay.requestFocus();

						mPause.setVisibility(View.GONE);
					}
					
					// In the small layout the image is enlarged only if the live state has gone
					// back to playing. In the enlarged layout the small layout is restored and
					// mIsOriginImage set to true, so each stop leaves the controls showing.
					if (mIsOriginImage) {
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
				    
						mPlayLinear.setBackgroundResource(R.drawable.mainptzcontain);
						mCLinear.setVisibility(View.VISIBLE);
						mImageView.setLayoutParams(LP_S);
						mGroup.setClickable(true);
						mIsOriginImage = !mIsOriginImage;
				
			        
				}

				}
				super.handleMessage(msg);
			}
		};

		StatueShow = new Handler() {
			public void handleMessage(Message msg) {
				mStatusBar.setText(R.string.connectserver);
			}
		};

		// Pending show requests are dropped first, so a burst of taps shows the toast once.
		ToastShowhandler = new Handler() {
			public void handleMessage(Message msg) {
				ToastShowhandler
						.removeMessages(mToast_Snap_message);
				if (msg.what == mToast_Snap_message)
					mToast_Snap.show();

			}
		};

		// Start this only after stateHandler and reconnectHandler are assigned: the loop posts to
		// both from its first pass, and a null handler there would end the thread.
		Thread ThreadGetStatu = new Thread(new Runnable() {
			public synchronized void run() {
				GetPlayerStateThread();
			}
		});
		// Priority 3 is below Thread.NORM_PRIORITY (5), so polling yields to the UI thread.
		ThreadGetStatu.setPriority(3);
		ThreadGetStatu.start();
	}

	/**
	 * On return from settings the title picks up a possibly changed show name and playback
	 * restarts on the current channel.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (RESULT_SETTINGS == requestCode) {
			mTitle.setText(StreamData.SHOWNAME);
			IsinPlayerView = true;
			mPlayerCore.Player_Start(SChannel);
		} else if (RESULT_SNAP == requestCode) {
			Log.i("AndroidV2", "RESULT_SNAP");
		}
	}

	/**
	 * Works only while playing. The daemon Timer fires at once and then every 200 ms, and each
	 * tick posts code i to handler, which passes it to SetPtz on the main thread. While a Timer
	 * exists, a new call schedules nothing, so only one held command repeats at a time.
	 */
	public void startTimer(final int i) {

		if(GetPlayerState()==SDKError.Statue_PLAYING)
		{
		TimerTask tt = new TimerTask() {

			@Override
			public void run() {
				Message msg = new Message();
				msg.what = i;
				Log.w("Test", "!!!!!!!");
				handler.sendMessage(msg);
			}
		};
		if (time == null) {
			time = new Timer(true);
			time.schedule(tt, 0, 200);
		}

	}}

	/**
	 * A cancelled Timer cannot take new tasks, so the field is set to null to let the next
	 * startTimer create a fresh one.
	 */
	public void stopTimer() {
		if (time != null) {
			time.cancel();
			time = null;
		}

	}

	public Timer time = null;

	/**
	 * Main-thread handler whose message what is the pan/tilt code passed to SetPtz.
	 */
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mPlayerCore.SetPtz(msg.what);
			super.handleMessage(msg);
		}
	};

	private View.OnKeyListener mPtzKeyListener;
	/**
	 * Drag origin and the number of 10-pixel steps already sent on each axis, reset on each touch
	 * down on the image.
	 */
	public static int curposx = 0;
	public static int curposy = 0;
	public static int curposindex = 0;
	public static int curposindexy = 0;

	/**
	 * Shared touch listener for all 42 channel and pan/tilt buttons and the image view. It always
	 * returns false so click listeners still run after it.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		Log.i("onTouch", "onTouch");
		if(GetPlayerState()==SDKError.Statue_PLAYING)
		{
		    mIsPlaying = true;
		}
		else
		{
			mIsPlaying = false;
		}

		// Pan/tilt slots map to codes: slot 0 to 6, 1 to 7, 2 to 9, 3 to 8, then slots 4 to 9 to
		// codes 10 to 15. Down starts the repeating timer and up stops it.
		if (mCH[0] == v) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				startTimer(6);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				stopTimer();
			}
		} else if (mCH[1] == v) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				startTimer(7);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				stopTimer();
			}
		} else if (mCH[2] == v) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				startTimer(9);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				stopTimer();
			}
		} else if (mCH[3] == v) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				startTimer(8);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				stopTimer();
			}
		} else if (mCH[4] == v) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				startTimer(10);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				stopTimer();
			}
		} else if (mCH[5] == v) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				startTimer(11);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				stopTimer();
			}
		} else if (mCH[6] == v) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				startTimer(12);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				stopTimer();
			}
		} else if (mCH[7] == v) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				startTimer(13);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				stopTimer();
			}
		} else if (mCH[8] == v) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				startTimer(14);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				stopTimer();
			}
		} else if (mCH[9] == v) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				startTimer(15);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				stopTimer();
			}
		} else if (mImageView == v) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				int x = (int) event.getX();
				int y = (int) event.getY();
				curposx = x;
				curposy = y;
				curposindex = 0;
				curposindexy = 0;
				Log.i(".......", "x is" + x + "y is" + y);
			} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
				int x = (int) event.getX();
				int y = (int) event.getY();
				// Integer division counts whole 10-pixel steps from the touch-down point. For a
				// down at x = 100 and a move to x = 135, the index is 3, which is above 0, so code
				// 8 is sent once and curposindex becomes 3. A later move back to x = 125 gives 2,
				// which sends code 9. One code per axis goes out per move event, however many
				// steps were crossed.
				int tmpcurposindex = (x - curposx) / 10;
				if (tmpcurposindex > curposindex) {
					curposindex = tmpcurposindex;
					mPlayerCore.SetPtz(8);
					Log.i(".......", "x1 is" + x + "y1 is" + y);
				} else if (tmpcurposindex < curposindex) {
					curposindex = tmpcurposindex;
					mPlayerCore.SetPtz(9);
					Log.i(".......", "x1 is" + x + "y1 is" + y);
				}
				// Vertical steps work the same way: a growing y sends 6 and a shrinking y sends 7.
				tmpcurposindex = (y - curposy) / 10;
				if (tmpcurposindex > curposindexy) {
					curposindexy = tmpcurposindex;
					mPlayerCore.SetPtz(6);
					Log.i(".......", "x1 is" + x + "y1 is" + y);
				} else if (tmpcurposindex < curposindexy) {
					curposindexy = tmpcurposindex;
					mPlayerCore.SetPtz(7);
					Log.i(".......", "x1 is" + x + "y1 is" + y);
				}
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				int x = (int) event.getX();
				int y = (int) event.getY();
				Log.i(".......", "x2 is" + x + "y2 is" + y);
				stopTimer();
			}
		} else {
			for (int i = 10; i < 42; i++) {
				if (mCH[i] == v) {
					// Buttons beyond the reported channel count do nothing on touch; the click
					// listener shows the toast for them.
					if (ChannelNum >= i-9)
					{
						if (setback(SChannel, i - 10)) 
						{
							if (event.getAction() == MotionEvent.ACTION_DOWN) 
							{
								// The channel switches on touch down. The click that follows finds
								// SChannel already equal, so setback blocks a second switch while
								// playing.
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
	 * Returns false only when current is the channel already in use and the player is playing; the
	 * callers then skip the channel change.
	 */
	boolean setback(int source, int current)
	{
		
		if(source==current&&GetPlayerState()==SDKError.Statue_PLAYING)
			return false;
			
		return true;
	}

	public int GetPlayerState() {
		int statu = 1;

		// Before the player core exists, the value 1 is returned unchanged.
		if (mPlayerCore != null)
			statu = mPlayerCore.GetPlayerState();

		return statu;
	}

	/**
	 * Runs on the background thread until ThreadisTrue is cleared. Every pass posts a state
	 * refresh and, while the player view is showing, a restart request for error states or a
	 * pending ParamChange.
	 */
	public void GetPlayerStateThread() {

		try {
			Log.i("GetPlayerStateThread first", "player statu is:");
			while (ThreadisTrue) {

				int nError = GetPlayerState();

				Log.i("GetPlayerStateThread", "player statu is:" + nError);
				stateHandler.sendMessage(stateHandler.obtainMessage());

				if (IsinPlayerView)
				{
					if ((nError == SDKError.Statue_ConnectFail)
							|| (nError == SDKError.NET_ERRO)
							|| (nError == SDKError.NET_NODATAERRO)
							|| (nError == SDKError.Exception_ERRO)
							|| ParamChange) 
					{
						Message msg = new Message();
						msg.what = nError;
						// msg.what carries the polled state, so reconnectHandler takes its error
						// branch first. ParamChange is acted on only when the state is not one of the
						// four error codes, and it stays set until then.
						reconnectHandler.sendMessage(msg);
					}

				}

				// This sleep sets the 600 ms polling period for both the state display and
				// reconnect attempts.
				Thread.sleep(600);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// Back ends the whole process instead of finishing the activity; the polling flag is
		// cleared first.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			ThreadisTrue = false;

			android.os.Process.killProcess(android.os.Process.myPid());
			flag = true;

		} else if (keyCode == KeyEvent.KEYCODE_BACK) {

			flag = true;
		}

		else
			return super.onKeyDown(keyCode, event);

		return flag;

	}

	@Override
	protected void onDestroy() {

		// Stopping the loop before the player stops keeps the loop from posting further updates or
		// reconnects.
		ThreadisTrue = false;
		super.onDestroy();

		mPlayerCore.Player_Stop();

		// SChannel is static and lives as long as the process, so it is reset here to start the
		// next launch on channel 0.
		SChannel = 0;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// In landscape the image fills the screen with LP_FULL and FIT_XY, and every other control
		// is hidden.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
			mImageView.setLayoutParams(LP_FULL);
			mCLinear.setVisibility(View.GONE);
			mStatusBar.setVisibility(View.GONE);
			mPlayLinear.setVisibility(View.GONE);
			mTitle.setVisibility(View.GONE);
		} else {
			mStatusBar.setVisibility(View.VISIBLE);
			mPlayLinear.setVisibility(View.VISIBLE);
			mTitle.setVisibility(View.VISIBLE);

			mImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			// Returning to portrait restores whichever of the small or enlarged layouts
			// mIsOriginImage records.
			if (mIsOriginImage) {
				mCLinear.setVisibility(View.VISIBLE);
				mImageView.setLayoutParams(LP_S);
				mGroup.setClickable(true);
			} else {
				mCLinear.setVisibility(View.GONE);
				mGroup.setClickable(false);
				mImageView.setLayoutParams(LP_B);
			}
		}

		super.onConfigurationChanged(newConfig);
	}
}
