package com.midero.uplus.utils;

public class HtmlConstant {
	// 题目类型 正误类型
	public interface MTAnswerClassStr {
		public int EXERICE = 0;
		public int MOCK_EXAM = 1;

		public String RIGHT = "right";
		public String WRONG = "wrong";
	}

	/**
	 * 各个模块定义的 block 字符串(对应作业题中的 div)
	 */
	public interface MTBlock {
		/**
		 * These strings must match the div names in the page's HTML; changing one here breaks the
		 * lookup.
		 */
		public static final String ANALYSIS_OF_FALLIBILITIES = "analysis_of_fallibilities"; // 易错分析
		public static final String STEPS_OF_SOLUTION = "steps_of_solution"; // 解题思路
		public static final String TEST_APPROACHE = "test_approache"; // 考察方向
		public static final String TEST_REQUIMENT = "test_requiment"; // 要求
	}

	/**
	 * 各个模块定义的 block 字符串(对应知识问答的 div)
	 */
	public interface MTKnowledgeBlock {
		public static final String OFFLINE_BLOCK = "offline_block"; // 离线容器
	}

	/**
	 * 各个模块定义的 js 变量名
	 */
	public interface MTKnowledgeVariable {
		/**
		 * These must match the JavaScript variable names used by the knowledge page.
		 */
		public static final String NAME = "knowledge_name";
		public static final String CONTENT = "content";
	}
}
