/*
 * Robolectric tests drive AppXFileExplorer over a TemporaryFolder root as a user would. Helpers
 * write 2048-byte files with chosen modified times, start the screen, and idle the main looper so
 * posted list updates finish. They then read row titles from the RecyclerView's attached children
 * in child order. The h1200dp qualifier gives a tall screen so every row is laid out as a child.
 * Pick modes come from intent extras, and the picked paths come back through
 * AppShared.SelectedFilePath and SelectedGpsPath.
 */
package com.velleren.photopop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/** The launcher screen on a temporary folder of real files, as a user works it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class AppXFileExplorerTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File root;
	private AppXFileExplorer activity;

	@Before
	public void setUp() throws Exception {
		// The sort mode is static and carries over between screens: each test starts from name order.
		Field sortMode = AppXFileExplorer.class.getDeclaredField("SortModeFiles");
		// The field is private and static, so reflection is needed to reset it.
		sortMode.setAccessible(true);
		sortMode.setInt(null, 0);
		root = tmp.newFolder("root");
		// With no STARTFOLDER extra, the screen opens this folder (see the first test).
		AppShared.gRootFolder = root.getPath();
		// Cleared so a pick assertion can't pass on a path left over from an earlier test.
		AppShared.SelectedFilePath = null;
	}

	private File file(File dir, String name, long modified) throws IOException {
		File f = new File(dir, name);
		try (FileOutputStream out = new FileOutputStream(f)) {
			// 2048 bytes shows as "2.0 KB" in a row.
			out.write(new byte[2048]);
		}
		// The modified time drives both the date sort and the date text; 0 is used where time
		// doesn't matter.
		f.setLastModified(modified);
		return f;
	}

	private void start(Intent intent) {
		activity = Robolectric.buildActivity(AppXFileExplorer.class, intent).setup().get();
		idle();
	}

	private void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private List<View> rows() {
		idle();
		RecyclerView list = activity.findViewById(R.id.recyclerViewFileList);
		List<View> rows = new ArrayList<>();
		// Only rows that are laid out are children, which is why the tall-screen qualifier
		// matters.
		for (int i = 0; i < list.getChildCount(); i++) rows.add(list.getChildAt(i));
		return rows;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private List<String> titles() {
		List<String> titles = new ArrayList<>();
		for (View row : rows()) titles.add(text(row, R.id.textViewItemTitle));
		return titles;
	}

	private View row(String title) {
		for (View row : rows()) {
			if (text(row, R.id.textViewItemTitle).equals(title)) return row;
		}
		// The failure message lists the titles that were actually shown.
		throw new AssertionError("no row " + title + " in " + titles());
	}

	private String folderShown() {
		return ((TextView) activity.findViewById(R.id.textViewFolderName)).getText().toString();
	}

	private TextView findById(View view, int id) {
		// A depth-first search that returns the first view with the id, or null when none has it.
		if (view.getId() == id) return (TextView) view;
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				TextView found = findById(((ViewGroup) view).getChildAt(i), id);
				if (found != null) return found;
			}
		}
		return null;
	}

	private TextView snackbar(int id) {
		idle();
		// The snackbar is added to the window's decor view, not the screen's own layout, so the
		// search starts there.
		return findById(activity.getWindow().getDecorView(), id);
	}

	@Test
	public void opensTheStartFolderWithFoldersFirstAndRowDetails() throws Exception {
		File sub = new File(root, "sub");
		new File(sub, "inner").mkdirs();
		file(sub, "x.jpg", 0);
		file(sub, "y.png", 0);
		file(sub, "z.txt", 0);
		File photo = file(root, "a.jpg", 1600000000000L);
		start(null);

		assertEquals(root.getPath(), folderShown());
		// The folder comes before the file. Its detail "1 folders, 2 images" counts inner, x.jpg
		// and y.png but not z.txt.
		assertEquals(Arrays.asList("sub", "a.jpg"), titles());
		View fileRow = row("a.jpg");
		assertEquals("2.0 KB", text(fileRow, R.id.textViewFileSize));
		assertEquals(AppShared.formatDate.format(new Date(photo.lastModified())), text(fileRow, R.id.textViewItemDateTime));
		assertEquals("1 folders, 2 images", text(row("sub"), R.id.textViewItemDateTime));
		// Folder rows hide the size field.
		assertEquals(View.GONE, row("sub").findViewById(R.id.textViewFileSize).getVisibility());
	}

	@Test
	public void aFolderRowOpensItAndTheFloatingButtonGoesUp() throws Exception {
		File sub = new File(root, "sub");
		sub.mkdirs();
		file(sub, "inside.jpg", 0);
		start(null);

		// Tapping a folder row opens it, and the floating button goes back to the parent.
		row("sub").performClick();
		assertEquals(sub.getPath(), folderShown());
		assertEquals(Arrays.asList("inside.jpg"), titles());

		activity.findViewById(R.id.fab).performClick();
		assertEquals(root.getPath(), folderShown());
		assertEquals(Arrays.asList("sub"), titles());
	}

	@Test
	public void theSortMenuCyclesNameAndDateOrders() throws Exception {
		new File(root, "sub").mkdirs();
		file(root, "a.txt", 1000000000000L);
		file(root, "10.jpg", 1000000100000L);
		file(root, ".b.jpg", 1000000200000L);
		file(root, "9.jpg", 1000000300000L);
		start(null);

		// There are four orders, each keeping the folder first: name ascending (9 before 10), name
		// descending, date ascending, date descending. The fifth click returns to name ascending.
		assertEquals(Arrays.asList("sub", ".b.jpg", "9.jpg", "10.jpg", "a.txt"), titles());
		shadowOf(activity).clickMenuItem(R.id.action_sort);
		assertEquals(Arrays.asList("sub", "a.txt", "10.jpg", "9.jpg", ".b.jpg"), titles());
		shadowOf(activity).clickMenuItem(R.id.action_sort);
		assertEquals(Arrays.asList("sub", "a.txt", "10.jpg", ".b.jpg", "9.jpg"), titles());
		shadowOf(activity).clickMenuItem(R.id.action_sort);
		assertEquals(Arrays.asList("sub", "9.jpg", ".b.jpg", "10.jpg", "a.txt"), titles());
		shadowOf(activity).clickMenuItem(R.id.action_sort);
		assertEquals(Arrays.asList("sub", ".b.jpg", "9.jpg", "10.jpg", "a.txt"), titles());
	}

	@Test
	public void theInfoMenuShowsThePath() {
		start(null);
		shadowOf(activity).clickMenuItem(R.id.action_info);
		// The info menu shows the current folder path in a snackbar.
		assertEquals(root.getPath(), snackbar(com.google.android.material.R.id.snackbar_text).getText().toString());
	}

	@Test
	public void rowDeleteAsksThenDeletesAndReloads() throws Exception {
		File photo = file(root, "a.jpg", 0);
		file(root, "b.jpg", 0);
		start(null);

		row("a.jpg").findViewById(R.id.imageViewDelete).performClick();
		assertEquals("Delete file (folder): a.jpg", snackbar(com.google.android.material.R.id.snackbar_text).getText().toString());
		assertTrue("nothing is deleted before DELETE", photo.exists());
		// Only the snackbar action deletes; the list then reloads without the file.
		snackbar(com.google.android.material.R.id.snackbar_action).performClick();
		assertFalse(photo.exists());
		assertEquals(Arrays.asList("b.jpg"), titles());
	}

	@Test
	public void aFolderHoldingAFolderIsNotDeleted() throws Exception {
		File sub = new File(root, "sub");
		new File(sub, "inner").mkdirs();
		start(null);

		row("sub").findViewById(R.id.imageViewDelete).performClick();
		// A folder holding a folder is refused with a toast, and nothing is deleted.
		assertEquals("Folder has sub folder (directory), please delete sub folder(s) and try again.", ShadowToast.getTextOfLatestToast());
		assertTrue(sub.exists());
	}

	@Test
	public void rowShareSendsTheFileWithItsTypeAndFoldersHaveNoShare() throws Exception {
		// Robolectric's MimeTypeMap starts empty, so the mapping is added for the share intent to
		// get a type.
		shadowOf(android.webkit.MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("jpg", "image/jpeg");
		File photo = file(root, "a.jpg", 0);
		new File(root, "sub").mkdirs();
		start(null);

		assertEquals(View.GONE, row("sub").findViewById(R.id.imgFileShare).getVisibility());
		row("a.jpg").findViewById(R.id.imgFileShare).performClick();
		// The chooser wraps the send intent in EXTRA_INTENT.
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("image/jpeg", share.getType());
		assertEquals(Uri.fromFile(photo), share.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void aFileTapWhileBrowsingOpensTheViewerChooser() throws Exception {
		shadowOf(android.webkit.MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("txt", "text/plain");
		File note = file(root, "note.txt", 0);
		start(null);

		row("note.txt").performClick();
		// In browsing mode, with no extras, tapping a file opens a chooser around ACTION_VIEW with
		// its type.
		Intent view = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.fromFile(note), view.getData());
		assertEquals("text/plain", view.getType());
	}

	private Intent pick(String mode) {
		// REQUESTFILEPATH and STARTFOLDER turn on pick mode from the root; Mode chooses which
		// files are listed and what is returned.
		return new Intent(RuntimeEnvironment.getApplication(), AppXFileExplorer.class)
				.putExtra("REQUESTFILEPATH", 1).putExtra("STARTFOLDER", root.getPath()).putExtra("Mode", mode);
	}

	@Test
	public void pickModeListsImagesAndReturnsThePickedOne() throws Exception {
		new File(root, "sub").mkdirs();
		File photo = file(root, "p.png", 0);
		file(root, "n.txt", 0);
		file(root, "s.pop", 0);
		start(pick("RequestFilePathReturn"));

		// The image pick lists folders and the png, and hides the txt and pop files.
		assertEquals(Arrays.asList("sub", "p.png"), titles());
		row("p.png").performClick();
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		// The picked path comes back through the static field, and the screen finishes with
		// RESULT_OK.
		assertEquals(photo.getPath(), AppShared.SelectedFilePath);

		// A second activity is built; the "Ol" mode lists and returns the same way.
		start(pick("RequestFilePathOl"));
		assertEquals(Arrays.asList("sub", "p.png"), titles());
		row("p.png").performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals(photo.getPath(), AppShared.SelectedFilePath);
	}

	@Test
	public void popPickModeListsPopFilesAndReturnsThePickedOne() throws Exception {
		new File(root, "sub").mkdirs();
		file(root, "p.png", 0);
		File pop = file(root, "s.pop", 0);
		start(pick("RequestFilePathPop"));

		assertEquals(Arrays.asList("sub", "s.pop"), titles());
		row("s.pop").performClick();
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals(pop.getPath(), AppShared.SelectedFilePath);
	}

	@Test
	public void gpsPickModeReturnsTheVideoAndItsTrack() throws Exception {
		file(root, "p.png", 0);
		file(root, "run.mp4", 0);
		File track = file(root, "run.gps", 0);
		start(pick("RequestFilePathDc"));

		// The "Dc" mode lists mp4 and gps files and hides the png. Tapping the track returns the
		// mp4 with the same base name as the file, and the track as the gps path.
		assertEquals(Arrays.asList("run.gps", "run.mp4"), titles());
		row("run.gps").performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals(new File(root, "run.mp4").getPath(), AppShared.SelectedFilePath);
		assertEquals(track.getPath(), AppShared.SelectedGpsPath);
	}

	@Test
	public void deleteThumbsEmptiesTheThumbsFolderAndReloads() throws Exception {
		// The thumbs folder sits beside the root, where GetThumbFolder puts it.
		File thumbs = new File(root.getParentFile(), "thumbs");
		start(null);
		// The thumb is written after start, because starting creates the thumbs folder that
		// FileOutputStream needs. a.jpg appears only after the reload, which shows the reload
		// happened.
		File thumb = file(thumbs, "t.jpg", 0);
		file(root, "a.jpg", 0);

		shadowOf(activity).clickMenuItem(R.id.action_delete_thumbs);
		assertFalse(thumb.exists());
		assertEquals(Arrays.asList("a.jpg"), titles());
	}

	@Test
	public void theBannerIsLoadedThroughTheAdStandIn() {
		// show_ad=false is committed before start, and the test checks that the banner is still
		// shown.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("show_ad", false).commit();
		start(null);

		AdView adView = activity.findViewById(R.id.adView);
		assertEquals(View.VISIBLE, adView.getVisibility());
		// loadAd shows the banner whatever was saved.
		assertTrue(AppShared.ShowAdView);
	}
}
