/*
 * Walks the resource store from the user's side. One test reaches it through the settings tab and
 * the exam papers screen, filters by region, downloads two papers and removes one in the download
 * manager. The other opens the textbook store directly and downloads one book package. Each
 * download is awaited on its record in the download business object, and the imported result is
 * then read back from the DAO layer. The two private helpers read rows as they are laid out on
 * screen and tap a view by its text.
 */
package com.midero.uplus;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.midero.uplus.activity.DownloadManagerActivity;
import com.midero.uplus.activity.MainActivity;
import com.midero.uplus.activity.MoreResourceActivity;
import com.midero.uplus.activity.RealExamPaperActivity;
import com.midero.uplus.activity.SettingsAct;
import com.midero.uplus.business.ResDownloadInfoBusiness;
import com.midero.uplus.dao.DaoManager;
import com.midero.uplus.model.Commidity;
import com.midero.uplus.model.ProblemPackage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class StoreTest extends UplusTestCase {

	/**
	 * The exam papers screen (settings tab), empty, opens the store of past papers: four listed, two for
	 * 北京. Both download and are imported; the download manager lists them done, and deletes one; the
	 * exam papers screen shows the other.
	 */
	@Test
	public void storeDownloadsAPaperAndTheManagerListsDownloads() throws Exception {
		MainActivity main = newUser();
		SettingsAct settings = tab(main, R.id.settings_btn);
		settings.findViewById(R.id.real_exam).performClick();
		next(RealExamPaperActivity.class).findViewById(R.id.no_paper_tip).performClick();
		MoreResourceActivity store = next(MoreResourceActivity.class);
		ListView papers = (ListView) store.findViewById(R.id.resource_list_view);
		// The adapter's count includes footer rows, so they are subtracted to count only the
		// papers.
		assertEquals(4, papers.getAdapter().getCount() - papers.getFooterViewsCount());
		// Searches the selector fragment's view tree for the text view reading 北京 and taps it;
		// that filter takes the list from four papers to two.
		click(store.getSupportFragmentManager().findFragmentById(R.id.selector_fragment).getView(), "北京");
		assertEquals(2, papers.getAdapter().getCount() - papers.getFooterViewsCount());
		assertEquals("2015年北京市中考数学试卷", text(row(papers, 0), R.id.resource_name1));

		ResDownloadInfoBusiness downloads = new ResDownloadInfoBusiness();
		row(papers, 0).findViewById(R.id.click_view).performClick();
		// The download record is keyed by the commodity id; the imported problem set uses the same
		// id without the "SP-" prefix, so "SP-ZK-BJ-2015-ZT" is checked below as "ZK-BJ-2015-ZT".
		waitFor(() -> downloads.getResourceById("SP-ZK-BJ-2015-ZT").getStatus() == 1);
		// The row is fetched again after the download so that it shows the updated row state.
		assertEquals(View.VISIBLE, row(papers, 0).findViewById(R.id.download_success).getVisibility());
		assertEquals("2015年北京市中考数学试卷", DaoManager.getInstance().getProblemSetDao().getProblemSet("ZK-BJ-2015-ZT").getName());
		row(papers, 1).findViewById(R.id.click_view).performClick();
		waitFor(() -> downloads.getResourceById("SP-ZK-BJ-2015-MN").getStatus() == 1);

		store.findViewById(R.id.download_manager_view).performClick();
		ListView list = (ListView) next(DownloadManagerActivity.class).findViewById(R.id.download_list_view);
		assertEquals("2015年北京市中考数学试卷", text(row(list, 0), R.id.resource_name1));
		assertEquals("2015年北京市中考数学模拟试卷", text(row(list, 1), R.id.resource_name1));
		assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.download_success).getVisibility());
		row(list, 1).findViewById(R.id.item_view).performClick();
		row(list, 1).findViewById(R.id.delete_view).performClick();
		waitFor(() -> list.getAdapter().getCount() == 1);
		// Deleting in the manager removes the imported problem set too, not only the download
		// entry, so the lookup gives null.
		assertEquals(null, DaoManager.getInstance().getProblemSetDao().getProblemSet("ZK-BJ-2015-MN"));

		// The settings screen from the start of the test is reused to open the exam papers screen
		// again, now with one paper imported.
		settings.findViewById(R.id.real_exam).performClick();
		ExpandableListView exams = (ExpandableListView) next(RealExamPaperActivity.class).findViewById(R.id.exam_listview);
		assertEquals("2015年北京市中考数学试卷", text(row(exams, 1), R.id.examination_name));
	}

	/** The store of textbooks (the type the shelf's add cover asks for): a book package downloads and is imported as a book of its phase and subject. */
	@Test
	public void storeDownloadsABookPackage() throws Exception {
		newUser();
		// The store is built directly with the textbook type as its extra, rather than reached
		// from the shelf.
		Intent books = new Intent(RuntimeEnvironment.getApplication(), MoreResourceActivity.class).putExtra(MoreResourceActivity.MORE_TYPE, MoreResourceActivity.SYNC_BLOCK_TYPE);
		MoreResourceActivity store = Robolectric.buildActivity(MoreResourceActivity.class, books).setup().get();
		ListView list = (ListView) store.findViewById(R.id.resource_list_view);
		// There is no bound on this search, so the test only works while the commodity is in the
		// list.
		int n = 0;
		while (!"SP-CZSX-RJ-7S".equals(((Commidity) list.getAdapter().getItem(n)).getCommidityId())) {
			n++;
		}
		// A row built by getView with no view to reuse works for any position, even one scrolled
		// off screen, unlike row.
		list.getAdapter().getView(n, null, list).findViewById(R.id.click_view).performClick();
		waitFor(() -> new ResDownloadInfoBusiness().getResourceById("SP-CZSX-RJ-7S").getStatus() == 1);
		// As with papers, the package id is the commodity id without "SP-": "SP-CZSX-RJ-7S"
		// becomes "CZSX-RJ-7S".
		ProblemPackage book = DaoManager.getInstance().getPackageDao().getPackage("CZSX-RJ-7S");
		assertEquals(141, book.getStudyPhase());
		assertEquals(103, book.getSubjectId());
	}

	// --- helpers ---

	private static View row(ListView list, int position) {
		// Runs the main looper's pending tasks so that layout and adapter changes are applied
		// before the child is read. getChildAt counts from the first row on screen, so the
		// position is relative to what is shown.
		shadowOf(Looper.getMainLooper()).idle();
		return list.getChildAt(position);
	}

	/** Taps the text view showing the text under root. */
	private static boolean click(View root, String text) {
		// Searches depth first; the first text view with the exact text is tapped, and its
		// performClick result is returned.
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return root.performClick();
		}
		// A view that is not a ViewGroup fails the loop condition at once, so leaves end the
		// search down that branch.
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			if (click(((ViewGroup) root).getChildAt(i), text)) {
				return true;
			}
		}
		// False tells the caller one level up to keep looking in the next sibling.
		return false;
	}
}
