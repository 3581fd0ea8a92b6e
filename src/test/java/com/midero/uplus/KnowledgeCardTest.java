package com.midero.uplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.midero.uplus.activity.KnowledgeCardResultAct;
import com.midero.uplus.activity.KnowledgeCardsAct;
import com.midero.uplus.activity.ProblemDetailShowAct;
import com.midero.uplus.activity.SyncExerciseAct;
import com.midero.uplus.adapter.BasePagerAdapter;
import com.midero.uplus.dao.DaoManager;
import com.midero.uplus.model.ProblemSet;

import org.junit.Test;

import java.lang.reflect.Method;

public class KnowledgeCardTest extends UplusTestCase {

	/**
	 * The cards of 1.1: the first renders the downloaded card with the server's counts; on the second
	 * "confused" is marked, the count goes up and the title shows the mark. Opened again, the cards
	 * show the counts and the mark the server keeps.
	 */
	@Test
	public void readAndMarkTheCardsOfASection() throws Exception {
		SyncExerciseAct shelf = juniorBook();
		KnowledgeCardsAct cards = cards(shelf);
		// The title counts cards as (shown/total). Two cards give "1/2" here and "2/2" after the
		// pager moves to the second.
		assertEquals("知识卡片（1/2）", ((TextView) cards.findViewById(R.id.title_txt)).getText().toString());
		WebView first = card(cards, 0);
		String html = shadowOf(first).getLastLoadDataWithBaseURL().data;
		assertTrue(html.contains("<h1>正数和负数</h1>"));
		assertTrue(html.contains("<div id=\"tips\"><b>提示</b>0既不是正数，也不是负数。</div>"));
		assertTrue(html.contains("<p>大于0的数叫做正数，在正数前面加上“-”号的数叫做负数。</p>"));
		// The counts reach the page as a javascript: URL after the HTML, so the test waits for
		// that load. The pair is (got it, confused), and (0,0) means neither mark has been given
		// yet.
		waitFor(() -> "javascript:main.setMasteriesCount(0,0)".equals(shadowOf(first).getLastLoadedUrl()));

		((ViewPager) cards.findViewById(R.id.view_pager)).setCurrentItem(1);
		assertEquals("知识卡片（2/2）", ((TextView) cards.findViewById(R.id.title_txt)).getText().toString());
		WebView second = card(cards, 1);
		assertTrue(shadowOf(second).getLastLoadDataWithBaseURL().data.contains("<h1>数轴</h1>"));
		mark(second, 0);
		// Marking "confused" (type 0) raises the second count from 0 to 1. In practiseFromACard,
		// "got it" (type 1) gives (1,0) instead.
		waitFor(() -> "javascript:main.setMasteriesCount(0,1)".equals(shadowOf(second).getLastLoadedUrl()));
		// Right after the mark, the title row shows it with the white drawable.
		assertEquals(R.drawable.exclamatory_white, mark(cards, 1));

		// Going back and opening the cards again builds a new screen. The counts and mark checked
		// below therefore can't come from the earlier screen's fields.
		cards.findViewById(R.id.back_view).performClick();
		cards = cards(shelf);
		WebView again = card(cards, 1);
		waitFor(() -> "javascript:main.setMasteriesCount(0,1)".equals(shadowOf(again).getLastLoadedUrl()));
		// It is the same mark, now drawn with the normal drawable rather than the white one.
		assertEquals(R.drawable.exclamatory_normal, mark(cards, 1));
		// The mark handed to the page is 0, the value given to mark(second, 0) above.
		assertEquals("javascript:main.setUserMasteries(0)", loaded(again));
	}

	/**
	 * "Got it" on 正数和负数, then its practice from the card: the problems of the point come from the
	 * server; inside the problem page the card opens with the user's mark; the result screen counts the
	 * right answers, and the set is kept under the section.
	 */
	@Test
	public void practiseFromACard() throws Exception {
		KnowledgeCardsAct cards = cards(juniorBook());
		WebView web = card(cards, 0);
		mark(web, 1);
		waitFor(() -> "javascript:main.setMasteriesCount(1,0)".equals(shadowOf(web).getLastLoadedUrl()));
		js(web, "callJava", "js_msg_practice_knowledge", "{\"knowledage_id\":\"KP1001\"}");
		ProblemDetailShowAct practice = next(ProblemDetailShowAct.class);
		assertTrue(page(practice).contains("下列各数中，是负数的是"));

		js(web(practice), "viewKnowledge", "KP1001");
		WebView inside = find(practice.findViewById(R.id.knowledge_view), WebView.class, 0);
		waitFor(() -> shadowOf(inside).getLastLoadDataWithBaseURL() != null);
		assertTrue(shadowOf(inside).getLastLoadDataWithBaseURL().data.contains("<h1>正数和负数</h1>"));
		waitFor(() -> "javascript:main.setUserMasteries(1)".equals(loaded(inside)));
		practice.findViewById(R.id.close_btn).performClick();

		// Three of the four answers are right, which gives "本次答对3题" and a stored score of 3.
		for (int right : new int[] { 1, 1, 1, 0 }) {
			answer(practice, "{\"result\":" + right + ",\"answerContent\":{\"answer\":[\"C\"],\"userSelectedIndex\":[2]}}");
		}
		swipe(practice);
		KnowledgeCardResultAct result = next(KnowledgeCardResultAct.class);
		assertEquals("正数和负数", ((TextView) result.findViewById(R.id.title_txt)).getText().toString());
		assertEquals("本次答对3题", ((TextView) result.findViewById(R.id.result_info)).getText().toString());
		// The stored set is named "kp2_" followed by the point id sent from the card.
		ProblemSet stored = DaoManager.getInstance().getProblemSetDao().getProblemSet("kp2_KP1001");
		assertEquals(600001, stored.getCategoryType());
		assertEquals("CZSX-RJ-7S-C1-S1", stored.getParentId());
		assertEquals(3, stored.getScore());
		// turned, the result screen still redoes the card's problems as a knowledge card's
		turned(KnowledgeCardResultAct.class).findViewById(R.id.restart_btn).performClick();
		assertEquals(2, next(ProblemDetailShowAct.class).getIntent().getIntExtra(KnowledgeCardResultAct.INTENT_DATA_TYPE, 0));
	}

	// --- helpers ---

	private static KnowledgeCardsAct cards(SyncExerciseAct shelf) throws Exception {
		chapter(shelf).findViewById(R.id.exam_point_btn).performClick();
		return next(KnowledgeCardsAct.class);
	}

	/** The page of the n-th card, once the downloaded card is on it. */
	private static WebView card(KnowledgeCardsAct cards, int n) throws Exception {
		// n is the pager position. The adapter's page is searched for its first WebView.
		BasePagerAdapter pages = (BasePagerAdapter) ((ViewPager) cards.findViewById(R.id.view_pager)).getAdapter();
		WebView web = find(pages.getViewByPosition(n), WebView.class, 0);
		// The page is only returned once the card's HTML has been handed to it.
		waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
		return web;
	}

	/** The page has loaded: the card tells it the counts and then the user's mark; the last call made. */
	private static String loaded(WebView web) {
		// The shadow WebView doesn't run the page, so the finished callback is called here by
		// hand. The card answers with javascript: URLs, and the last one is returned.
		shadowOf(web).getWebViewClient().onPageFinished(web, null);
		return shadowOf(web).getLastLoadedUrl();
	}

	/** The page's "got it" (1) or "confused" (0) button, as its script reports it. */
	private static void mark(WebView web, int type) throws Exception {
		Object bridge = shadowOf(web).getJavascriptInterface("uplusInterface");
		Method m = bridge.getClass().getMethod("setKnowledgeStatus", int.class);
		// getMethod alone isn't enough when the bridge's class is not public. Without
		// setAccessible, invoke throws IllegalAccessException.
		m.setAccessible(true);
		m.invoke(bridge, type);
	}

	/** The mark the title row shows beside the n-th card's name. */
	private static int mark(KnowledgeCardsAct cards, int n) throws Exception {
		View title = cards.findViewById(R.id.tittle_content);
		// The title row is filled after the cards arrive. Its entries are tagged with the card
		// index, so the test waits for tag n.
		waitFor(() -> title.findViewWithTag(n) != null);
		// The mark image is a sibling of the tagged view, so it is found through the parent.
		ImageView img = (ImageView) ((View) title.findViewWithTag(n).getParent()).findViewById(R.id.knowledge_card_img);
		waitFor(() -> img.getVisibility() == View.VISIBLE);
		// This gives the drawable's resource id, so it can be compared with R.drawable constants.
		return shadowOf(img.getDrawable()).getCreatedFromResId();
	}
}
