/*
 * Indexes package classification items by subject, then by a combined grade-and-term key, and
 * lists the publishers seen under each key. The constructor does all the work in one pass over the
 * items. The getters then read the nested maps, and the grade-term keys are sorted again on every
 * call.
 */
package com.midero.uplus.model;

import com.midero.uplus.dao.Constant;
import com.midero.uplus.utils.UplusUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ProblemPackageCatalog {
    private class SubjectCatalog {
        private Map<String, List<String>> gradeCatalog = new HashMap<String, List<String>>();
        
        public SubjectCatalog(){
        }
        
        public void add(PackageClassficationItem item){
        	// these two grades are not catalogued
        	if(item.gradeId == Constant.GradeType.Junior_Common || item.gradeId == Constant.SeniorGradeType.Senior_Common){
        		return;
        	}
        	// Grade and term ids are turned into strings and joined by UplusUtils into the map
        	// key.
        	String gradeFasciculeId = UplusUtils.getGradeFasciculeId(""+item.gradeId, ""+item.fasciculeId);
        	if(!gradeCatalog.containsKey(gradeFasciculeId)){
        		List<String> publishers = new ArrayList<String>();
        		gradeCatalog.put(gradeFasciculeId, publishers);
        	}
        	// Publishers are appended in item order with no duplicate check, so two items with the
        	// same grade, term and publisher list that publisher twice.
        	gradeCatalog.get(gradeFasciculeId).add(item.publisher);
        }
        
        public String[] getGradeFasciculeIds(){
        	ArrayList<String> gradeFascicules = new ArrayList<String>();
        	gradeFascicules.addAll(gradeCatalog.keySet());
	        // Keys are ordered by the first number from UplusUtils.getGradeIntArr, then by the
	        // second; for example, pairs (8,1), (7,2), (7,1) sort to (7,1), (7,2), (8,1).
	        Collections.sort(gradeFascicules, new Comparator<String>(){
				@Override
				public int compare(String gradeFasciculeId1, String gradeFasciculeId2) {
					int[] gradeArr1 = UplusUtils.getGradeIntArr(gradeFasciculeId1);
				    int[] gradeArr2 = UplusUtils.getGradeIntArr(gradeFasciculeId2);
					int delta = gradeArr1[0] - gradeArr2[0];
					return delta != 0 ? delta : gradeArr1[1] - gradeArr2[1];
				}
        	});
        	return gradeFascicules.toArray(new String[gradeFascicules.size()]);
        }
        
        public String[] getPublishers(String gradeFascicule){
        	// A key that is not in the map gives null here and a NullPointerException on the next
        	// line.
        	List<String> publishers = gradeCatalog.get(gradeFascicule);
        	return publishers.toArray(new String[publishers.size()]);
        }
    }
    
    private Map<String, SubjectCatalog> subjectCatalogs = new HashMap<String, SubjectCatalog>();
    
    public ProblemPackageCatalog(List<PackageClassficationItem> items){
        for(PackageClassficationItem item : items){
            // A subject gets a catalog even when all of its items are skipped as common grades, so
            // it still appears in getSubjects with an empty grade list.
            if(!subjectCatalogs.containsKey(item.subject)){
            	subjectCatalogs.put(item.subject, new SubjectCatalog());
            }
            SubjectCatalog subjectCatalog = subjectCatalogs.get(item.subject);
            subjectCatalog.add(item);
        }
    }
    
    public String[] getSubjects(){
    	// The keys come from a HashMap, so subjects are returned in no fixed order.
    	Set<String> subjectSet = subjectCatalogs.keySet();
    	return subjectSet.toArray(new String[subjectSet.size()]);
    }
    
    public String[] getGradeFasciculeIds(String subject){
    	// An unknown subject throws NullPointerException, because get returns null for it.
    	return subjectCatalogs.get(subject).getGradeFasciculeIds();
    }
    
    public String[] getPublishers(String subject, String gradeFascicule) {
    	return subjectCatalogs.get(subject).getPublishers(gradeFascicule);
    }
}
