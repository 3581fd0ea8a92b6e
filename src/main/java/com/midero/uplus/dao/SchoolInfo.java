/*
 * Plain holder for a province, city and school selection with their ids and names.
 */
package com.midero.uplus.dao;

public class SchoolInfo {
   public int provinceId;
   public String provinceName;
   public int cityId;
   public String cityName;
   public int schoolId;
   public String schoolName;
   
   /**
    * Ids start at -1 while names stay null until set.
    */
   public SchoolInfo(){
	   provinceId = -1;
	   cityId = -1;
	   schoolId = -1;
   }

	@Override
	public String toString() {
		return "SchoolInfo [provinceId=" + provinceId + ", provinceName="
				+ provinceName + ", cityId=" + cityId + ", cityName="
				+ cityName + ", schoolId=" + schoolId + ", schoolName="
				+ schoolName + "]";
	}
   
}
