/*
 * Groups the app's shared codes: integer ids for subjects, grades, school phases, volumes, problem
 * and feedback types, medals and ID levels, plus the Chinese display names paired with some of
 * them. It also holds fixed package ids, action strings and the numeric states a resource download
 * passes through. Nested interfaces serve as namespaces, and their fields are implicitly public
 * static final. CommidityDao reads PublisherName.Exam_Point_Name to widen its publisher filter.
 */
package com.midero.uplus.dao;

public class Constant {
    /**
     * Resource generation flags: 0 for old, 1 for new.
     */
    public static final int OLD_RESOURCE = 0;
    public static final int NEW_RESOURCE = 1;
    public static final int SD_MIX_FREE_SIZE = 5;
    public static final String KNOWLEDGE_CARD_PACKAGE_ID = "zsdct";
    public static final String KNOWLEDGE_STASTISIC_PACKAGE_ID = "zszd";
    public static final int BASIC_PROBLEM = 1;
    public static final int MIDDLE_PROBLEM = 2;
    public static final int HARD_PROBLEM = 3;
    /**
     * Outcome of a single answer: 1 correct, 0 wrong, -1 left blank.
     */
    public static final int ANSWER_CORRECT = 1;
    public static final int ANSWER_ERROR = 0;
    public static final int ANSWER_EMTPY = -1;

    public static final String PACKAGE_ID_COMMON_GZYY = "GZYYGK2014B";
    public static final String PACKAGE_ID_COMMON_CZYY = "CZYYZK2014B";
    public static final String SPRINT_EXAM_PACKAGE_ID = "06f3822b7ad14d628f5aa1764c92d123";
    public static final String EXAM_POINT_TREE_PACKAGE_ID = "86e709b2b56b4ed0bb294a5f87e867bc";
    public static final String SENIOR_EXAM_POINT_TREE_PACKAGE_ID = "66727e8b23ea4a448bee058e23de24fe";
    public static final int RESULTCODE = 102;
    public static final int RESULTCODE2 = 103;
    public static final String KEY_MSG_LIST = "message_list";
    public static final int INVALID_VALUE = -1;

    public static final String KEY_RESULT_OPT_CODE = "_APP_RESULT_OPT_CODE";
    public static final String KEY_RESULT_OPT_DESC = "_APP_RESULT_OPT_DESC";

    /**
     * Plain string literals, so any sender and receiver of these actions must use the same
     * constant.
     */
    public interface Action {
        String FORCE_UPDATE = "com.midero.uplus.forceupdate";
        String DATA_CHANGED = "com.midero.uplus.datachanged";
        String RES_UPDATE = "com.midero.uplus.ResUpdate";
    }

    /**
     * Time span of a knowledge analysis: 0 a week, 1 a month, 2 all time.
     */
    public interface Knowledge_Analyse_Type {
        int WEEK = 0;
        int MONTH = 1;
        int ALL = 2;
    }

    /**
     * Review states do not rise with progress: failing is 90, pending 100, passing 110.
     */
    public interface Check_State {
        int NOT_VERIFY = 100;
        int NOT_PASS_VERIFY = 90;
        int PASS_VERIFY = 110;
    }

    public interface PhaseType {
        int JUNIOR_TYPE = 141;
        int SENIOR_TYPE = 142;
    }

    /**
     * Subject codes are not sequential: PHYSICS is 106 and CHEMISTRY 107 though listed in reverse,
     * and later subjects jump to 165, 166 and 265.
     */
    public interface SubjectId {
        int CHINESE = 100;
        int MATH = 103;
        int ENGLISH = 104;
        int POLITICAL = 105;// 政治
        int CHEMISTRY = 107;// 化学
        int PHYSICS = 106;// 物理
        int HISTORY = 265;
        int GEOGRAPHY = 166;
        int BIOLOGICAL = 165;// 生物
    }

    /**
     * Senior_Common shares the value 223 with GradeType.Senior_Common, so both interfaces name the
     * common senior grade with one code.
     */
    public interface SeniorGradeType {
        int Senior_Common = 223;
        int Senior_One = 220;
        int Senior_Two = 221;
        int Senior_Three = 222;
    }

    /**
     * Display names paired with the SeniorGradeType codes of the same name.
     */
    public interface SeniorGradeName {
        String Senior_Common_Name = "高中通用";
        String Senior_One_Name = "高一";
        String Senior_Two_Name = "高二";
        String Senior_Three_Name = "高三";
    }


    /**
     * Grades six to nine are 161 to 164, the junior common grade is 331 and the senior common
     * grade 223.
     */
    public interface GradeType {
        int Junior_Common = 331;
        int Six_Grade = 161;
        int Seventh_Grade = 162;
        int Eighth_Grade = 163;
        int Ninth_Grade = 164;
        int Senior_Common = 223;
    }

    /**
     * Volume codes 176 to 178, paired by name with the strings in FasciculeName.
     */
    public interface FasciculeType {
        int VOLUME_ONE = 176;
        int VOLUME_TWO = 177;
        int VOLUME_ALL = 178;
    }

    public interface FasciculeName {
        String VOLUME_ONE = "上册";
        String VOLUME_TWO = "下册";
        String VOLUME_ALL = "全一册";
    }


    public interface DifficultyType {
        int BASIC_TYPE = 0;
        int HARD_TYPE = 1;
    }

    /**
     * WORD_TYPE, 456, sits apart from the 0 to 5 range of the other problem kinds.
     */
    public interface ProblemType {
        int WORD_TYPE = 456;
        int SINGLE_CHOICE_TYPE = 0;
        int SHORT_ANSWER_TYPE = 1;
        int MULTIPLE_CHOICE_TYPE = 2;
        int LONG_ANSWER_TYPE = 3;
        int READING_COMPREHENSION_TYPE = 4;
        int CLOZE_TEST_TYPE = 5;
    }
    public interface FeedBackType{
        int PROBLEM_TYPE=20;
        int KNOWLEDGE_TYPE=30;
        int APP_TYPE=10;
    }

    public interface MedalType {
        int NO_MEDAL = 0;
        int GOLD_MEDAL = 1;
        int SILVER_MEDAL = 2;
        int BRONZE_MEDAL = 3;
    }

    /**
     * Tree levels 0 to 3, with -1 marking a leaf rather than a further level.
     */
    public interface IDType {
        int FIRST_LEVEL_ID = 0;
        int SECOND_LEVEL_ID = 1;
        int THIRD_LEVEL_ID = 2;
        int FOURTH_LEVEL_ID = 3;
        int LEAF_ID = -1;
    }

    /**
     * CommidityDao adds this name to its publisher IN list whenever an exercise or unit or term
     * exam query is given a publisher.
     */
    public interface PublisherName {
        String Exam_Point_Name = "中考";
    }

    public interface SubjectName {
        String Math_Name = "数学";
    }

    public interface GradeName {
        String Six_Grade_Name = "六年级";
        String Seventh_Grade_Name = "七年级";
        String Eighth_Grade_Name = "八年级";
        String Ninth_Grade_Name = "九年级";
        String Junior_Common_Name = "初中通用";
    }

    public static final String SCORE = "score";
    /**
     * 资源下载和更新的状态机
     */
    public static final int DOWNLOAD_SUCCESS = 1;
    /**
     * Download and update states run 1 to 9 with no zero, so an int field left at its default 0
     * matches none of them.
     */
    public static final int DOWNLOAD_FAILED = 2;
    public static final int DOWNLOAD_STOP = 3;
    public static final int DOWNLOAD_RUN = 4;
    public static final int DOWNLOAD_WAIT = 5;
    public static final int UNZIP_RUN = 6;
    public static final int UPDATE = 7;
    public static final int WAIT_UPDATE = 8;
    public static final int UPDATE_SUCCESS = 9;
    public static final String ProblemFeedbackKey="YOUR_PROBLEM_FEEDBACK_KEY";
    /**
     * Network outcome codes, outside the 1 to 9 download state range.
     */
    public static final int NET_ERROR=222;
    public static final int NO_NET=333;

    /**
     * No access modifier, so this nested interface is visible only within the com.midero.uplus.dao
     * package; states run 1 to 7.
     */
    interface NodeState {
        int NODE_EMPTY = 1;
        int NODE_DOWNLOADING = 2;
        int NODE_EXIST = 3;
        int NODE_DEPRECATED = 4;
        int NODE_SUSPEND_DOWNLOADING = 5;
        int NODE_SUSPEND_ANSWERING = 6;
        int NODE_ANSWERED = 7;
    }

    /**
     * Node kinds from package down to single problem, likewise package-private.
     */
    interface NodeType {
        int PACKAGE_NODE = 1;
        int PROBLEM_SET_NODE = 2;
        int PROBLEM_NODE = 3;
    }

}
