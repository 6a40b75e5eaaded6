/*
 * Robolectric tests for looking up films by title or IMDb id, from the results list through
 * SelectedMovieActivity to stored rows. stubs.web.StubWebServer is started before each test, and
 * tasks are held so that TestData.settle() runs each lookup. search() opens the results for a
 * title, and choose() clicks a row and follows the started intent into the filled-in detail form.
 * Adding a film that is already stored shows the double-import warning. An empty result or an
 * unknown id leads to NewMovieActivity, and thirty stored movies lead to UpgradeActivity instead
 * of the details.
 */
package de.dorretra.moviethek;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import de.dorretra.moviethek.data.Movie2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class SearchResultsActivityTest {

	@Before
	public void setUp() {
		// The web server is started before any activity is built, so the lookups that settle()
		// runs have it to answer them.
		stubs.web.StubWebServer.start();
		TestData.holdTasks();
	}

	/**
	 * The "searchType" extra "searchTypeMovie" selects a film search; the title goes in
	 * "searchTitle".
	 */
	private SearchResultsActivity search(String title) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchResultsActivity.class)
				.putExtra("searchTitle", title).putExtra("searchType", "searchTypeMovie");
		SearchResultsActivity results = Robolectric.buildActivity(SearchResultsActivity.class, intent).setup().get();
		TestData.settle();
		return results;
	}

	private SelectedMovieActivity choose(SearchResultsActivity results, int position) {
		ListView list = results.getListView();
		// A real row view from the adapter is passed, so the item-click handler gets the same view
		// a tap would give.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		// The click only records the started intent; the next activity is built from it by hand
		// and settled so its lookup completes.
		Intent next = shadowOf(results).getNextStartedActivity();
		SelectedMovieActivity selected = Robolectric.buildActivity(SelectedMovieActivity.class, next).setup().get();
		TestData.settle();
		return selected;
	}

	/**
	 * Calls onOptionsItemSelected directly with a titled RoboMenuItem; the activity tells the
	 * actions apart by title.
	 */
	private static void menu(SelectedMovieActivity selected, String title) {
		RoboMenuItem item = new RoboMenuItem();
		item.setTitle(title);
		selected.onOptionsItemSelected(item);
	}

	@Test
	public void aFilmFoundByTitleIsFilledInAndAdded() {
		SearchResultsActivity results = search("star");
		ListView list = results.getListView();
		// "star" matches two films; row 1 is the one taken apart below.
		assertEquals(2, list.getCount());
		android.view.View row = list.getAdapter().getView(1, null, list);
		assertEquals("Star Harbor", ((TextView) row.findViewById(R.id.resultTitle)).getText().toString());
		assertEquals("2004", ((TextView) row.findViewById(R.id.resultYear)).getText().toString());

		SelectedMovieActivity selected = choose(results, 1);
		assertEquals("Star Harbor", selected.titleEdit.getText().toString());
		assertEquals("2004", selected.yearEdit.getText().toString());
		assertEquals("104", selected.runtimeEdit.getText().toString());
		assertEquals("Drama, Science Fiction", selected.genreEdit.getText().toString());
		assertEquals("Sabine Kroll", selected.directorEdit.getText().toString());
		assertTrue(selected.actorEdit.getText().toString().startsWith("Greta Vollmer - Edda Sommer\n"));
		assertTrue(selected.plotEdit.getText().toString().startsWith("Im Raumhafen"));
		assertEquals(3.5f, selected.ratingBar.getRating(), 0f);
		assertEquals("tt9000102", selected.imdbEdit.getText().toString());
		menu(selected, "Add");
		Movie2 stored = TestData.find(1);
		assertEquals("Star Harbor", stored.getTitle());
		assertEquals("tt9000102", stored.getImdbId());
		// An ordinary add leaves the wishlist column empty, unlike the "J" set by the wishlist
		// item.
		assertEquals("", stored.getWishlist());

		// the same film again: warned as a double import, then kept on the wishlist
		SelectedMovieActivity again = choose(search("star harbor"), 0);
		assertTrue(TestData.shows(again.getWindow().getDecorView(), again.getString(R.string.movie_double_import)));
		menu(again, again.getString(R.string.filter_wishlist));
		// The second copy gets id 2, after the first stored film's id 1, and is kept on the
		// wishlist with "J".
		assertEquals("J", TestData.find(2).getWishlist());
	}

	@Test
	public void anImdbIdFillsInTheFilmAndAnUnknownOneOpensTheManualFormWithoutTheDialog() {
		SelectedMovieActivity known = byImdbId("tt9000101");
		assertEquals("Star Voyage", known.titleEdit.getText().toString());
		assertEquals("Jonas Wendler", known.directorEdit.getText().toString());
		assertTrue(known.actorEdit.getText().toString().startsWith("Hanna Brückner - Mara Keller\n"));

		SelectedMovieActivity unknown = byImdbId("tt0000001");
		// An unknown id opens the manual form, and the progress dialog must not be left showing
		// over the screen left behind.
		assertEquals(NewMovieActivity.class.getName(), shadowOf(unknown).getNextStartedActivity().getComponent().getClassName());
		assertFalse(unknown.progressDialog.isShowing());
	}

	/**
	 * "searchImdbId" opens the detail form directly, without a results list.
	 */
	private static SelectedMovieActivity byImdbId(String imdbId) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectedMovieActivity.class).putExtra("searchImdbId", imdbId);
		SelectedMovieActivity selected = Robolectric.buildActivity(SelectedMovieActivity.class, intent).setup().get();
		TestData.settle();
		return selected;
	}

	@Test
	public void aSearchWithoutResultOpensTheManualFormWithTheTitle() {
		SearchResultsActivity results = search("Unbekannter Titel");
		assertEquals(NewMovieActivity.class.getName(), shadowOf(results).getNextStartedActivity().getComponent().getClassName());
		// The searched title is handed to the manual form through "searchTitle" in
		// "add_preference", the key NewMovieActivityTest shows the form reading.
		assertEquals("Unbekannter Titel", results.getSharedPreferences("add_preference", Context.MODE_PRIVATE).getString("searchTitle", ""));
	}

	@Test
	public void withThirtyMoviesStoredAChoiceOpensTheUpgradeScreen() {
		// Thirty stored rows reach the count at which choosing a result opens UpgradeActivity
		// instead of the details.
		for (int i = 0; i < 30; i++) {
			TestData.store(TestData.movie("Film " + i));
		}
		SearchResultsActivity results = search("star");
		// A null view is enough here, as only the started activity is checked.
		results.getListView().performItemClick(null, 0, 0);
		assertEquals(UpgradeActivity.class.getName(), shadowOf(results).getNextStartedActivity().getComponent().getClassName());
	}
}
