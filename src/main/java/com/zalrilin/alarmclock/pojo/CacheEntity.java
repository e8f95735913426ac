package com.zalrilin.alarmclock.pojo;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One entry of UAiDataCache: either a page list (datas, with its paging state) or a single object
 * (data), or both. saveTime is stamped by UAiDataCache.saveCache.
 */
public class CacheEntity implements Serializable {

	private boolean hasMore;
	private int pageIndex;
	private ArrayList<?> datas;
	private Serializable data;
	private long saveTime;

	/**
	 * pageIndex is the next page to request; pageSize is the page length the list was read with.
	 */
	public CacheEntity(boolean hasMore, int pageIndex, int pageSize, ArrayList<?> datas) {
		this.hasMore = hasMore;
		this.pageIndex = pageIndex;
		this.datas = datas;
	}

	public CacheEntity(Serializable data) {
		this.data = data;
	}

	public boolean isHasMore() {
		return hasMore;
	}

	public int getPageIndex() {
		return pageIndex;
	}

	public ArrayList<?> getDatas() {
		return datas;
	}

	public void setDatas(ArrayList<?> datas) {
		this.datas = datas;
	}

	/**
	 * A copy of the cached list, so a screen can change its list without changing the cache.
	 */
	@SuppressWarnings("rawtypes")
	public ArrayList getCacheDatas() {
		return datas == null ? null : new ArrayList<Object>(datas);
	}

	public Serializable getData() {
		return data;
	}

	public void setData(Serializable data) {
		this.data = data;
	}

	public long getSaveTime() {
		return saveTime;
	}

	public void setSaveTime(long saveTime) {
		this.saveTime = saveTime;
	}
}
