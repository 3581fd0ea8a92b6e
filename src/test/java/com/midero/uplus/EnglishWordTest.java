/*
 * Drives the English word drill of a new English-course user under Robolectric, checking what its
 * pages, lists and result screens show and what the word DAO stores. The first test follows the
 * words from the drill through its result to the wrong-word book and the favourites list, deleting
 * and unmarking one word in each and checking that the DAO counts match. The second test flips the
 * drill's question direction from the menu and back, polling the page after each flip.
 */
package com.midero.uplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.midero.uplus.activity.EnglishWordListActivity;
import com.midero.uplus.activity.MainActivity;
import com.midero.uplus.activity.ProblemDetailShowAct;
import com.midero.uplus.activity.SettingsAct;
import com.midero.uplus.activity.SyncExerciseAct;
import com.midero.uplus.activity.SyncTestResultShowAct;
import com.midero.uplus.activity.TopicsAct;
import com.midero.uplus.dao.DaoManager;

import org.junit.Test;

import java.time.Duration;

public class EnglishWordTest extends UplusTestCase {

	/**
	 * The word section of 初中英语: apple is made a favourite from the menu, teacher is answered wrong, the
	 * other four right: silver. The wrong-word book lists teacher, which is deleted; the favourite words list
	 * apple, which is unmarked.
	 */
	@Test
	public void drillReviewAndFavouriteWords() throws Exception {
		SyncExerciseAct shelf = englishUser();
		// The drill shelf sits inside the main activity, which the test uses later to switch to
		// the settings tab.
		MainActivity main = (MainActivity) shelf.getParent();
		ProblemDetailShowAct drill = section(shelf, 0);
		assertTrue(page(drill).contains("<div id=\"question\">apple</div>"));
		assertTrue(page(drill).contains("<div class=\"content\">苹果</div>"));
		menu(drill, R.id.favor_btn);
		// Each value is one word's result in drill order: only the second word, teacher, is wrong,
		// so there are 4 right of 5, which the result screen calls silver.
		for (int right : new int[] { 1, 0, 1, 1, 1 }) {
			answer(drill, "{\"result\":" + right + ",\"answerContent\":{\"answer\":[\"A\"],\"userSelectedIndex\":[0]}}");
			// Only the wrong answer is followed by a swipe to the next word; the right answers are
			// not.
			if (right == 0) {
				swipe(drill);
			}
		}
		SyncTestResultShowAct result = next(SyncTestResultShowAct.class);
		assertEquals("答对4个单词，获得银牌！", ((TextView) result.findViewById(R.id.result_info)).getText().toString());
		// The DAO's right-word count for 141 must equal the four 1s in the loop.
		assertEquals(4, DaoManager.getInstance().getEnglishWordDao().getRightWordCount(141));
		result.findViewById(R.id.back_view).performClick();

		SettingsAct settings = tab(main, R.id.settings_btn);
		settings.findViewById(R.id.error_topics).performClick();
		TopicsAct topics = next(TopicsAct.class);
		ListView sets = find(topics.findViewById(R.id.viewPager), ListView.class, 0);
		// The list fills later, so the test polls until it has rows before reading row 0.
		waitFor(() -> sets.getChildCount() > 0);
		assertEquals("错词本", ((TextView) sets.getChildAt(0).findViewById(R.id.chapter_name)).getText().toString());
		sets.performItemClick(sets.getChildAt(0), 0, 0);
		EnglishWordListActivity wrong = next(EnglishWordListActivity.class);
		ListView words = (ListView) wrong.findViewById(R.id.list);
		// Running the main looper's pending tasks lets the word list lay out its rows before they
		// are counted.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, words.getChildCount());
		assertEquals("teacher", ((TextView) words.getChildAt(0).findViewById(R.id.word)).getText().toString());
		// The row is clicked before its delete button is pressed.
		words.performItemClick(words.getChildAt(0), 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		words.getChildAt(0).findViewById(R.id.delete_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, words.getChildCount());
		assertEquals(0, DaoManager.getInstance().getEnglishWordDao().getErrorWord(141).size());

		topics.findViewById(R.id.favorite_topics).performClick();
		// The second list under the pager (index 1) is looked up only after a second of simulated
		// time has passed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		ListView favourites = find(topics.findViewById(R.id.viewPager), ListView.class, 1);
		waitFor(() -> favourites.getChildCount() > 0);
		favourites.performItemClick(favourites.getChildAt(0), 0, 0);
		EnglishWordListActivity favoured = next(EnglishWordListActivity.class);
		ListView favouredWords = (ListView) favoured.findViewById(R.id.list);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("apple", ((TextView) favouredWords.getChildAt(0).findViewById(R.id.word)).getText().toString());
		CheckBox favour = (CheckBox) favouredWords.getChildAt(0).findViewById(R.id.opt_btn);
		assertTrue(favour.isChecked());
		// Clicking the checked box unmarks apple, which must leave no favourite words for 141 in
		// the DAO.
		favour.performClick();
		assertEquals(0, DaoManager.getInstance().getEnglishWordDao().getFavorWord(141).size());
	}

	/** The menu turns the drill round: the server deals the meanings, the words to choose from; and back. */
	@Test
	public void wordsTheOtherWayRound() throws Exception {
		ProblemDetailShowAct drill = section(englishUser(), 0);
		menu(drill, R.id.english_word_change_type_btn);
		// The flip reloads the page, so the test polls until the question shows the meaning.
		waitFor(() -> page(drill).contains("<div id=\"question\">苹果</div>"));
		assertTrue(page(drill).contains("<div class=\"content\">apple</div>"));
		assertTrue(page(drill).contains("<div class=\"content\">teacher</div>"));
		menu(drill, R.id.english_word_change_type_btn);
		waitFor(() -> page(drill).contains("<div id=\"question\">apple</div>"));
	}
}
