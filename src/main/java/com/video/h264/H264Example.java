/*
 * Decodes queued video frames on a background thread into one shared RGB_565 buffer and shows each
 * frame on an image view through a handler, saving a JPEG snapshot when asked. Decode_Start builds
 * the decoders and the display handler, then starts a thread that runs Decode(). Decode() polls
 * MESourceControl.mPacket while isTrue holds, picks a decoder by StreamData.VideoType and posts
 * one message per frame that decoded. Decode_stop clears the flag and then, under this object's
 * lock, cleans up the decoders. The two threads share pRGBBuffer under its own monitor, and
 * VideoWidth and VideoHeight are written by the decoder and read by the handler.
 */
package com.video.h264;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.FenmeRa.AndroidV2;
import com.FenmeRa.MESourceLayer.MESourceControl;
import com.FenmeRa.MESourceLayer.StreamData;
import com.FenmeRa.MESourceLayer.TSourceFrame;
import com.video.VideoFrameInfor;
import com.video.mpeg4.Mpeg4decode;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;

public class H264Example {

	/**
	 * Static, so it counts frames across every instance; it is incremented only after a decode
	 * call returns without throwing.
	 */
	static int index = 0;
	/**
	 * These defaults size the bitmap only until the first decoded frame overwrites them.
	 */
	private int VideoWidth = 352;
	private int VideoHeight = 288;
	private H264decode Decode = null;
	private Mpeg4decode mpeg4Decode = null;
	private Handler H = null;
	private final static String ALBUM_PATH = "/sdcard/MeyePic/";
	private byte[] BmpBuffer = null;
	private long StartTime = 0;
	private Bitmap bm = null;
	/**
	 * Volatile so the decode thread sees the false written by Decode_stop.
	 */
	private volatile boolean isTrue = false;
	/**
	 * Sized for 414720 pixels at 2 bytes each (RGB_565). The decode thread fills it and the
	 * handler reads it, each holding its lock, so a frame is copied whole.
	 */
	private  ByteBuffer pRGBBuffer = ByteBuffer.allocate(414720 * 2);
	public void Decode_Start() {

		Decode = new H264decode();
		mpeg4Decode = new Mpeg4decode();
		StartTime = System.currentTimeMillis();
		isTrue = true;

		// Created without a Looper argument, so it binds to the looper of the thread calling
		// Decode_Start, and each message draws there.
		H = new Handler() {
			public void handleMessage(Message msg) {
				try {
					long endTime = System.currentTimeMillis();
					AndroidV2.mImageView.invalidate();

					// The old bitmap is recycled before the new one replaces it in the view below.
					if (bm != null)
						bm.recycle();
					long DrawStartTime = System.currentTimeMillis();
					synchronized (pRGBBuffer) {
						bm = Bitmap.createBitmap(VideoWidth, VideoHeight,
								Bitmap.Config.RGB_565);
						// copyPixelsFromBuffer reads from the current position, and the decoder
						// may have moved it, so it is rewound first.
						pRGBBuffer.position(0);
						bm.copyPixelsFromBuffer(pRGBBuffer);
					}
					AndroidV2.mImageView.setImageBitmap(bm);

					// The flag is cleared only after the file is written and scanned, so if
					// writing throws, the next drawn frame tries again.
					if (AndroidV2.mSnapPicture) {
						File dirFile = new File(ALBUM_PATH);
						String JpgFilename = null;
						if (!dirFile.exists()) {
							dirFile.mkdir();
						}

						Date currentTime = new Date();

						// The name gets 14 digits down to the second, so two snapshots in the same
						// second share one file name.
						SimpleDateFormat formatter = new SimpleDateFormat(
								"yyyyMMddHHmmss");
						String dateString = formatter.format(currentTime);
						JpgFilename = ALBUM_PATH + "eyePicture_" + dateString
								+ ".jpeg";

						File myCaptureFile = new File(JpgFilename);
						FileOutputStream fos = new FileOutputStream(
								myCaptureFile);
						bm.compress(Bitmap.CompressFormat.JPEG, 80, fos);
						fos.flush();
						fos.close();

						// let the media scanner pick up the new picture
						Intent intent = new Intent(
								Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
						Uri uri = Uri
								.fromFile(new File(JpgFilename));
						intent.setData(uri);
						StreamData.mContext.sendBroadcast(intent);

						AndroidV2.mSnapPicture = false;
					}

					AndroidV2.mImageView.postInvalidate();
					Log.d("Draw", "Draw cost time is"
							+ (System.currentTimeMillis() - DrawStartTime));
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

			}
		};

		// The thread runs Decode() once and ends when that loop returns.
		Thread ThreadDecode = new Thread(new Runnable() {
			public synchronized void run() {
				Log.d("Decoder", "run");
				Decode();

			}
		});

		ThreadDecode.setPriority(Thread.NORM_PRIORITY);
		ThreadDecode.start();
	}
	
	private void scanFile(Context context, String filePath){
		Bundle params = new Bundle();
		params.putString("filepath", filePath);
	}

	/**
	 * Created when the object is built, so it binds to that thread's looper; it blanks the view
	 * after decoding stops.
	 */
	final Handler myhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			AndroidV2.mImageView.setImageBitmap(null);
			AndroidV2.mImageView.postInvalidate();
			super.handleMessage(msg);
		}
	};

	/**
	 * Holds this object's lock for the whole loop, which is what Decode_stop waits on.
	 */
	synchronized void Decode() {

		while (isTrue) {

			try {
				// While the queue is empty, the outer loop polls it every 20 ms.
				Thread.sleep(20);
			} catch (Exception e1) {
				e1.printStackTrace();
			}

			while (!MESourceControl.mPacket.isEmpty() && isTrue) {
				StartTime = System.currentTimeMillis();

				TSourceFrame mFrame = MESourceControl.mPacket.deQueue();
				VideoFrameInfor tmpFrameInfor = null;
				try {
					// The buffer wraps the frame's own array, and its limit is iLen.
					ByteBuffer pInBuffer = ByteBuffer.wrap(mFrame.iData, 0,
							mFrame.iLen);
					pInBuffer.position(0);

					int DecodeLength = 0;

					synchronized (pRGBBuffer) {
						if (pRGBBuffer != null) {
							pRGBBuffer.position(0);
						}

						// H264, HI_H264 and any type not listed use the H264 decoder, and only
						// MPEG4 uses mpeg4Decode.
						if (StreamData.VideoType == StreamData.DH_ENCODE_VIDEO_H264
								|| StreamData.VideoType == StreamData.DH_ENCODE_VIDEO_HI_H264) {
							tmpFrameInfor = Decode.DecodeOneFrame(pInBuffer,
									pRGBBuffer);
							VideoWidth = tmpFrameInfor.VideoWidth;
							VideoHeight = tmpFrameInfor.VideoHeight;
							DecodeLength = tmpFrameInfor.DecodeLength;
						} else if (StreamData.VideoType == StreamData.DH_ENCODE_VIDEO_MPEG4) {
							
							tmpFrameInfor = mpeg4Decode.DecodeOneFrame(pInBuffer, pRGBBuffer);
							VideoWidth = tmpFrameInfor.VideoWidth;
							VideoHeight = tmpFrameInfor.VideoHeight;
							DecodeLength = tmpFrameInfor.DecodeLength;
						} else {
							tmpFrameInfor = Decode.DecodeOneFrame(pInBuffer,
									pRGBBuffer);
							VideoWidth = tmpFrameInfor.VideoWidth;
							VideoHeight = tmpFrameInfor.VideoHeight;
							DecodeLength = tmpFrameInfor.DecodeLength;
						}
						// A decoded height of 242 is shown as 240.
						if(VideoHeight == 242){
							VideoHeight  = 240;
						}
					}
					
					Log.d("Decode", "Decode cost time is"
							+ (System.currentTimeMillis() - StartTime));
					Log.d("DecodeLength statu", "VideoWidth is:" + VideoWidth
							+ "VideoHeight is:" + VideoHeight);
					index++;
					// Only a positive decode length posts a redraw.
					if (DecodeLength > 0) {
						H.sendMessage(H.obtainMessage());

						Log.i("Decoder",
								"left mPacket is"
										+ MESourceControl.mPacket.size());
						// pace decoding by the number of queued packets
						if (MESourceControl.mPacket.size() < 6) {
							// For example, 25 queued packets skip the first two tests and sleep 5
							// ms, while 8 queued packets match no test and get no sleep.
							Thread.sleep(20);
						} else if (MESourceControl.mPacket.size() > 30) {
							Thread.sleep(3);
						}

						else if (MESourceControl.mPacket.size() > 20) {
							Thread.sleep(5);
						} else if (MESourceControl.mPacket.size() > 10) {
							Thread.sleep(10);
						}

					} else {
						// On a failed decode the H264 decoder is replaced by a fresh instance,
						// whichever type was decoded.
						if (Decode != null) {
							Decode.Cleanup();
							Decode = null;
						}
						Decode = new H264decode();
						Log.d("decode statu", "decode fail.........");
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		}

		// Reached once isTrue is false, so the view is cleared after the last frame.
		myhandler.sendMessage(myhandler.obtainMessage());

		return;
	}

	public void Decode_stop() throws InterruptedException {

		isTrue = false;
		// Decode() holds this object's lock until its loop ends, so the decoders are cleaned up
		// only once the frame in hand is done.
		synchronized (this) {
			if (Decode != null) {
				// The 200 ms wait gives the decode thread time to see the cleared flag.
				Thread.sleep(200);
				Decode.Cleanup();
				Decode = null;
			}

			if (mpeg4Decode != null) {
				mpeg4Decode.Cleanup();
				mpeg4Decode = null;
			}
		}

	}

	/**
	 * Integer math truncates the result, so an iRate of 25 gives 2775 / 100 = 27.
	 */
	public int GetFrameTime(int iRate) {
		int iRet = 0;

		iRet = (iRate * 111) / 100;
		return iRet;
	}
	
	/**
	 * Needs Decode_Start first, because mpeg4Decode must be non-null. Returns 0 on an empty read or
	 * any exception.
	 */
	public int testMpeg4decode() throws Exception
	{
		 File h264file = new File("/data/mepg4frame0.data");
		 try
		 {
			 InputStream mpg4stream =new FileInputStream(h264file);
			 ByteBuffer pInBuffer = ByteBuffer.allocate(1024*50);
			 pInBuffer.position(0);
			// A single read call fills at most 51200 bytes, so only the start of a longer file is
			// decoded.
			int datalength = mpg4stream.read(pInBuffer.array(), pInBuffer.position(), 1024*50);
			mpg4stream.close();
			if(datalength > 0)
	           {
	        	   pInBuffer.position(0);
	        	   long tmpStartTime = System.currentTimeMillis();
	        	   // The output goes into the shared buffer without its lock, and the width and
	        	   // height it reports replace the display size.
	        	   VideoFrameInfor tmpFrameInfor = mpeg4Decode.DecodeOneFrame(pInBuffer, pRGBBuffer);
					VideoWidth = tmpFrameInfor.VideoWidth;
					VideoHeight = tmpFrameInfor.VideoHeight;
					int DecodeLength = tmpFrameInfor.DecodeLength;
					Log.d("Decode", "Mpeg4Decode cost time is"
							+ (System.currentTimeMillis() - tmpStartTime));
					return DecodeLength;
	           }
		 }
		 catch(Exception e)
		 {
			 e.printStackTrace();
		 }
		 return 0;
		
	}

}
