/*
 * Fixed table of event ids for usage tracking: each constant is a decimal string, and the value,
 * not the name, is what DataCollectionHelper stores as the EventInfo name for "ev1" events such as
 * E_PAPER_START, E_QUESTION_RESULT and E_FAVOR_QUESTION. Ids are grouped by screen or flow and
 * mostly rise in steps of one. Related flows often reuse the same layout at a fixed offset, so a
 * new id in one block usually has a counterpart in its twin block.
 */
package com.midero.uplus.datecollection;

public class DataCollectionEventIdRelation {
    /*
     * page  以'P_'开头  ev1  以'E_'开头 c 以'C_'开头
     *
     * */
    public static final String APP_START = "0";
    /**
     * The same strings "0" and "1" appear as literal tags in DataCollectionHelper.onBackApp and
     * onBackHome; those methods do not read these constants.
     */
    public static final String APP_CLOSE = "1";

    public static final String PAGE_WELCOME_1 = "2";
    public static final String PAGE_WELCOME_2 = "3";
    public static final String PAGE_WELCOME_3 = "4";

    public static final String PAGE_LOGIN = "5";
    public static final String CLICK_LOGIN = "6";
    public static final String CLICK_REGISTER = "7";
    public static final String CLICK_FORGOT_PASSWORD = "8";


    /**
     * Third-party login clicks; the matching registration flows for these two account types start
     * at 27 and 33.
     */
    public static final String C_OPENID_SINA_LOGIN = "9";
    public static final String C_OPENID_QQ_LOGIN = "10";

    public static final String PAGE_REGISTER_PHONE_ACCOUNT = "11";//手机注册第一页
    public static final String PAGE_REGISTER_PHONE_CAPTCHA = "12"; //手机注册第2页
    public static final String PAGE_REGISTER_PHONE_NAME = "13";
    public static final String PAGE_REGISTER_PHONE_GRADE = "14";

    /**
     * Grade clicks map grades 7, 8 and 9 to 15, 16 and 17, so within this block the id is the
     * grade plus 8.
     */
    public static final String CLICK_REGISTER_PHONE_GRADE7 = "15";//选择年级
    public static final String CLICK_REGISTER_PHONE_GRADE8 = "16";
    public static final String CLICK_REGISTER_PHONE_GRADE9 = "17";

    /**
     * The phone flow's finish click comes after the three grade clicks, not directly after the
     * grade page.
     */
    public static final String CLICK_REGISTER_PHONE_DONE = "18";

    /**
     * Email registration mirrors the phone block at an offset of 8: account 11→19, captcha 12→20,
     * grade-7 click 15→23, done 18→26.
     */
    public static final String PAGE_REGISTER_EMAIL_ACCOUNT = "19";
    public static final String PAGE_REGISTER_EMAIL_CAPTCHA = "20";
    public static final String PAGE_REGISTER_EMAIL_NAME = "21";
    public static final String PAGE_REGISTER_EMAIL_GRADE = "22";

    public static final String CLICK_REGISTER_EMAIL_GRADE7 = "23";//选择年级
    public static final String CLICK_REGISTER_EMAIL_GRADE8 = "24";
    public static final String CLICK_REGISTER_EMAIL_GRADE9 = "25";
    public static final String CLICK_REGISTER_EMAIL_DONE = "26";

    /**
     * Social registration has no account or captcha page, so each flow needs six ids: name page,
     * grade page, three grade clicks and done. The QQ block is this one plus 6, so the grade-7
     * click goes from 29 to 35.
     */
    public static final String P_REGISTER_SINA_NAME = "27";
    public static final String P_REGISTER_SINA_GRADE = "28";
    public static final String C_REGISTER_SINA_GRADE7 = "29";//选择年级
    public static final String C_REGISTER_SINA_GRADE8 = "30";
    public static final String C_REGISTER_SINA_GRADE9  = "31";
    public static final String C_REGISTER_SINA_DONE = "32";

    public static final String P_REGISTER_QQ_NAME = "33";
    public static final String P_REGISTER_QQ_GRADE = "34";
    public static final String C_REGISTER_QQ_GRADE7 = "35";//选择年级
    public static final String C_REGISTER_QQ_GRADE8 = "36";
    public static final String C_REGISTER_QQ_GRADE9 = "37";
    public static final String C_REGISTER_QQ_DONE = "38";

    /**
     * Password reset is split by account type: phone 39, email 40.
     */
    public static final String CLICK_RESET_PASSWORD_PHONE = "39";
    public static final String CLICK_RESET_PASSWORD_EMAIL = "40";
    /**
     * Registration success sits here at 41, apart from E_REG at 149 and E_REG_FAILED at 150
     * further down.
     */
    public static final String E_REG_OK = "41";//注册完成

    //登陆后项目
    public static final String C_MENU = "42";
    /**
     * Top-level pages reached after login get one id each, from 43 to 52.
     */
    public static final String PAGE_EXERCISE = "43";
    public static final String  PAGE_EXAM_CHAPTER = "44";
    public static final String PAGE_EXAM_TERM= "45";
    public static final String P_EXAM_STAGE = "46";
    public static final String PAGE_EXAM_SPRINT = "47";
    public static final String PAGE_WRONG = "48";
    public static final String PAGE_ANALYSIS_EXERCISE = "49";
    public static final String PAGE_ANALYSIS_EXAM_RANK = "50";
    public static final String PAGE_ANALYSIS_SOCIAL_RANK = "51";
    public static final String PAGE_SETTING = "52";


    //exercise 页面
    public static final String C_EXERCISE_DROPDOWN = "53";
    /**
     * Exercise toolbar trio: dropdown 53, then add-book and add-hint. The stage page repeats this
     * trio at 83 to 85 and the sprint page at 86 to 88.
     */
    public static final String C_EXERCISE_ADD_BOOK = "54";
    public static final String C_EXERCISE_ADD_HINT = "55";

    /**
     * Difficulty choices run easy, moderate, hard as 56, 57, 58.
     */
    public static final String CLICK_EXERCISE_EASY = "56";
    public static final String CLICK_EXERCISE_MODERATE = "57";//中等难度
    public static final String CLICK_EXERCISE_HARD = "58";
    public static final String CLICK_EXERCISE_REDO = "59";
    /**
     * Result page 60 and explain 61 are followed by three back ids, 62 to 64, told apart only by
     * the suffixes BTN, none and KEY.
     */
    public static  final String PAGE_EXERCISE_RESULT = "60";
    public static final String CLICK_EXERCISE_RESULT_EXPLAIN = "61";
    public static final String CLICK_EXERCISE_RESULT_BACK_BTN = "62";
    public static final String CLICK_EXERCISE_RESULT_BACK = "63";
    public static final String CLICK_EXERCISE_RESULT_BACK_KEY = "64";
    /**
     * A share opens with 65, then the two target choices take 66 and 67; the analysis page repeats
     * this trio at 111 to 113.
     */
    public static final String C_EXERCISE_RESULT_SHARE = "65";
    public static final String C_EXERCISE_RESULT_SHARE_WX = "66";
    public static final String C_EXERCISE_RESULT_SHARE_PYQ = "67";

    //exam chapter页面
    public static final String CLICK_EXAM_CHAPTER_PAPER = "68";
    public static final String CLICK_EXAM_CHAPTER_PAPER_EXIT = "69";

    //exam term页面
    public static final String CLICK_EXAM_TERM_PAPER = "70";
    public static final String CLICK_EXAM_TERM_PAPER_EXIT = "71";

    //exam sprint页面
    public static final String CLICK_EXAM_SPRINT_PAPER = "72";
    public static final String CLICK_EXAM_SPRINT_PAPER_EXIT = "73";

    //试卷做题页面
    public static final String CLICK_EXAM_ANSWER_SHEET = "74";
    public static final String CLICK_EXAM_SHEET_COMMIT = "75";
    public static final String CLICK_EXAM_SHEET_PAUSE = "76";

    //试卷结果页面
    public static final String PAGE_EXAM_RESULT =  "77";
    public static final String CLICK_EXAM_RESULT_EXPLAIN = "78";
    public static final String CLICK_EXAM_RESULT_EXPLAIN_SN = "79";
    public static final String CLICK_EXAM_RESULT_BACK_BTN = "80";
    public static final String CLICK_EXAM_RESULT_BACK = "81";
    public static final String CLICK_EXAM_RESULT_BACK_KEY = "82";


    //exam stage页面
    public static final String C_STAGE_ADD_BOOK = "84";
    public static final String C_STAGE_ADD_HINT = "85";
    public static final String C_STAGE_DROPDOWN = "83";

    //exam sprint页面
    public static final String C_SPRINT_DROPDOWN = "86";
    public static final String C_SPRINT_ADD_PAPER = "87";
    public static final String C_SPRINT_ADD_HINT = "88";

    //分析页面
    public static final String C_QLIB = "89";
    public static final String C_QLIB_DOWNLOAD  = "90";
    public static final String E_QLIB_DOWNLOAD_FAILED = "91";
    public static  final String C_LIB_RES = "92";
    public static  final String C_LIB_RES_DELETE = "93";
    public static  final String C_LIB_RES_UPDATE = "94";
    public static  final String C_LIB_RES_PAUSE = "95";
    public static  final String C_LIB_RES_CANCEL = "96";


    public static  final String CLICK_WRONG_CHAPTER = "97";
    public static  final String CLICK_WRONG_DELETE = "98";
    /**
     * Explanation section toggles come in OFF/ON pairs, OFF odd and ON even: require 99/100,
     * analysis 101/102, steps 103/104, trap 105/106.
     */
    public static  final String CLICK_EXPLAIN_REQUIRE_OFF = "99";
    public static  final String CLICK_EXPLAIN_REQUIRE_ON = "100";
    public static  final String CLICK_EXPLAIN_ANALYSIS_OFF = "101";
    public static  final String CLICK_EXPLAIN_ANALYSIS_ON = "102";
    public static  final String CLICK_EXPLAIN_STEPS_OFF = "103";
    public static  final String CLICK_EXPLAIN_STEPS_ON = "104";
    public static  final String CLICK_EXPLAIN_TRAP_OFF = "105";
    public static  final String CLICK_EXPLAIN_TRAP_ON = "106";
    public static  final String CLICK_ANALYSIS_LEFT_RIGHT = "107";
    public static  final String CLICK_ANALYSIS_EXERCISE_GO_TST = "108";
    public static  final String CLICK_ANALYSIS_EXAM_GO_TEST = "109";
    public static  final String CLICK_ANALYSIS_OPEN_SHARE = "110";
    public static  final String C_ANALYSIS_SHARE = "111";
    public static  final String C_ANALYSIS_SHARE_WX = "112";
    public static  final String C_ANALYSIS_SHARE_PYQ = "113";

    //我的页面
    public static  final String CLICK_SETTING_PERSONAL = "114";
    public static  final String CLICK_SETTING_BASE = "115";
    public static   String CLICK_SETTING_CHECK_VERSION = "116";
    public static  String C_SET_LIB_UPDATE = "117";
    public static  final String  C_SET_SHARE = "118";
    public static  final String  CLICK_SETTING_FEEDBACK = "119";
    public static  final String  CLICK_SETTING_SCORE = "120";
    public static  final String  CLICK_SETTING_ABOUT = "121";
    public static  final String  CLICK_SETTING_LOGOUT = "122";
    public static  final String  CLICK_SETTING_PORTRAIT = "123";
    public static  final String  CLICK_SETTING_SCHOOL = "124";
    public static  final String  CLICK_SETTING_GOAL_SCHOOL_1 = "125";
    public static  final String  CLICK_SETTING_GOAL_SCHOOL_2 = "126";
    public static  final String  CLICK_SETTING_CHANGE_ACCOUNT = "127";
    public static  final String  CLICK_SETTING_DELETE_ACCOUNT = "127";
    public static  final String  CLICK_SETTING_SHARE_MEDAL_OFF = "129";
    public static  final String  CLICK_SETTING_SHARE_MEDAL_ON = "130";

    /**
     * Start/end pairs for questions (131/132) and papers (133/134).
     * DataCollectionHelper.showProblem sends 131; beginProblemSet and commitProblemSet send 133
     * and 134.
     */
    public static  final String  E_QUESTION_START = "131";
    public static  final String  E_QUESTION_END = "132";
    public static  final String  E_PAPER_START = "133";
    public static  final String  E_PAPER_END = "134";
    /**
     * Overwrite-library dialog: page 135, cancel 136, confirm 137.
     */
    public static  final String  P_OVERWRITE_LIB = "135";
    public static  final String  C_OVERWRITE_LIB_CANCEL = "136";
    public static  final String  C_OVERWRITE_LIB_OK = "137";
    public static  final String  P_WRONG = "138";
    public static  final String  P_WRONG_EMPTY = "139";
    public static  final String  C_WRONG_DROPDOWN = "140";
    public static  final String  C_WRONG_DROPDOWN_BOOK = "141";

    //数据回传
    public static  final String  E_LOGIN_OK = "142";
    public static  final String  DATA_COLLECT_FALSE = "143";

    public static  final String  DATA_COMMIT_SUCCESS = "144";
    public static  final String  DATA_COMMIT_FALSE = "145";
    public static  final String  E_QLIB_DOWNLOAD_OK = "146";
    public static  final String  E_LOGIN = "147";
    public static  final String  E_LOGIN_FAILED = "148";
    public static  final String  E_REG = "149";
    public static  final String  E_REG_FAILED = "150";
    /**
     * From here, actions come as triples of attempt, OK and FAILED on consecutive ids: portrait
     * upload 151–153, discussion send 154–156, feedback 157–159 and whole-library update 160–162.
     */
    public static  final String  E_UPLOAD_PORTRAIT = "151";
    public static  final String  E_UPLOAD_PORTRAIT_OK = "152";
    public static  final String  E_UPLOAD_PORTRAIT_FAILED = "153";

    public static  final String  E_DISCUSS_SEND = "154";
    public static  final String  E_DISCUSS_SEND_OK = "155";
    public static  final String  E_DISCUSS_SEND_FAILED = "156";

    public static  final String  E_FEEDBACK_MENU = "157";
    public static  final String  E_FEEDBACK_MENU_OK = "158";
    public static  final String  E_FEEDBACK_MENU_FAILED = "159";

    public static  String  E_QLIB_WHOLE_UPDATE = "160";
    public static  final String  E_QLIB_WHOLE_UPDATE_OK = "161";
    public static  final String  E_QLIB_WHOLE_UPDATE_FAILED = "162";

    /**
     * Topic posting follows the same triple, 163 to 165.
     */
    public static  final String  E_DISCUSS_TOPIC_SEND = "163";

    public static  final String  E_DISCUSS_TOPIC_SEND_OK = "164";
    public static  final String  E_DISCUSS_TOPIC_SEND_FAILED = "165";

    /**
     * DataCollectionHelper.saveProblemSelected sends this once per problem with a parsed result,
     * with the problem id, the result and a study flag as params.
     */
    public static  final String  E_QUESTION_RESULT = "166";

    public static  final String  C_SCRATCH = "167";

    public static  final String C_SCRATCH_PEN_ERASER = "168";
    public static  final String  C_SCRATCH_CLEAR = "169";

    public static  final String C_SCRATCH_DCLICK = "170";
    public static  final String  C_SCRATCH_CLOSE = "171";


    public static  final String  C_SHARE_IN_QUESTION = "172";
    public static  final String  E_DISCUSS_SYS_NOTIFIER = "173";
    public static  final String  C_DISCUSS_SYS_NOTIFIER = "174";

    public static  final String  C_EXERCISE_KNOWLEDGE_CARD = "175";
    public static  final String  E_MOVE_KNOWLEDGE_CARD = "176";
    public static  final String  C_EXERCISE_RESULT_MORE = "177";
    public static  final String  C_EXERCISE_EXPLAIN_MORE = "178";

    /**
     * Difficulty dialog at registration: confirm 179, cancel 180; the settings entry for the same
     * choice is 181.
     */
    public static  final String  C_REG_DIFFICULTY_SELECT_OK = "179";
    public static  final String  C_REG_DIFFICULTY_SELECT_CANCEL = "180";
    public static  final String  C_SET_SELECT_DIFFICULTY = "181";
    public static  final String  C_EXER_BASIC_PRACTICE = "182";
    public static  final String  C_EXER_ADVANCE_PRACTICE = "183";
    public static  final String  C_EXER_RESULT_SHARE_QQ = "184";
    public static  final String  C_EXER_RESULT_SHARE_QZONE = "185";
    public static  final String  C_EXPLAIN_KNOWLEDGE_CARD = "186";

    public static  final String C_MY_SPRINT = "189";
    public static  final String C_MY_WRONG_NOTEBOOK = "190";
    public static  final String C_MY_PEER_HELP = "191";
    public static  final String C_MY_RANK = "192";


    /**
     * Diagnosis page: 193 for now, then range choices 194 to 196 named 7, 30 and ALL.
     */
    public static  final String C_DIAGNOSE_NOW = "193";
    public static  final String C_DIAGNOSE_RANGE_7 = "194";
    public static  final String C_DIAGNOSE_RANGE_30 = "195";
    public static  final String C_DIAGNOSE_RANGE_ALL = "196";
    public static  final String C_DIAGNOSE_ERASE_WEAK = "197";
    public static  final String C_DIAGNOSE_REDO_LINK = "198";
    public static  final String C_DIAGNOSE_BAD_PRACTICE = "199";
    public static  final String C_DIAGNOSE_WEAK_PRACTICE = "200";
    /**
     * Fold clicks for the three result levels: bad 201, weak 202, good 203.
     */
    public static  final String C_DIAGNOSE_BAD_FOLD = "201";
    public static  final String C_DIAGNOSE_WEAK_FOLD = "202";
    public static  final String C_DIAGNOSE_GOOD_FOLD = "203";
    public static  final String C_ERASE_WEAK_KNOWLEDGE_CARD = "204";
    public static  final String C_ERASE_WEAK_RESULT_CONTINUE = "205";
    public static  final String C_ERASE_WEAK_RESULT_EXPLAIN = "206";
    public static  final String C_ERASE_WEAK_RESULT_REST = "207";
    public static  final String E_DIAGNORE_HAS_WEAK = "208";
    public static  final String E_ERASED_ALL_WEAK = "209";
    public static  final String C_DIAGNOSE_REDO_BTN = "210";
    public static  final String C_EXER_TOP_RIGHT_MENU = "211";

    public static  final String E_EXER_SLIDE_CHAPTER = "212";//练习页面上下滑动


    public static  final String P_EXER_EXAM = "213";

    /**
     * A second paper start/end pair; the helper's beginProblemSet and commitProblemSet send the
     * 133/134 pair instead.
     */
    public static  final String E_PAPER_START_V2 = "214";
    public static  final String E_PAPER_END_V2 = "215";
    public static  final String C_KNOWLEDGE_CARD_GET = "216";
    public static  final String C_KNOWLEDGE_CARD_CONFUSED = "217";

    public static  final String C_MAINTAB_EXERCISE = "218";
    public static  final String C_MAINTAB_DIAGNOSE = "219";
    public static  final String C_MAINTAB_PERSONAL_CENTER = "220";


    /**
     * DataCollectionHelper.collectProblem and collectEnglishWord both send this id and tell a
     * question from a word by which of the first two params is filled.
     */
    public static final String E_FAVOR_QUESTION = "223";//收藏题目
}
