/*
 * Looks up the recorded file that contains one moment on a device. start() drops any earlier
 * session, takes the minute and second from the yyyyMMddHHmmss record date and opens a
 * GlnkChannel. After authorization the handler runs searchFile() over that hour, and each returned
 * item is tested for whether it contains the target time. The single instance holds all state, so
 * a new start() replaces the running search. Every outcome ends in onFailure(0) or onSuccess with
 * a RecordFileInfo, then disconnect().
 */
package com.taltalia.bell.channel2;

import android.os.Handler;
import android.os.Message;

import com.taltalia.common.util.Logger;
import com.taltalia.bell.entity.RecordFileInfo;
import com.taltalia.bell.entity.RecordInfo;

import glnk.client.DataSourceListener2;
import glnk.client.GlnkChannel;
import glnk.utils.DateUtil;

import java.util.Calendar;

/**
 * 录像检索
 */
public class RecordSearcher{
	private Calendar calendar;
	private RecordInfo deviceInfo;
	private FileInfoCallback callback;
	private RemoteSearchListener listener;
	private GlnkChannel glnkChannel;
	private int recordMinute;
	private int recordSecond;
	private boolean found = false;
	private RecordSearcher(){

	}

	private static class SingletonHolder{
		private static final RecordSearcher INSTANCE = new RecordSearcher();
	}

	public static RecordSearcher getInstance(){
		return SingletonHolder.INSTANCE;
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					callback.onFailure(0);
					disconnect();
					break;
				case 1:
					callback.onFailure(0);
					disconnect();
					break;
				case 2:
					searchFile();
					break;
				case 3:
					callback.onSuccess(msg.obj);
					disconnect();
					break;
				default:
					break;
			}
		}
	};

	public void start(RecordInfo deviceInfo, FileInfoCallback callback){
		disconnect();//断开上一次连接
		Logger.i("Remote \n" +
				">uid == > " + deviceInfo.getDevGid() + " \n" +
				">userName == > " + deviceInfo.getUserName() + " \n" +
				">password == > ******");
		// Characters 10–11 are the minute and 12–13 the second; a value ending in 3045 gives
		// minute 30 and second 45.
		recordMinute = Integer.parseInt(deviceInfo.getRecordDate().substring(10,12));
		recordSecond = Integer.parseInt(deviceInfo.getRecordDate().substring(12,14));
		found = false;
		this.callback = callback;
		this.deviceInfo = deviceInfo;
		calendar = Calendar.getInstance();
		calendar.setTime(DateUtil.getDateFromString(deviceInfo.getRecordDate(),"yyyyMMddHHmmss"));
		// A fresh listener per search; disconnect() nulls the field so an old listener's
		// disconnect is ignored.
		listener = new RemoteSearchListener();
		glnkChannel = new GlnkChannel(listener);
		glnkChannel.setMetaData(deviceInfo.getDevGid(),
				deviceInfo.getUserName(),
				deviceInfo.getPwd(), 0,2,0);
		glnkChannel.start();
	}
	/**
	 * Start and end of the range are both the record hour; results arrive through
	 * onRemoteFileSearchResp and onRemoteFileSearchItem.
	 */
	public void searchFile() {
		int destNo = glnkChannel.searchRemoteFile(1L, 255,
				calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
				calendar.get(Calendar.DAY_OF_MONTH) ,
				calendar.get(Calendar.HOUR_OF_DAY),
				calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
				calendar.get(Calendar.DAY_OF_MONTH) ,
				calendar.get(Calendar.HOUR_OF_DAY)) + 1;
		Logger.i("searchFile :" + destNo);
	}

	public void disconnect() {
		Logger.i("disconnectDev");
		listener = null;
		if (null != glnkChannel) {
			glnkChannel.stop();
			glnkChannel.release();
			glnkChannel = null;
		}
	}
	class RemoteSearchListener extends DataSourceListener2 {
		/**
		 * expectedCount comes from the search response; when receivedCount reaches it without a
		 * match the search fails.
		 */
		private int expectedCount = 0;
		private int receivedCount = 0;
		@Override
		public void onConnected(int mode, String ip, int port) {
			String message = "onConnected:  mode: " + mode + ", ip: " + ip
					+ ", port: " + port;
			Logger.i("onConnected :" + message);
		}

		@Override
		public void onAuthorized(int result) {
			Logger.i("onAuthorized: result:" + result);
			if (result == 1) {
				Logger.i("onAuthorized: CONNECT_SUCCESS" );
				handler.sendEmptyMessage(2);
			} else {
				handler.sendEmptyMessage(0);
			}
		}

		@Override
		public void onDisconnected(int errcode) {
			Logger.i("onDisconnected: errcode:" + errcode);
			// Only the current listener may report, and not after a match, so closing an old
			// channel does not fail a new search.
			if (!found && listener == this) {
				handler.sendEmptyMessage(0);
			}
		}

		@Override
		public void onIOCtrlByManu(byte[] data) {
			Logger.i("onIOCtrlByManu: data:");
		}

		@Override
		public void onPermision(int permission) {
			Logger.i("onPermision: arg0 :" + permission);
		}

		@Override
		public void onRemoteFileSearchResp(int result, int count) {
			Logger.i("onRemoteFileSearchResp: result : " + result + "count:" + count);
			// A count of 0 fails at once because no items will follow.
			if (0 == count) {
				handler.sendEmptyMessage(0);
			}
			expectedCount = count;
		}

		@Override
		public void onRemoteFileSearchItem(String filename, int recordType,
										   int startYear, int startMonth, int startDay, int startHour,
										   int startMinute, int startSecond, int startMillis, int endYear,
										   int endMonth, int endDay, int endHour, int endMinute,
										   int endSecond, int endMillis) {
			Logger.i("fitem:"
					+String.format(
					"onRemoteFileSearchItem, fileName: %s, recordType:%d, startTime:%d-%d-%d %d:%d:%d.%d, endTime:%d-%d-%d %d:%d:%d.%d",
					filename, recordType, startYear, startMonth, endDay, endHour, endMinute,startSecond,startMillis, endYear, endMonth, endDay, endHour, endMinute,  endSecond, endMillis));

			Logger.i("----startMinute:"+startMinute+
					"endMinute:"+endMinute+
					"callMinute:"+recordMinute);
			// Items that wrap past the hour get 60 added to the end minute, and the target minute
			// shifts the same way; a 58:00–02:00 file becomes 3480–7320 s and a target of 01:10
			// becomes 3670 s, inside it.
			if (endMinute < startMinute) endMinute += 60;
			int recordMinute = RecordSearcher.this.recordMinute;
			if (recordMinute<startMinute) recordMinute=recordMinute+60;

			int startTimeFile=startMinute*60+startSecond;
			int endTimeFile = endMinute*60+endSecond;
			int recordTime = recordMinute*60+recordSecond;
			Logger.i("startTimeFile:"+startTimeFile+
					"endTimeFile:"+endTimeFile+
					"recordTime:"+recordTime);
			// Start is inclusive and end exclusive; the result carries the file length and the
			// target's offset into it, both in seconds.
			if (recordTime>=startTimeFile&&recordTime<endTimeFile) {
				found = true;
				RecordFileInfo info = new RecordFileInfo();
				info.setRecordType(recordType);
				info.setFileName(filename);
				info.setIntervalTimeFile(endTimeFile-startTimeFile);
				info.setIntervalTimeRecord(recordTime-startTimeFile);
				handler.sendMessage(handler.obtainMessage(3,info));
			}
			// Every item counts; when the last expected one arrives with no match, code 0 ends the
			// search.
			if (++receivedCount == expectedCount && !found) {
				handler.sendEmptyMessage(0);
			}
		}
	}
}
