/*
 * Reads a package-content JSON file into ProblemPackage trees with a Jackson streaming parser, all
 * at construction time. parse reads the root object as the sync package, and its unitBook and
 * termBook fields are parsed recursively into separate packages kept in fields. Every reader
 * shares the one parser field. Each is entered on an object's START_OBJECT and returns with the
 * parser on that object's END_OBJECT, so callers move exactly one token between items. Nodes
 * without children from all three trees are gathered into one shared leaf list.
 */
package com.midero.uplus.dao;

import android.util.Log;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.midero.uplus.datecollection.DataCollectionHelper;
import com.midero.uplus.model.ExamPointInfo;
import com.midero.uplus.model.ProblemPackage;
import com.midero.uplus.model.ProblemSet;
import com.midero.uplus.model.UPlusNode;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * packagecontent json文件dao
 */
public class PackageJsonDao {
	private static final String TAG = PackageJsonDao.class.getSimpleName();
	/**
	 * 解析器
	 */
	private JsonParser jsonParser;
	/**
	 * 同步题包根
	 */
	private ProblemPackage syncProblemPackage;
	/**
	 * 单元题包根
	 */
	private ProblemPackage unitPackage;
	/**
	 * 学期题包根
	 */
	private ProblemPackage termPackage;
	/**
	 * 所有的叶子节点
	 */
	private List<UPlusNode> leaveNodes = new ArrayList<UPlusNode>();

	/**
	 * 获取同步题包
	 */
	public ProblemPackage getSyncProblemPackage() {
		// Null when the root token is not an object or when parsing threw, because the assignment
		// only happens after the whole root object is read.
		return syncProblemPackage;
	}

	/**
	 * 获取单元题包
	 */
	public ProblemPackage getUnitProblemPackage() {
		// Set only when the root object has a non-null unitBook field, and may already be set even
		// if a later part of the file failed to parse.
		return unitPackage;
	}

	/**
	 * 获取学期题包
	 */
	public ProblemPackage getTermProblemPackage() {
		return termPackage;
	}

	/**
	 * 获得题包中的所有叶子节点
	 */
	public List<UPlusNode> getAllLeaves() {
		// Returns the field's list itself, holding leaves from the sync, unit and term trees in
		// the order they were read.
		return this.leaveNodes;
	}

	public PackageJsonDao(File jsonFile) {
		// All parsing happens here, and JSON or I/O errors are caught inside parse, so the getters
		// may then return null or partial results.
		parse(jsonFile);
	}

	/**
	 * 解析packageCotent json文件
	 * 
	 * @param jsonFile
	 */
	private void parse(File jsonFile) {
		try {
			Log.d(TAG, "parse jsonFile：" + jsonFile.getAbsolutePath());
			jsonParser = new JsonFactory().createParser(jsonFile);
			// Moves onto the first token; an empty file, a root array or a root scalar leaves
			// every package null.
			jsonParser.nextToken();
			JsonToken token = jsonParser.getCurrentToken();
			if (token == JsonToken.START_OBJECT) {
				syncProblemPackage = this.deserializePackageNode(true);
			}
		} catch (JsonParseException jsonParseException) {
			// In Jackson JsonParseException is a subclass of IOException, so this handler must
			// come before the IOException one; each handler records its own code before printing
			// the stack trace.
			DataCollectionHelper.saveException("38");
			jsonParseException.printStackTrace();
		} catch (IOException e) {
			DataCollectionHelper.saveException("39");
			e.printStackTrace();
		}
	}

	// json parse -------------------------------------------
	/**
	 * 反序列化packageNode。
	 * 
	 * @param isSync
	 *            true 表示 请求参数为同步，那么当前节点和他的所有子节点封装过程中要特殊处理，增大知识点节点，题目集等。
	 * @throws IOException
	 * @throws JsonParseException
	 */
	private ProblemPackage deserializePackageNode(boolean isSync) throws IOException, JsonParseException {
		ProblemPackage problemPackage = new ProblemPackage();
		JsonToken token = jsonParser.getCurrentToken();
		// A JSON null value yields a null package instead of an empty one.
		if (token != JsonToken.VALUE_NULL) {
			if (token == JsonToken.START_OBJECT) {
				// Callers may enter positioned on START_OBJECT or already on the first field name;
				// both cases continue from a FIELD_NAME.
				jsonParser.nextToken();
			}
			token = jsonParser.getCurrentToken();
			while (token == JsonToken.FIELD_NAME) {
				String curName = jsonParser.getCurrentName();
				JsonToken curToken = jsonParser.nextToken();
				// Null-valued fields are skipped entirely, so their setters are never called with
				// null.
				if (curToken != JsonToken.VALUE_NULL) {
					if (curName == "id") {
						problemPackage.setId(jsonParser.getText());
					} else if (curName == "name") {
						problemPackage.setName(jsonParser.getText());
					} else if (curName == "phaseid") {
						problemPackage.setStudyPhase(jsonParser.getIntValue());
					} else if (curName == "fasciculeid") {
						problemPackage.setFasciculeId(jsonParser.getIntValue());
					} else if (curName == "fascicule") {
						problemPackage.setFascicule(jsonParser.getText());
					} else if (curName == "gradelevelid") {
						problemPackage.setGradeId(jsonParser.getIntValue());
					} else if (curName == "gradelevel") {
						problemPackage.setGrade(jsonParser.getText());
					} else if (curName == "subject") {
						problemPackage.setSubject(jsonParser.getText());
					} else if (curName == "publisher") {
						problemPackage.setPublisher(jsonParser.getText());
					} else if (curName == "childNodes") {
						// The flag passed down decides whether the children's children are read as
						// nested nodes or as problem sets.
						problemPackage.setChildNodes(deserializeChildNodes(isSync));
					} else if (curName == "type") {
						problemPackage.setCategoryType(jsonParser.getIntValue());
					} else if (curName == "version") {
						problemPackage.setPackageVersion(jsonParser.getText());
					} else if (curName == "unitBook") {
						// Nested packages go into fields rather than onto the current package, and
						// are always parsed with isSync false, so their nodes' children become
						// problem sets.
						unitPackage = this.deserializePackageNode(false);
					} else if (curName == "termBook") {
						termPackage = this.deserializePackageNode(false);
					} else if (curName == "subjectid") {
						problemPackage.setSubjectId(jsonParser.getIntValue());
					}
				}
				// After a scalar value the parser sits on that value; after a nested reader it
				// sits on END_OBJECT or END_ARRAY. Either way, one step reaches the next
				// FIELD_NAME or the closing END_OBJECT that ends the loop.
				token = jsonParser.nextToken();
			}
		} else {
			problemPackage = null;
		}
		return problemPackage;
	}

	private UPlusNode deserializeUPlusNode(boolean isSync) throws IOException, JsonParseException {
		UPlusNode uplusNode = new UPlusNode();
		JsonToken token = jsonParser.getCurrentToken();
		if (token == JsonToken.START_OBJECT) {
			jsonParser.nextToken();
		}
		token = jsonParser.getCurrentToken();
		while (token == JsonToken.FIELD_NAME) {
			String curName = jsonParser.getCurrentName();
			JsonToken curToken = jsonParser.nextToken();
			// Unlike the package reader, null values still reach these setters; only childNodes
			// and knowledges are checked for null.
			if (curName == "id") {
				uplusNode.setId(jsonParser.getText());
			} else if (curName == "name") {
				uplusNode.setName(jsonParser.getText());
			} else if (curName == "description") {
				uplusNode.setDescription(jsonParser.getText());
			} else if (curName == "childNodes" && curToken != JsonToken.VALUE_NULL) {
				// With isSync true the tree recurses through further nodes; with false, each child
				// of this node is a ProblemSet, which must be a UPlusNode subtype to fit in this
				// list.
				uplusNode.setChildNodes(isSync ? deserializeChildNodes(isSync) : deserializeProblemSets());
			} else if (curName == "knowledges" && curToken != JsonToken.VALUE_NULL) {
				uplusNode.setExamPoints(deserializeKnowledges());
			} else if (curName == "sectionType") {
				uplusNode.setSectionType(jsonParser.getIntValue());
			}
			token = jsonParser.nextToken();
		}

		// a node without child nodes is a leaf
		if (uplusNode.getChildNodes() == null) {
			// Leaf status depends only on whether childNodes was set, so a node with an empty
			// array is not a leaf, and problem sets are never added here.
			this.leaveNodes.add(uplusNode);
		}

		return uplusNode;
	}

	private ProblemSet deserializeProblemSet() throws JsonParseException, IOException {
		ProblemSet problemSet = new ProblemSet();
		JsonToken token = jsonParser.getCurrentToken();
		if (token != JsonToken.VALUE_NULL) {
			if (token == JsonToken.START_OBJECT) {
				jsonParser.nextToken();
			}
			token = jsonParser.getCurrentToken();
			while (token == JsonToken.FIELD_NAME) {
				String curName = jsonParser.getCurrentName();
				jsonParser.nextToken();
				if (curName == "id") {
					problemSet.setId(jsonParser.getText());
				} else if (curName == "name") {
					problemSet.setName(jsonParser.getText());
				} else if (curName == "order") {
					problemSet.setOrderNum(jsonParser.getIntValue());
				} else if (curName == "description") {
					problemSet.setDescription(jsonParser.getText());
				} else if (curName == "point") {
					problemSet.setScore(jsonParser.getIntValue());
				} else if (curName == "work_time") {
					problemSet.setLimiteTime(jsonParser.getIntValue());
				}
				token = jsonParser.nextToken();
			}
		} else {
			// JSON null elements produce null entries in the problem set list.
			problemSet = null;
		}
		return problemSet;
	}

	private List<UPlusNode> deserializeChildNodes(boolean isSync) throws IOException, JsonParseException {
		ArrayList<UPlusNode> childNodes = new ArrayList<UPlusNode>();
		// Entered on START_ARRAY, and each step lands on the next element's START_OBJECT. For
		// [{..},{..}] the loop runs twice, and the third step reaches END_ARRAY, which is left as
		// the current token.
		while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
			UPlusNode node = deserializeUPlusNode(isSync);
			childNodes.add(node);
		}
		return childNodes;
	}

	private List<UPlusNode> deserializeProblemSets() throws JsonParseException, IOException {
		ArrayList<UPlusNode> problemSetNodes = new ArrayList<UPlusNode>();
		while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
			problemSetNodes.add(deserializeProblemSet());
		}
		return problemSetNodes;
	}

	private List<ExamPointInfo> deserializeKnowledges() throws IOException, JsonParseException {
		List<ExamPointInfo> examPoints = new ArrayList<ExamPointInfo>();
		while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
			// Each exam point object is read inline with the same field loop as the other readers,
			// and only knowledge_id and knowledge are kept.
			ExamPointInfo examPointInfo = new ExamPointInfo();
			JsonToken token = jsonParser.getCurrentToken();
			if (token == JsonToken.START_OBJECT) {
				jsonParser.nextToken();
			}

			token = jsonParser.getCurrentToken();
			while (token == JsonToken.FIELD_NAME) {
				String curName = jsonParser.getCurrentName();
				jsonParser.nextToken();
				if (curName == "knowledge_id") {
					examPointInfo.setExamPointId(jsonParser.getText());
				} else if (curName == "knowledge") {
					examPointInfo.setExamPoint(jsonParser.getText());
				}
				token = jsonParser.nextToken();
			}
			examPoints.add(examPointInfo);
		}
		return examPoints;
	}
}
