/*
 * Parses a package content JSON tree into three results: one ProblemPackage, a flat list of
 * ProblemSets, and IDRelation rows that link each set to every ancestor node. The constructor does
 * all the work. It reads the package fields from the root, then walks the tree depth-first while a
 * stack holds the (id, name) path. When a node's first child has a true paper_flag, all of that
 * node's children become ProblemSets, and its childNodes array is removed from the tree. The
 * trimmed tree is kept for savePackageContent. Any failure during parsing resets the collected
 * state through init.
 */
package com.midero.uplus.dao;

import android.util.Pair;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.midero.uplus.datecollection.DataCollectionHelper;
import com.midero.uplus.model.IDRelation;
import com.midero.uplus.model.ProblemPackage;
import com.midero.uplus.model.ProblemSet;
import com.midero.uplus.utils.JsonUtility;
import com.midero.uplus.utils.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * 解析packageContent.json文件
 * 
 * 
 */
public class AppBookJsonDAO
{
	/**
	 * Filled from root-level fields by getPackageInfo. Its id and category type are copied onto
	 * every extracted set, so it must be read before the traversal.
	 */
	private ProblemPackage problemPackage;
	private ArrayList<ProblemSet> problemSets;
	private ArrayList<IDRelation> idRelations;
	private ObjectMapper objectMapper;
	/**
	 * Holds the ancestor path of the node being visited, with the root at index 0. An entry is
	 * pushed on entering a node that has childNodes and popped on leaving it.
	 */
	private Stack<Pair<String, String>> parentIdStack;
	/**
	 * Assigned only after a full successful parse, so it holds the tree with paper nodes stripped.
	 * It stays null when parsing failed.
	 */
	private JsonNode packageContent;

	public AppBookJsonDAO(File packageContentFile)
	{
		init();
		parse(packageContentFile);
	}

	public AppBookJsonDAO(InputStream inputStream)
	{
		init();
		parse(inputStream);
	}

	/**
	 * Creates fresh containers. The parse error handler also calls it, so a half-filled result is
	 * discarded and the getters return empty data.
	 */
	private void init()
	{
		objectMapper = JsonUtility.getObjectMapper();
		problemPackage = new ProblemPackage();
		problemSets = new ArrayList<ProblemSet>();
		idRelations = new ArrayList<IDRelation>();
		parentIdStack = new Stack<Pair<String, String>>();
	}

	public ProblemPackage getProblemPackage()
	{
		return problemPackage;
	}

	/**
	 * Returns a new array of the collected sets rather than the list itself.
	 */
	public ProblemSet[] getProblemSets()
	{
		return problemSets.toArray(new ProblemSet[problemSets.size()]);
	}

	/**
	 * Returns the internal list directly, so changes made by the caller show up in this object's
	 * data.
	 */
	public List<IDRelation> getIDRealtions()
	{
		return idRelations;
	}
	
	/**
	 * Returns false without writing when parsing failed. Otherwise it returns true only when the
	 * write completes without an exception.
	 */
	public boolean savePackageContent(File saveFile)
	{
		boolean saveRet = false;
		if (packageContent != null)
		{
			try
			{
				objectMapper.writeValue(saveFile, packageContent);
				saveRet = true;
			}
			catch (Exception e)
			{
				LogUtil.e("uclass", "failed to save package content file.");
				DataCollectionHelper.saveException("51 " + e.toString());
			}
		}
		return saveRet;
	}

	private void parse(File packageContentFile)
	{
		try
		{
			// A missing file is only printed, and the object keeps the empty state created by
			// init.
			parse(new FileInputStream(packageContentFile));
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
	}

	private void parse(InputStream packageContentInputStream)
	{
		try
		{
			JsonNode packageNode = objectMapper.readTree(packageContentInputStream);
			// Package info is read first because extractProblemSets copies the package id and
			// category type onto each set.
			getPackageInfo(packageNode);
			traverseNodes(packageNode);
			// Set after the traversal, so the saved tree already has its paper nodes removed.
			this.packageContent = packageNode;
		}
		catch (Exception e)
		{
			LogUtil.e("uplus", "eror parse package json.");
			DataCollectionHelper.saveException("42 " + e.toString());
			init();
		}
	}

	/**
	 * Nodes without childNodes are leaves. They get no stack entry and produce no set.
	 */
	private void traverseNodes(JsonNode curNode)
	{
		JsonNode childNodes = curNode.get("childNodes");
		if (childNodes != null)
		{
			String id = curNode.get("id").asText();
			String name = curNode.get("name").asText();
			//将当前节点信息入栈
			parentIdStack.push(new Pair<String, String>(id, name));
			
			// The first element alone decides whether the whole child array is treated as papers
			// or as further structure.
			if (isProblemSetNodes(childNodes))
			{
				//是卷子节点，生成卷子信息
				extractProblemSets(childNodes, curNode);
				//删除卷子节点，让解析后的留存数据物理上是模型化的
				removeProblemSetNodes(curNode);
			}
			else
			{
				//不是卷子节点，继续向下遍历
				for (int i = 0; i < childNodes.size(); i++)
				{
					traverseNodes(childNodes.get(i));
				}
			}
			//栈操作
			parentIdStack.pop();
		}
	}

	/**
	 * Requires curNode to be an object node. Only its childNodes array is dropped, and the node's
	 * own fields stay.
	 */
	private void removeProblemSetNodes(JsonNode curNode)
	{
		((ObjectNode) curNode).remove("childNodes");	
	}

	private void extractProblemSets(JsonNode childNodes, JsonNode curNode)
	{
		// This id is also the top entry of parentIdStack at this point, since curNode was pushed
		// before the call.
		String parentId = curNode.get("id").asText();
		for (int i = 0; i < childNodes.size(); i++)
		{
			ProblemSet problemSet = getProblemSet(childNodes.get(i));
			problemSet.setParentId(parentId);
			problemSet.setPackageId(problemPackage.getId());
			problemSet.setCategoryType(problemPackage.getCategoryType());
			problemSet.setPreset(true);
			problemSets.add(problemSet);
			// Adds one relation for each ancestor currently on the stack, including the direct
			// parent.
			appendRelations(problemSet.getId());
		}
	}

	private void appendRelations(String problemSetId)
	{
		for (int i = 0; i < parentIdStack.size(); i++)
		{
			// The relation level is the stack index, with the root at level 0. For example, a set
			// under root R, unit U and chapter C yields three rows: (R, level 0), (U, level 1) and
			// (C, level 2), each carrying the set id.
			idRelations.add(new IDRelation(parentIdStack.get(i).first, parentIdStack.get(i).second, i, problemSetId));
		}
	}

	private boolean isProblemSetNodes(JsonNode childNodes)
	{
		boolean isProblemSet = false;
		// get(0) returns null for an empty array. That counts as not a paper array, and the
		// caller's loop then runs zero times.
		JsonNode firstChild = childNodes.get(0);
		if (firstChild != null)
		{
			JsonNode paperFTag = firstChild.get("paper_flag");
			if (paperFTag != null && paperFTag.asBoolean())
			{
				isProblemSet = true;
			}
		}
		return isProblemSet;
	}

	private ProblemSet getProblemSet(JsonNode paperNode)
	{
		ProblemSet problemSet = new ProblemSet();
		problemSet.setName(paperNode.get("name").asText());
		problemSet.setId(paperNode.get("id").asText());
		problemSet.setOrderNum(paperNode.get("order").asInt());
		problemSet.setFullMark(paperNode.get("point").asInt());
		problemSet.setLimiteTime(paperNode.get("work_time").asInt());
		problemSet.setVersion(paperNode.get("version").asText());
		// A true push_flag is stored as 1 and any other value as 0.
		problemSet.setRecommendation(paperNode.get("push_flag").asBoolean() ? 1 : 0);
		return problemSet;
	}

	private void getPackageInfo(JsonNode packageNode)
	{
		// Text fields are read with asText and numeric ids and types with asInt, all directly from
		// the root object.
		problemPackage.setId(packageNode.get("id").asText());
		problemPackage.setName(packageNode.get("name").asText());
		problemPackage.setCategoryType(packageNode.get("type").asInt());
		problemPackage.setGrade(packageNode.get("gradelevel").asText());
		problemPackage.setGradeId(packageNode.get("gradelevelid").asInt());
		problemPackage.setSubject(packageNode.get("subject").asText());
		problemPackage.setPublisher(packageNode.get("publisher").asText());
		problemPackage.setFascicule(packageNode.get("fascicule").asText());
		problemPackage.setFasciculeId(packageNode.get("fasciculeid").asInt());
		problemPackage.setPackageVersion(packageNode.get("version").asText());
		problemPackage.setStudyPhase(packageNode.get("phaseid").asInt());
		problemPackage.setSubjectId(packageNode.get("subjectid").asInt());
	}
}
