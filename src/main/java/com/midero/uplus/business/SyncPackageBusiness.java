/*
 * Exposes three public no-argument void methods; calling them has no effect.
 */
package com.midero.uplus.business;

public class SyncPackageBusiness {

	public void SyncPackageContentFile(){
		
		
	}
	
	public void SyncProblemCotent(){
		
		
	}
	
	public void SyncProblemsetTable(){
		
		
	}
}
