/*
 * Thin query layer over the commodity DAO obtained from DaoManager. The three recommendation
 * methods choose category types and a descending flag, then share one helper. That helper passes
 * the given grade level together with two fixed grade labels to the DAO. The other methods pass
 * page filters, an id, a relation id or an id list straight through.
 */
package com.midero.uplus.business;

import com.midero.uplus.dao.CommidityDao;
import com.midero.uplus.dao.DaoManager;
import com.midero.uplus.model.Commidity;
import com.midero.uplus.model.PackageCategoryType;

import java.util.ArrayList;
import java.util.List;

public class QueryCommidityBusiness {
	/**
	 * 获取同步训练推荐
	 */
	public List<Commidity> getSyncRecommendCommidities(String gradeLevel) {
		Integer[] categoryTypeArr = new Integer[] { PackageCategoryType.EXERCISE_PACKAGE };
		return getRecommendCommidities(categoryTypeArr, gradeLevel, false);
	}
	/**
	 * 获取模考冲刺推荐
	 */
	public List<Commidity> getMockRecommendCommidities(String gradeLevel) {
		Integer[] categoryTypeArr = new Integer[] { PackageCategoryType.UNIT_EXAMINATION_PACKAGE, PackageCategoryType.TERM_EXAMINATION_PACKAGE };
		return getRecommendCommidities(categoryTypeArr, gradeLevel, false);
	}
	/**
	 * 获取真题试卷推荐
	 * @param gradeLevel
	 */
	public List<Commidity> getRealExamRecommendCommidities(String gradeLevel) {
		Integer[] categoryTypeArr = new Integer[] { PackageCategoryType.REAL_PAPER_PACKAGE, PackageCategoryType.ENTRANCE_EXAMINATION_PACKAGE };
		return getRecommendCommidities(categoryTypeArr, gradeLevel, true);
	}
	/**
	 * The DAO receives the caller's grade level plus the two fixed labels. typeDesc is passed
	 * unchanged; only the real-exam recommendation sets it to true.
	 */
	private List<Commidity> getRecommendCommidities(Integer[] categoryTypeArr, String gradeLevel, boolean typeDesc) {
		CommidityDao commidityDao = DaoManager.getInstance().getCommidityDao();
		String[] includeGradeList = { gradeLevel, "\u521d\u4e2d\u901a\u7528", "\u9ad8\u4e2d\u901a\u7528" };
        return commidityDao.getRecomendCommidities(categoryTypeArr, includeGradeList, typeDesc);
	}
	public List<Commidity> getOnePageOfCommidityInfo(String subject, String publisher, String grade,
			String fascicule, String area, String year, int pagePos,int dataType) {
		return DaoManager.getInstance().getCommidityDao().getOnePageOfCommidityInfo(subject, publisher, grade, fascicule, area, year, pagePos,dataType);
	}
	public Commidity getCommidityById(String id){
		// A null id returns null without touching the DAO.
		if(id==null){
			return null;
		}
		CommidityDao commidityDao = DaoManager.getInstance().getCommidityDao();
		Commidity commidity = commidityDao.getCommidityById(id);
		return commidity;
	}
	
	public Commidity getCommidityByRelId(String relId){
		CommidityDao commidityDao = DaoManager.getInstance().getCommidityDao();
		// relId is passed on unchecked, unlike the id lookups.
		return commidityDao.getCommidityByRelId(relId);
	}
	
	public List<Commidity> getCommidityByIds(String[] ids){
		// A null array gives an empty list rather than null.
		if(ids==null){
			return new ArrayList<Commidity>();
		}
		CommidityDao commidityDao = DaoManager.getInstance().getCommidityDao();
		return commidityDao.getAllCommidityByIds(ids);
	}
}
