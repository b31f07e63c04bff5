/*
 * A plain mutable bean for one recording's metadata, filled through its setters. It is
 * serializable so it can be passed whole between components. Numbers stay 0 and strings stay null
 * until they are set.
 */
package com.taltalia.bell.entity;

import java.io.Serializable;

/**
 * Serializable holder for one recording; the start and stop dates stay as unparsed strings.
 */
public class RecordFileInfo implements Serializable {
	/**
	 * The two interval values and the record type are stored exactly as given; this class sets no
	 * unit or range for them.
	 */
	private int intervalTimeFile;
	private int intervalTimeRecord;
	private int recordType;
	private String fileName;
	/**
	 * Duration is a whole int kept apart from the dates, and nothing here checks it against the
	 * start and stop strings.
	 */
	private int duration;
	private String videoStartDate;
	private String videoStopDate;

	public int getIntervalTimeFile() {
		return intervalTimeFile;
	}

	public void setIntervalTimeFile(int intervalTimeFile) {
		this.intervalTimeFile = intervalTimeFile;
	}

	public int getIntervalTimeRecord() {
		return intervalTimeRecord;
	}

	public void setIntervalTimeRecord(int intervalTimeRecord) {
		this.intervalTimeRecord = intervalTimeRecord;
	}

	public int getRecordType() {
		return recordType;
	}

	public void setRecordType(int recordType) {
		this.recordType = recordType;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public String getVideoStartDate() {
		return videoStartDate;
	}

	public void setVideoStartDate(String videoStartDate) {
		this.videoStartDate = videoStartDate;
	}

	public String getVideoStopDate() {
		return videoStopDate;
	}

	public void setVideoStopDate(String videoStopDate) {
		this.videoStopDate = videoStopDate;
	}

	/**
	 * Null fields print as the word null, because string concatenation converts them that way.
	 */
	@Override
	public String toString() {
		// Labels follow the previous value without separators, e.g. "fileName:
		// a.mp4duration:30videoStartDate:...".
		return "fileName: " + fileName + "duration:" + duration
				+ "videoStartDate:" + videoStartDate + "videoStopDate:"
				+ videoStopDate;
	}
}
