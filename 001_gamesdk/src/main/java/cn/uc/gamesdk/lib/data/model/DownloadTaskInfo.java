/*
 * A mutable record of one resource package download. versionCode starts null, the booleans false,
 * and state and size 0 until the setters fill them.
 */
package cn.uc.gamesdk.lib.data.model;

import cn.uc.gamesdk.lib.global.GlobalVars;

/**
 * A resource package download record; its resFlag is the current one unless set.
 */
public class DownloadTaskInfo {
	/**
	 * The default is read from GlobalVars.resFlag when each record is constructed, so later
	 * changes to the global leave existing records unchanged.
	 */
	private String resFlag = GlobalVars.resFlag;
	private String versionCode;
	private boolean incremental;
	private boolean finished;
	private int state;
	private long size;

	public String getResFlag() {
		return resFlag;
	}

	public void setResFlag(String resFlag) {
		this.resFlag = resFlag;
	}

	public String getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(String versionCode) {
		this.versionCode = versionCode;
	}

	public boolean isIncremental() {
		return incremental;
	}

	public void setIncremental(boolean incremental) {
		this.incremental = incremental;
	}

	public boolean isFinished() {
		return finished;
	}

	public void setFinished(boolean finished) {
		this.finished = finished;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}
}
