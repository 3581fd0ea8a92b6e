/*
 * Parses one problem JSON file into a ProblemEntity at construction time; getProblemEntity then
 * returns the result. String and integer fields are passed through UplusCipher.decrypt before use.
 * The first element of the data array fills the main problem, and each further element becomes a
 * sub-problem holding only its stem, one analysis field and its answer options. Any exception
 * during parsing is printed and recorded via DataCollectionHelper, which leaves problemEntity null
 * or partly filled.
 */
package com.midero.uplus.dao;

import android.text.TextUtils;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.midero.uplus.datecollection.DataCollectionHelper;
import com.midero.uplus.model.ProblemEntity;
import com.midero.uplus.model.ProblemIndex;
import com.midero.uplus.utils.JsonUtility;
import com.midero.uplus.utils.UplusCipher;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ProblemEntityJsonDao
{
  private ObjectMapper objectMapper;
  private ProblemEntity problemEntity;


  /**
   * Parsing runs here, so a caller only needs getProblemEntity afterwards.
   */
  public ProblemEntityJsonDao(File jsonFile)
  {
    objectMapper = JsonUtility.getObjectMapper();
    parse(jsonFile);
  }


  private void parse(File jsonFile)
  {
    try
    {
      JsonNode rootNode = objectMapper.readTree(jsonFile);
      // A root that is an array yields no entity, so getProblemEntity returns null.
      if (!rootNode.isArray())
      {
        problemEntity = new ProblemEntity();
        String type = jsonNodeToStr(rootNode.get("type"));
        problemEntity.setOriginalType(type);
        JsonNode node=rootNode.get("subject_id");
        if(node!=null){
            int subjectId = jsonNodeToInt(rootNode.get("subject_id"));
            // jsonNodeToInt returns -1 for missing or unparsable values, so only positive subject
            // ids are kept.
            if (subjectId > 0){
                problemEntity.setSubjectId(subjectId);
            }
        }
        
        JsonNode dataNode = rootNode.get("data");
        JsonNode data0Node = dataNode.get(0);
        if (data0Node != null)
        {
          JsonNode problemNode = data0Node.get("topic");
          if (problemNode.get("topic_phaseid") !=null) {
              int phaseId = jsonNodeToInt(problemNode.get("topic_phaseid"));
              // -1 marks a missing or unparsable phase, which leaves the entity's default phase
              // unchanged.
              if(phaseId!=-1){
                  problemEntity.setPhaseId(phaseId);
              }
          }
          problemEntity.setContent(jsonNodeToStr(problemNode.get("topic_stem")));
          problemEntity.setProblemSource(jsonNodeToStr(problemNode.get("topic_soursename")));
          problemEntity.setAnalysisOfFallibilities(jsonNodeToStr(problemNode.get("topic_analytic4")));
          problemEntity.setStepsOfSolution(jsonNodeToStr(problemNode.get("topic_analytic3")));
          problemEntity.setTestApproache(jsonNodeToStr(problemNode.get("topic_analytic2")));
          problemEntity.setTestRequiment(jsonNodeToStr(problemNode.get("topic_analytic")));
          String knowledgeStr = jsonNodeToStr(problemNode.get("topic_knowledgeids"));
          // An empty knowledge string yields an empty array from TextUtils.split.
          String[] knowledgeIds = TextUtils.split(knowledgeStr, ",");
          problemEntity.setKnowledgeIds(knowledgeIds);
          problemEntity.setPoints(jsonNodeToInt(problemNode.get("topic_point")));
          problemEntity.setProblemType(jsonNodeToInt(problemNode.get("topic_type")));
          problemEntity.setCategoryKey(jsonNodeToStr(problemNode.get("topic_keyword")));
          problemEntity.setDegree(jsonNodeToInt(problemNode.get("topic_difficulty")));
          problemEntity.setSummary(jsonNodeToStr(problemNode.get("summary")));
          
          JsonNode indexDataNode = data0Node.get("topindexs");
          ProblemIndex[] indexs = getProblemIndexs(indexDataNode);
          problemEntity.setIndexs(indexs);
          // Starts at 1 because element 0 is the main problem.
          for (int i = 1; i < dataNode.size(); i++)
          {
            ProblemEntity subProblemEntity = new ProblemEntity();
            JsonNode subDataNode = dataNode.get(i);
            JsonNode subProblemNode = subDataNode.get("topic");
            subProblemEntity.setContent(jsonNodeToStr(subProblemNode.get("topic_stem")));
            subProblemEntity.setTestApproache(jsonNodeToStr(subProblemNode.get("topic_analytic2")));
            ProblemIndex[] indexes = getProblemIndexs(subDataNode.get("topindexs"));
            subProblemEntity.setIndexs(indexes);
            problemEntity.addSubProblem(subProblemEntity);
          }
        }
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
      DataCollectionHelper.saveException("40 " + e.toString());
    }
  }


  private String jsonNodeToStr(JsonNode jsonNode)
  {
    // Missing nodes become an empty string instead of null.
    return null == jsonNode ? "" : UplusCipher.decrypt(jsonNode.asText());
  }


  /**
   * Returns -1 when the node is missing, when it decrypts to the text "null", or when it is not a
   * number, e.g. "12" gives 12 and "abc" gives -1.
   */
  private int jsonNodeToInt(JsonNode jsonNode)
  {
    if (null != jsonNode)
    {
      String str = UplusCipher.decrypt(jsonNode.asText());
      if (!"null".equals(str))
      {
        try
        {
          return Integer.parseInt(str);
        }
        catch (Exception e)
        {
          return -1;
        }
      }
    }
    return -1;
  }


  /**
   * Returns null when the node is not an array. CdetContent is decrypted, but CdetAnswer is read
   * directly as an integer, and only the value 1 marks a model answer.
   */
  private ProblemIndex[] getProblemIndexs(JsonNode indexDataNode)
  {
    if (indexDataNode.isArray())
    {
      List<ProblemIndex> problemIndexList = new ArrayList<ProblemIndex>();
      for (int i = 0; i < indexDataNode.size(); i++)
      {
        JsonNode indexData = indexDataNode.get(i);
        ProblemIndex problemIndex = new ProblemIndex();
        problemIndex.setContent(jsonNodeToStr(indexData.get("CdetContent")));
        problemIndex.setModelAnswer(indexData.get("CdetAnswer").asInt() == 1 ? true : false);
        problemIndexList.add(problemIndex);
      }
      return problemIndexList.toArray(new ProblemIndex[indexDataNode.size()]);
    }
    else
    {
      return null;
    }
  }


  public ProblemEntity getProblemEntity()
  {
    return problemEntity;
  }
}
