/*
 * Holds one answer option's tag, content and class string, each exposed under its own template
 * value name.
 */
package com.midero.uplus.webview.minitemplate;

@MTBlocks(value = {"answer"})
public class MTProblemAnswer {
	@MTValue(name = "answer_tag")
	public String answerTag;
	@MTValue(name = "answer_content")
	public String answerContent;
	@MTValue(name = "answer_class")
	public String answerClass;

}
