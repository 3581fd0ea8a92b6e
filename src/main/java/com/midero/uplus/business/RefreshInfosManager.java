/*
 * Keeps a paged list of items for refresh and load-more screens, along with the last page
 * received, which decides whether another page may exist. setInfos replaces both lists, while
 * setCacheInfos appends only the items not already shown and records the page. haveMoreInfos
 * compares both sizes with the page size, which defaults to 20.
 */
package com.midero.uplus.business;

import com.midero.IManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 刷新接口管理
 */
public class RefreshInfosManager<T> implements IManager{

	private final int DEFAULT_PAGE_COUNT=20;
	private List<T> infos;
	private List<T> cacheInfos;
	private int count=DEFAULT_PAGE_COUNT;
	
	public void setPageCount(int count){
		this.count=count;
	}
	/**
	 * 数据是否还有更多未查询的
	 * @return
	 */
	public boolean haveMoreInfos(){
		// For example, with page size 20, 40 shown items and a last page of 20 returns true, while
		// a last page of 7 returns false.
		return getInfosSize()>=count && getCachePostsSize()>=count; 		
	}
	
	public List<T> getInfos() {
		return infos;
	}
	
	public void setInfos(List<T> infos) {
		this.infos = infos;
		// Both fields now refer to the same list, so later appends to infos also change the cached
		// page size.
		this.cacheInfos=infos;
	}
	
	public List<T> appendHeadInfo(T t){
		if(this.infos==null){
			this.infos=new ArrayList<T>();
		}
		this.infos.add(0, t);
		return this.infos;
	}

	public List<T> appendFootInfo(T t){
		if(this.infos==null){
			this.infos=new ArrayList<T>();
		}
		this.infos.add(t);
		return this.infos;
	}

	public void setCacheInfos(List<T> infos) {
		// The page is copied before removeAll runs, because removeAll changes the caller's list.
		// The recorded size therefore includes items that were already shown.
		this.cacheInfos=infos==null ? null : new ArrayList<T>(infos);
		if (this.infos==null) {
			this.infos = new ArrayList<T>();
		}
		if(infos!=null){
			// Items equal to ones already shown are removed from the caller's list, so only new
			// items are appended at the end.
			infos.removeAll(this.infos);
			this.infos.addAll(infos);
		}
	}
	
	public void deleteCacheInfo(T t){
		if(this.infos!=null){
			// Only the shown list changes; the cached page keeps the item.
			this.infos.remove(t);
		}
	}
	
	public int getInfosSize(){
		return getListSize(infos);
	}
	
	public T getLastInfo(){
		// With an empty list this asks for index -1, which getInfo turns into null.
		return getInfo(getInfosSize()-1);
	}
	
	public T getInfo(int position){
		if(getInfosSize()>0 && position>=0 && position<=getInfosSize()-1){
			return getInfos().get(position);
		}
		return null;
	}
	
	public int getCachePostsSize(){
		return getListSize(cacheInfos);
	}

	@Override
	public void destroy() {

	}

	private int getListSize(List<?> infos){
		if (infos==null) {
			return 0;
		}
		return infos.size();
	}
}
