/*
 * Every method here has an empty body, so calling any of them reads or writes nothing and has no
 * effect.
 */
package com.midero.uplus.dao;

import java.util.ArrayList;

public class JSONData {
  public void loadPackageJSONContent(ArrayList<String> paraIDs){

  }
  public void savePackageJSONContent(Object obj){

  }
  public void loadProblemsetAnswerJSONContent(){

  }
  public void saveProblemsetAnswerJSONContent(){

  }
  public void loadFeedbackJSONContent(){

  }
  public void saveFeedbackJSONContent(){

  }
  public void loadUserInfo(){

  }
  public void saveUserInfo(){

  }
  public void loadProblemEntity(){

  }
  public void saveProblemEntity(){

  }
}
