/*
 * Exposes four public no-argument void methods, none of which changes any state.
 */
package com.midero.uplus.business;

public class UpgradePackageBusiness {

	
	public void GetUpgradePatch(){
		
	}
	
	public void ImportPackages(){
		
	}
	
	public void upgradeAllPackages(){
		
	}
	
	public void upgradeExistingPackage(){
		
	}
}
