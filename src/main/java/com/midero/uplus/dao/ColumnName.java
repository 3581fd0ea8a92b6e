/*
 * Holds the string names of SQLite tables and columns used by the data access classes, with one
 * nested interface per table. A DAO implements the interface for its table so the constants read
 * unqualified in its SQL and ContentValues code; CollegeDao does this with College and
 * ComDescriptionDao with CommidityDescriptionColumn. Several interfaces extend PublicColumn and
 * inherit its shared names on top of their own. A constant's Java name and the column string it
 * holds are not always the same, so SQL should go through the constants rather than retyped
 * strings.
 */
package com.midero.uplus.dao;

public class ColumnName {
	/**
	 * Holds the shared column names inherited by each interface that extends it. If a class
	 * implements two interfaces that both declare the same constant, such as tabName, Java reports
	 * the unqualified name as ambiguous and it must be qualified.
	 */
	interface PublicColumn {

		/**
		 * ID holds "_id" while the lower-case id below holds "id", so they name two different
		 * columns.
		 */
		public final static String ID = "_id";

		/**
		 * Holds the same string as update_time in ProblemColumn, so both constants address one
		 * column.
		 */
		public final static String UPDTATE_TIME = "update_time";

		public final static String CREATE_TIME = "create_time";

		public final static String PACKAGE_ID = "package_id";

		public final static String PROBLEM_ID = "problem_id";

		/**
		 * PROBLEM_SET_ID is "problem_set_id", while IDRelationColumn's problemSetId_ holds
		 * "problemSetId"; these are distinct column strings.
		 */
		public final static String PHASE_ID = "phase_id";
		public final static String PROBLEM_SET_ID = "problem_set_id";
		public final static String WORD = "word";
		/**
		 * College and CommidityColumn declare name with the same value but do not inherit it from
		 * here.
		 */
		public final static String name = "name";
		public final static String id = "id";
		/**
		 * ResDownloadInfoColumn declares needUpdate with the same value without extending this
		 * interface.
		 */
		public final static String needUpdate = "needUpdate";
	}

	/** 问题集下载管理表 **/
	interface ProblemPackageColumn extends PublicColumn {
		public final static String tabName = "problem_package";
		public static final String isDelete = "isDelete";
		public static final String grade = "grade";
		public static final String subjectId = "subjectId";
		public static final String subject = "subject";
		public final static String fasciculeId = "fasciculeId";
		public final static String fascicule = "fascicule";
		public static final String gradeId = "gradeId";
		public static final String publisher = "publisher";
		public static final String packageVersion = "packageVersion";
		public static final String cover = "cover";
		public static final String categoryType = "categoryType";
		/**
		 * Holds the same string as the inherited PHASE_ID, so either constant addresses the one
		 * column.
		 */
		public static final String phase_id = "phase_id";
	}

	/** 问题集 **/
	interface ProblemSetColumn extends PublicColumn {
		/**
		 * Holds the problem_set columns; categoryType, cover and phase_id repeat values also
		 * declared in ProblemPackageColumn.
		 */
		public final static String tabName = "problem_set";
		// 问题集包ID
		public final static String packageId = "packageId";
		// 习题集题目Id
		public final static String problemIds = "problemIds";
		// 题目数量
		public final static String commitNum = "commitNum";
		// 满分
		public final static String fullMark = "fullMark";
		// 分数
		public final static String score = "score";
		// 限制时间
		public final static String limitTime = "limitTime";
		// 耗时
		public final static String spendTime = "spendTime";
		// 难度
		public final static String degree = "degree";
		// 级别 如2015年秋季同步练习
		public final static String categoryType = "categoryType";
		// 年级
		public final static String year = "year";
		// 习题集版本号
		public final static String version = "version";
		// 顺序号，从0开始
		public final static String orderNum = "orderNum";
		// 父级的ID
		public final static String parentId = "parentId";
		/**
		 * Holds the same string as the inherited PHASE_ID.
		 */
		public final static String phase_id = "phase_id";
		/**
		 * This table's subject column is "subject_id", while ProblemPackageColumn and
		 * CommidityColumn use "subjectId", so the spelling differs per table.
		 */
		public final static String subject_id = "subject_id";
		/**
		 * 习题集状态 0 初始状态，没做过 1 正做的 2 做过 3 手动标记为 4 暂时的
		 */
		public final static String state = "state";
		public final static String cover = "cover";
		/**
		 * 学段 如初中 小学
		 */
		public final static String area = "area";
		/**
		 * 上次做到哪里
		 */
		public final static String lastAnswerIndex = "lastAnswerIndex";
		public static final String commitTime = "commitTime";
		/**
		 * 是否是预设习题集
		 */
		public static final String preset = "preset";
		/**
		 * 此列和problemIds为1:1的关系，目的是本有一个状态位。
		 */
		public static final String latestVisitedFlag = "latestVisitedFlag";
		/**
		 * 习题集显示的优先级字段0：不显示，1：显示，以后可以扩展
		 */
		public static final String recommendation = "recommendation";
	}

	/** 题目分类，预留字段，暂时未使用 **/
	interface IDRelationColumn extends PublicColumn {
		/**
		 * Each Java name here ends in an underscore that the column string lacks: problemSetId_
		 * holds "problemSetId" and idType_ holds "idType".
		 */
		public final static String tabName = "id_relation";
		// 习题集ID
		public final static String problemSetId_ = "problemSetId";
		// 该表对应的ID类型，PROBLEM = 1 表示习题集ID,其它待定
		public final static String idType_ = "idType";
	}

	/**
	 * Does not extend PublicColumn, so implementers get only tabName, topicId and examPointIds,
	 * with no shared id or time columns.
	 */
	interface TopicExamPointColumn{
		public final static String tabName = "topic_exam_point";
		/**
		 * 试题ID
		 */
		public final static String topicId = "topicId";
		/**
		 * 考点ID，用逗号分隔
		 */
		public final static String examPointIds = "examPointIds";
	}
	/**
	 * Holds the problem table columns; examPointIds and update_time here repeat strings declared
	 * elsewhere in this class.
	 */
	interface ProblemColumn extends PublicColumn {
		/** ---- 表名 ---- */
		public final static String tabName = "problem";
		/**
		 * 习题集ID
		 */
		public final static String problemSetId = "uniqueId";
		// 顺序号，从0开始
		public final static String orderNum = "orderNum";
		/**
		 * 所属Package ID 在本地离线包表中主键
		 **/
		public final static String packageId = "packageId";
		/**
		 * 所属phase ID 在本地离线包表中主键
		 **/
		public final static String phase_id = "phase_id";
		/**
		 * 题目摘要
		 **/
		public final static String summary = "summary";
		/**
		 * 题目类型（ 1选择，2判断，3填空，4解答）
		 */
		public final static String problemType = "problemType";
		/**
		 * 结构化信息
		 */
		public final static String categoryKey = "categoryKey";
		/**
		 * 分数
		 */
		public final static String points = "points";
		/**
		 * 正确答案
		 */
		public final static String answerContent = "answerContent";
		/**
		 * 题目状态，默认值0为初始状态
		 */
		public final static String state = "state";
		/**
		 * 0未完成，1为答对,2为错,3上次这道题是错的
		 */
		public final static String answerSate = "answerSate";
		/**
		 * 最近一次的错误答案
		 */
		public final static String latestWrongAnswer = "latestWrongAnswer";
		/**
		 * 此题做错的次数，默认为0，检测到做错则加1
		 */
		public final static String failedCount = "failedCount";
		/**
		 * 习题集归属的大科目
		 */
		public final static String area = "area";

		/**
		 * 历次考试年份
		 */
		public final static String year = "year";

		/**
		 * 从习题集中实时的状态，记录时会入重复记录的状态,取决于习题集的状态 若习题集的状态为3，则更新该记录的状态为3
		 * 若实时状态不等于3，则1表示记录重复做的次数，先从自身表中取，取不到再从错题本中查询，查到更新全部的状态为1
		 */
		public final static String repeatCount = "repeatCount";

		/**
		 * Holds the same column string as TopicExamPointColumn.examPointIds.
		 */
		public static final String examPointIds = "examPointIds";

		/**
		 * Holds the same value as the inherited UPDTATE_TIME.
		 */
		public static final String update_time = "update_time";
	}

	/**
	 * Adds only a table name, under TABLE_NAME rather than tabName; all of its columns come from
	 * PublicColumn.
	 */
	public interface ProblemFavoriteColumn extends PublicColumn {
		public final static String TABLE_NAME = "problem_favorite";
	}

	/**
	 * Fields without modifiers are still public static final, as every interface field is in Java.
	 * This interface does not extend PublicColumn, so it declares its own id and needUpdate.
	 */
	interface ResDownloadInfoColumn {
		String tabName = "resource";
		String id = "id";
		String resourceName = "resource_name";
		String resourceUrl = "resource_url";
		String fileDir = "file_dir";
		/** 下载状态，FAIL、NONE、SUCCESS、WAITING、RUNNING */
		String status = "status";
		String resourceType = "resource_type";
		String resourceSize = "resource_size";
		/** 子资源ID */
		String childResourceIds = "child_resource_ids";
		String newOrOld = "new_or_old";
		String fileName = "file_name";
		String description = "description";
		String price = "price";
		/** 升级使用 0为不需要，1为需要 **/
		public final static String needUpdate = "needUpdate";

	}

	/**
	 * Names the download table. Like ResDownloadInfoColumn it extends nothing, so it declares its
	 * own id and state.
	 */
	interface DownloadInfoColumn {

		String tabName = "download";

		String id = "id";

		String downloadSize = "download_size";

		String state = "state";

		String downloadUrl = "download_url";

		String parentPath = "parent_path";

		String fileName = "file_name";

		/**
		 * The stored column string is "file_sieze", so reads and writes must use this constant to
		 * address it.
		 */
		String fileSize = "file_sieze";

	}

	/** 用户信息部分 **/
	public interface UserInfoColumn {

		/**
		 * Holds one column per user profile field below, including the senior-prefixed location,
		 * school and volunteer fields. Nothing here is inherited from PublicColumn.
		 */
		public final static String tabName = "user_account";
		/** 学段ID **/
		public final static String phase_id = "phase_id";
		/** 账号 **/
		public final static String account = "account";
		/** 账号ID **/
		public final static String accountId = "accountId";
		/** 账号类型 **/
		public final static String accountType = "accountType";
		/** 离线激活销毁标志 **/
		public final static String accountState = "accountState";
		/** 省ID **/
		public final static String provinceId = "provinceId";
		/** 省名称 **/
		public final static String provinceName = "provinceName";
		/** 市ID **/
		public final static String cityId = "cityId";
		/** 市名称 **/
		public final static String cityName = "cityName";
		/** 学校ID **/
		public final static String schoolId = "schoolId";
		/** 学校名称 **/
		public final static String schoolName = "schoolName";
		/** 年级ID **/
		public final static String gradeId = "gradeId";
		/** 年级 **/
		public final static String grade = "grade";
		/** 昵称 **/
		public final static String userName = "userName";
		/** 邮箱 **/
		public final static String eMail = "eMail";
		/** QQ号 **/
		public final static String qq = "qq";
		/** 手机号 **/
		public final static String phoneNum = "phoneNum";
		/** 性别 **/
		public final static String sex = "sex";
		/** 账号创建时间 **/
		public final static String createTime = "createTime";
		/**
		 * 本地用户密码
		 */
		public final static String pwd = "pwd";
		/**
		 * 本地用户唯一标识
		 */
		public final static String openId = "openId";
		/**
		 * 志愿一ID
		 */
		public final static String volunteerOneId = "volunteerOneId";
		/**
		 * 志愿一名称
		 */
		public final static String volunteerOneName = "volunteerOneName";
		/**
		 * 志愿二ID
		 */
		public final static String volunteerTwoId = "volunteerTwoId";
		/**
		 * 志愿二名称
		 */
		public final static String volunteerTwoName = "volunteerTwoName";
		/**
		 * 高考省ID
		 */
		public final static String seniorProvinceId = "seniorProvinceId";
		/**
		 * 高考省名称
		 */
		public final static String seniorProvinceName = "seniorProvinceName";
		/**
		 * 高考市ID
		 */
		public final static String seniorCityId = "seniorCityId";
		/**
		 * 高考市名称
		 */
		public final static String seniorCityName = "seniorCityName";
		/**
		 * 高考学校ID
		 */
		public final static String seniorSchoolId = "seniorSchoolId";
		/**
		 * 高考学校名称
		 */
		public final static String seniorSchoolName = "seniorSchoolName";
		/**
		 * 高考年级ID
		 */
		public final static String seniorGradeId = "seniorGradeId";
		/**
		 * 高考年级名称
		 */
		public final static String seniorGradeName = "seniorGradeName";
		/**
		 * 高考志愿一ID
		 */
		public final static String seniorVolunteerOneId = "seniorVolunteerOneId";
		/**
		 * 高考志愿一名称
		 */
		public final static String seniorVolunteerOneName = "seniorVolunteerOneName";
		/**
		 * 高考志愿二ID
		 */
		public final static String seniorVolunteerTwoId = "seniorVolunteerTwoId";
		/**
		 * 高考志愿二名称
		 */
		public final static String seniorVolunteerTwoName = "seniorVolunteerTwoName";

	}

	// 小学、中学问题集包表
	interface CommidityColumn {
		/** ---- 表名 ---- */
		public final static String tabName = "commidity";
		/** 商品包ID */
		public final static String commidityId = "comId";
		/** 商品名 */
		public final static String name = "name";
		/** 商品封面 */
		public final static String coverLocation = "coverLocation";
		/** 商品轮播图 */
		public final static String resourceLocation = "resourceLocation";
		/** 购买后离线包Id, 创建离线包关系表使用 */
		public final static String relationId = "relationId";
		/** 商品描述信息Id */
		public final static String descriptionId = "descriptionId";
		/** 当前版本 */
		public final static String version = "version";
		/** 状态 起 禁用 */
		public final static String status = "status";
		/** 付费类型 免费 、 付费 */
		public final static String type = "type";
		/** 价格 */
		public final static String price = "price";
		/** 发布时间 */
		public final static String releaseTime = "releaseTime";
		/** 大小 */
		public final static String size = "size";
		/** 年级Id */
		public final static String gradeId = "gradeId";
		/** 年级等级 小学 初中 高中 */
		public final static String gradeLevel = "gradeLevel";
		/** 幼升小 小升初 初升高 */
		public final static String count = "count";
		/** 科目 */
		public final static String subject = "subject";
		/** 科目Id */
		public final static String subjectId = "subjectId";
		/** 是否推荐, 标记商品是否可以展示在商店首页" */
		public final static String recommendation = "recommendation";
		/** 出版社name */
		public final static String publisher = "publisher";

		/** 出版社Id */
		public final static String publisherId = "publisherId";
		/** 分册名 */
		public final static String fascicule = "fascicule";
		/** 分册Id */
		public final static String fasciculeId = "fasciculeId";
		/** 资源ID */
		public final static String resId = "resId";
		/** 出版社排序 */
		public final static String publisherOrder = "publisherOrder";
		/** 推荐时使用 */
		public final static String recommendationOrder = "recommendationOrder";
		/** 年 */
		public final static String year = "year";
		/** 地区 */
		public final static String area = "area";
	}

	// 区域表
	interface AreaColumn {
		/** ---- 表名 ---- */
		public final static String tabName = "area";
		/** 自增Id */
		public final static String areaId = "areaId";
		/** 省份名 */
		public final static String areaName = "areaName";
		/** 上级Id */
		public final static String parentId = "parentId";
		/** 地域等级 */
		public final static String areaLevel = "areaLevel";
		/** 省份拼音 */
		public final static String areaNum = "areaNum";
		/** 地域顺序 */
		public final static String areaOrder = "areaOrder";
		/** 地域邮政编号 */
		public final static String areaPostcode = "areaPostcode";
	}

	// 商品描述
	interface CommidityDescriptionColumn {
		/** ---- 表名 ---- */
		public final static String tabName = "commidity_description";
		/** 商品包ID */
		public final static String descriptionId = "descriptionId";
		/** 商品描述 */
		public final static String description = "description";
		/** 商品孩子节点 */
		public final static String childrenNodes = "childrenNodes";
	}

	// 习题集和考点关联表
	interface ChapterExamPointRelColumn {
		/** ---- 表名 ---- */
		public final static String tabName = "chapter_exampoint_relation";
		/** 问题集ChapterId */
		public final static String chapterId = "chapterId";
		/** 考点Id */
		public final static String examPointId = "examPointId";
		/** 问题集Id */
		public final static String packageId = "packageId";
		/** Section Id */
		public final static String sectionId = "sectionId";
		/** Chapter名称 */
		public final static String chapterName = "chapterName";

		/** 问题集顺序 */
		public final static String order = "pointOrder";
	}

	// 考点信息表
	public interface ExamPointInfoColumn {
		/** ---- 表名 ---- */
		public final static String tabName = "exampoint_point_info";
		/** 考点Id */
		public final static String examPointId = "examPointId";
		/** 考点名 */
		public final static String examPoint = "examPoint";
		/** 上级类型下科目ID */
		public final static String categoryId = "categoryId";
		/** 上级类型下科目名 */
		public final static String categoryName = "categoryName";
		/** 科目Id */
		public final static String SUBJECT_ID = "subjectId";
		/** 是否显示 */
		public final static String visible = "visible";
	}

	/**
	 * Extends nothing and declares its own tabName, id and status. The table string is
	 * "knwoledge_status" as written, and queries must use it exactly.
	 */
	public interface KnowledgeStatus {
		public final static String tabName = "knwoledge_status";
		public final static String id = "id";
		public final static String status = "status";
	}

	/**
	 * Holds the cache record columns; difficultyType has a camelCase Java name but holds the
	 * snake_case string "difficulty_type".
	 */
	public interface CacheInfoColumn {
		public final static String tabName = "cache_info";
		public final static String id = "id";
		public final static String state = "state";
		public final static String progress = "progress";
		public final static String description = "description";
		public final static String difficultyType = "difficulty_type";

	}

	/**
	 * CollegeDao implements this interface, so the tabName, id and name it uses come from here.
	 * comment, level, area_id and area_name are declared but CollegeDao neither reads nor writes
	 * them.
	 */
	public interface College {
		/**
		 * CollegeDao.getColleges writes this same string literally in its SQL instead of using the
		 * constant, so renaming the table needs both places changed.
		 */
		public static final String tabName = "collages";
		public static final String id = "id";
		public static final String name = "name";
		public static final String comment = "comment";
		public static final String level = "level";
		public static final String area_id = "area_id";
		public static final String area_name = "area_name";

	}
	
	/**
	 * Extends nothing and declares only tabName plus two columns.
	 */
	public interface ResourceModifiedTime {
		public static final String tabName = "resource_modified_time";
		public static final String url_md5 = "url_md5";
		public static final String last_modified_time = "last_modified_time";
	}

	/**
	 * Uses TABLE_NAME like the other English word interfaces and inherits WORD, ID and the other
	 * shared columns from PublicColumn.
	 */
	public interface EnglishWordColumn extends PublicColumn {
		public final static String TABLE_NAME = "english_word";
		public final static String MARK = "mark";
		public final static String PHONETIC = "phonetic";
		public final static String MEANING = "meaning";
	}

	/**
	 * Declares only its table name; every column it exposes comes from PublicColumn.
	 */
	public interface EnglishWordFavorColumn extends PublicColumn {
		public final static String TABLE_NAME = "english_word_favor";
	}

	/**
	 * Adds error and right counters on top of the shared columns.
	 */
	public interface EnglishWordExerciseRecordColumn extends PublicColumn {
		public final static String TABLE_NAME = "english_word_exercise_record";
		public final static String ERROR_COUNT = "error_count";
		public final static String RIGHT_COUNT = "right_count";

	}

	/**
	 * Does not extend PublicColumn; it declares its own PHASE_ID holding the same "phase_id"
	 * string as the shared one.
	 */
	public interface OperationActionColumn {
		public final static String TABLE_NAME = "operation_action";
		public final static String ACTIVITY_ID = "activity_id";
		public final static String ACTIVITY_NAME = "activity_name";
		public final static String ACTIVITY_TYPE = "activity_type";
		public final static String TEMPLATE_TYPE = "template_type";
		public final static String CLIENT_BANNER = "client_banner";
		public final static String LINK_ADDRESS = "link_address";
		public final static String PHASE_ID = "phase_id";
		public final static String FAVOR_TIME = "favor_time";
		public final static String SHARE_PIC = "share_pic";
		public final static String SHARE_WORD = "share_word";
	}
}
