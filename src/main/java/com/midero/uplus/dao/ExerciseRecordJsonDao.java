/*
 * Keeps a rolling history of ExerciseRecord objects as a JSON array in one file. The constructor
 * loads the array once into rootNode. Each append changes that in-memory array and rewrites the
 * whole file, and getExerciseRecords converts the cached nodes back into records. If loading
 * fails, rootNode stays null, appends do nothing and reads return an empty list.
 */
package com.midero.uplus.dao;

import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.midero.uplus.datecollection.DataCollectionHelper;
import com.midero.uplus.model.ExerciseRecord;
import com.midero.uplus.utils.JsonUtility;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ExerciseRecordJsonDao {
	private ObjectMapper mapper = JsonUtility.getObjectMapper();
	
	/**
	 * Limit on stored records; once it is reached, each append first drops the oldest entry.
	 */
	private static final int historyLength = 20;

	private File jsonFile;
	
	private ArrayNode rootNode;
	
	
	public ExerciseRecordJsonDao(File jsonFile) {
		this.jsonFile = jsonFile;
		try {
			if(jsonFile.exists()){
				rootNode = (ArrayNode)mapper.readTree(jsonFile);
			}else{
				rootNode = new ArrayNode(mapper.getNodeFactory());
			}
		} catch (JsonProcessingException e) {
			rootNode = null;
			e.printStackTrace();
			DataCollectionHelper.saveException("9 ");
		}catch (IOException e) {
			rootNode = null;
			e.printStackTrace();
			DataCollectionHelper.saveException("10 ");
		}
	}
	
	/**
	 * Example: with 20 records, index 0 is removed and the new record is added at the end, leaving
	 * 20. A failed write leaves the in-memory array changed while the file keeps its old contents.
	 */
	public void appendExerciseRecord(ExerciseRecord exerciseRecord){
		if(rootNode != null){
			if(rootNode.size() >= historyLength){
				rootNode.remove(0);
			}
			rootNode.add(mapper.valueToTree(exerciseRecord));
			try {
				mapper.writeValue(jsonFile, rootNode);
			} catch (JsonGenerationException e) {
				e.printStackTrace();
				DataCollectionHelper.saveException("2");
			} catch (JsonMappingException e) {
				e.printStackTrace();
				DataCollectionHelper.saveException("3");
			} catch (IOException e) {
				e.printStackTrace();
				DataCollectionHelper.saveException("4");
			}
		}
	}

	public List<ExerciseRecord> getExerciseRecords() {
		ArrayList<ExerciseRecord> exerciseHistories = new ArrayList<ExerciseRecord>();
		if(rootNode != null){
			for(int i = 0;i < rootNode.size();i++){
				exerciseHistories.add(mapper.convertValue(rootNode.get(i), ExerciseRecord.class));
			}
			
		}
		return exerciseHistories;
	}
}
