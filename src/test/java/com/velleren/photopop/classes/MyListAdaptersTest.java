/*
 * Binds the MyListAdapters adapters into a RecyclerView that is the content of a plain Activity,
 * over files in a TemporaryFolder. setUp sets AppShared.gContext and gResources, which the
 * adapters read, and replaces the static FileInfoArrayList. Each test fills that list through
 * AddNewFileInfo, or passes ImageInfo items, then binds and idles the looper before reading the
 * row views. NATIVE graphics mode makes PNG encoding and decoding produce real pixels and sizes.
 * Callbacks are recorded as strings in order.
 */
package com.velleren.photopop.classes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velleren.photopop.AppShared;
import com.velleren.photopop.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

/** The list adapters bound in a RecyclerView over a temporary folder, as a screen uses them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyListAdaptersTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private Activity activity;
	private RecyclerView list;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		AppShared.gContext = activity;
		AppShared.gResources = activity.getResources();
		// The list is static, so it is replaced to keep rows from earlier tests out.
		MyListAdapters.FileInfoArrayList = new ArrayList<>();
		list = new RecyclerView(activity);
		list.setLayoutManager(new LinearLayoutManager(activity));
		activity.setContentView(list);
	}

	public static File png(File file, int width, int height) throws IOException {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		// Only the size of the image matters; the colour just fills it.
		bitmap.eraseColor(0xFF3366CC);
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless and keeps the exact dimensions when decoded.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	private File file(String name, int size) throws IOException {
		File f = tmp.newFile(name);
		try (FileOutputStream out = new FileOutputStream(f)) {
			// The row shows the byte count, so 3 x 1024 x 1024 zero bytes gives "3.0 MB".
			out.write(new byte[size]);
		}
		return f;
	}

	private View bind(RecyclerView.Adapter<?> adapter, int position) {
		list.setAdapter(adapter);
		// Idling runs layout and binding; before it, the view holder for the position would be
		// null.
		shadowOf(Looper.getMainLooper()).idle();
		return list.findViewHolderForAdapterPosition(position).itemView;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * One recorder serves both event interfaces. Each callback adds a label, so a test can compare
	 * the order and the positions.
	 */
	private static class RecordingEvents implements MyListAdapters.FileListEvent, MyListAdapters.AdapterItemEvents {
		final ArrayList<String> calls = new ArrayList<>();
		public void FileListImageClick(int position, MyListAdapters.FileInfo fileInfo) { calls.add("image " + fileInfo.GetFile().getName()); }
		public void FileInfoClick(int position, MyListAdapters.FileInfo fileInfo) { calls.add("info " + fileInfo.GetFile().getName()); }
		public void FileDeleteClick(int position, MyListAdapters.FileInfo fileInfo) { calls.add("delete " + position + " " + fileInfo.GetFile().getName()); }
		public void FileShareClick(int position, MyListAdapters.FileInfo fileInfo) { calls.add("share " + position + " " + fileInfo.GetFile().getName()); }
		public void ItemViewClicked(MyListAdapters.FileInfo data) { calls.add("view " + data.GetFile().getName()); }
		public void ItemDeleteClicked(MyListAdapters.FileInfo value) { calls.add("itemdelete"); }
		public void ItemShareClicked(MyListAdapters.FileInfo data) { calls.add("itemshare"); }
	}

	@Test
	public void fileInfoRowsShowTheFileAndReachTheFileEvents() throws Exception {
		File doc = file("doc.pdf", 3 * 1024 * 1024);
		MyListAdapters.AddNewFileInfo(doc, false);
		RecordingEvents events = new RecordingEvents();
		MyListAdapters.SetFileEvent(events);
		// The adapters are inner classes, so they are created through the shared instance with
		// .new.
		View row = bind(MyListAdapters.getInstance().new FileInfoListAdapter(activity, MyListAdapters.FileInfoArrayList), 0);

		assertEquals("doc.pdf", text(row, R.id.textViewItemTitle));
		assertEquals("3.0 MB", text(row, R.id.textViewFileSize));
		assertEquals(AppShared.formatDate.format(doc.lastModified()), text(row, R.id.textViewItemDateTime));
		// The checkbox writes the selection into the FileInfo model.
		row.findViewById(R.id.checkBoxItemSelected).performClick();
		assertTrue(MyListAdapters.FileInfoArrayList.get(0).IsSelected());
		row.findViewById(R.id.imgFileShare).performClick();
		row.findViewById(R.id.imageViewDelete).performClick();
		// The checkbox click records no event; only share and delete do, both at position 0.
		assertEquals(Arrays.asList("share 0 doc.pdf", "delete 0 doc.pdf"), events.calls);
	}

	@Test
	public void videoRowsCountFoldersAndVideosAndReportTaps() throws Exception {
		File clips = tmp.newFolder("clips");
		new File(clips, "x").mkdirs();
		// Only a.mp4 and b.mp4 count as videos, and x counts as a folder; c.gps and d.jpg count as
		// neither.
		for (String name : new String[] { "a.mp4", "b.mp4", "c.gps", "d.jpg" }) new File(clips, name).createNewFile();
		MyListAdapters.AddNewFileInfo(clips, false);
		MyListAdapters.VideoListAdapter adapter = MyListAdapters.getInstance().new VideoListAdapter(activity, MyListAdapters.FileInfoArrayList);
		RecordingEvents events = new RecordingEvents();
		adapter.SetItemEvents(events);
		View row = bind(adapter, 0);

		assertEquals("1 folders, 2 videos(mp4)", text(row, R.id.textViewItemDateTime));
		row.performClick();
		assertEquals(Arrays.asList("view clips"), events.calls);
		// Tapping a row also records its file as FileInfoListRootFile.
		assertEquals(clips, MyListAdapters.FileInfoListRootFile);
	}

	@Test
	public void imageCellsOfFilesHaveCheckBoxesForFilesOnly() throws Exception {
		MyListAdapters.AddNewFileInfo(tmp.newFolder("album"), false);
		MyListAdapters.AddNewFileInfo(png(tmp.newFile("p.png"), 40, 20), false);
		MyListAdapters.ImagesListAdapter adapter = MyListAdapters.getInstance().new ImagesListAdapter(activity, MyListAdapters.FileInfoArrayList);
		// The folder is at position 0 and the file at position 1.
		View folderCell = bind(adapter, 0);
		View fileCell = list.findViewHolderForAdapterPosition(1).itemView;

		assertEquals(View.GONE, folderCell.findViewById(R.id.layoutSelected).getVisibility());
		assertEquals(View.VISIBLE, fileCell.findViewById(R.id.layoutSelected).getVisibility());
		fileCell.findViewById(R.id.checkBoxItemSelected).performClick();
		assertTrue(MyListAdapters.FileInfoArrayList.get(1).IsSelected());
		// The thumbnail view belongs to the FileInfo and is attached inside the cell's container.
		assertSame(MyListAdapters.FileInfoArrayList.get(1).GetMyImageView().getParent(), fileCell.findViewById(R.id.layoutImageContainer));
	}

	@Test
	public void imageCellsOfImageInfoShowAThumbnailAndTheSelection() throws Exception {
		// Both images are 300 x 150, wider than the square cell.
		ImageInfo selected = new ImageInfo(1, png(tmp.newFile("a.png"), 300, 150).getPath());
		selected.SetSelected(true);
		ImageInfo plain = new ImageInfo(2, png(tmp.newFile("b.png"), 300, 150).getPath());
		MyListAdapters.ImagesListAdapter adapter = MyListAdapters.getInstance().new ImagesListAdapter(activity, null, new ArrayList<>(Arrays.asList(selected, plain)));
		View selectedCell = bind(adapter, 0);
		View plainCell = list.findViewHolderForAdapterPosition(1).itemView;

		BitmapDrawable thumb = (BitmapDrawable) ((ImageView) selectedCell.findViewById(R.id.myImageView)).getDrawable();
		assertNotNull(thumb.getBitmap());
		// At Robolectric's default density of 1.0 the 104 dp cell is 104 px, so the wide image
		// fills the width.
		assertEquals(104, thumb.getBitmap().getWidth());
		// The selected item gets the redD_d4 background, and the plain one gets bw00_20.
		assertEquals(activity.getResources().getColor(R.color.redD_d4), ((ColorDrawable) selectedCell.findViewById(R.id.layoutImageContainer).getBackground()).getColor());
		assertEquals(activity.getResources().getColor(R.color.bw00_20), ((ColorDrawable) plainCell.findViewById(R.id.layoutImageContainer).getBackground()).getColor());
	}
}
