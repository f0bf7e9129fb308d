/*
 * Exercises the app's image and drawing views under Robolectric with native graphics, so bitmaps
 * and pixels are real. Each test builds views directly, lays them out by hand, sends synthetic
 * touches and then reads back bitmaps, pixels or shared state. Every test relies on setUp pointing
 * the app-wide context and resources at a fresh activity. Some tests also write static fields on
 * AppShared, such as display sizes and the detection area, and that state outlives the test.
 */
package com.velleren.photopop.imageutil;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.velleren.photopop.AppShared;
import com.velleren.photopop.MyDrawViewEx;
import com.velleren.photopop.R;
import com.velleren.photopop.classes.ImageInfo;
import com.velleren.photopop.classes.MyImageView2;
import com.velleren.photopop.classes.MyListAdaptersTest;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** The image views and drawing controls through their own public calls, as a screen uses them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageViewsTest {
	/**
	 * Gives each test a fresh folder that is deleted afterwards, so names such as "photo.png" can
	 * repeat across tests without clashing.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private Activity activity;

	@Before
	public void setUp() {
		// setup() drives the activity through create, start and resume before any view is built
		// from it.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Set before any view exists, so views that read the shared context see this test's
		// activity.
		AppShared.gContext = activity;
		AppShared.gResources = activity.getResources();
	}

	private File png(String name, int width, int height) throws IOException {
		return MyListAdaptersTest.png(tmp.newFile(name), width, height);
	}

	/**
	 * Calls onTouchEvent directly and skips dispatch, so no touch listener or parent interception
	 * runs; recycle returns the event to the pool.
	 */
	private static void touch(View view, int action, float x, float y) {
		MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
		view.onTouchEvent(event);
		event.recycle();
	}

	/**
	 * The view must be laid out first, since a zero width or height makes createBitmap throw.
	 */
	private static Bitmap drawn(View view) {
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	@Test
	public void myImageView2ShowsTheFolderIconOrTheImageThumbnail() throws Exception {
		MyImageView2 folder = new MyImageView2(activity, tmp.newFolder("album"), true, -1, 100, 80);
		assertEquals(R.drawable.ic_action_collection, folder.mIcon);

		MyImageView2 image = new MyImageView2(activity, png("wide.png", 400, 200), false, -1, 100, 80);
		assertEquals(R.drawable.ic_action_picture, image.mIcon);
		// The thumbnail is only checked after queued main-looper work has run. A 400x200 image
		// fitted into 100x80 is limited by width: the scale is 0.25, which gives 100x50.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(100, image.mBitmap.getWidth());
		assertEquals(50, image.mBitmap.getHeight());
	}

	@Test
	public void myImageViewKeepsTheCallersIconSizesAndAttributes() throws Exception {
		MyImageView icon = new MyImageView(activity, 0, R.drawable.ic_action_video, null, 100, 80);
		assertEquals(R.drawable.ic_action_video, icon.mIcon);

		MyImageView image = new MyImageView(activity, 3, -1, png("tall.png", 200, 400).getPath(), 100, 80);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, image.mPosition);
		// A 200x400 image is limited by height instead: 80/400 gives a scale of 0.2, which gives
		// 40x80.
		assertEquals(40, image.mBitmap.getWidth());
		assertEquals(80, image.mBitmap.getHeight());
		// Reloading with an empty path and no icon (-1) is expected to fall back to the
		// unknown-file icon.
		image.Load(0, false, -1, "", 100, 80);
		assertEquals(R.drawable.ic_menu_list_unknown, image.mIcon);

		MyImageView inflated = new MyImageView(activity, Robolectric.buildAttributeSet().addAttribute(android.R.attr.contentDescription, "photo").build());
		assertEquals("photo", inflated.getContentDescription());
	}

	@Test
	public void imageInfoPreviewsSavesAndDescribesItsImage() throws Exception {
		File file = png("photo.png", 100, 400);
		ImageInfo info = new ImageInfo(7, file.getPath(), PorterDuff.Mode.ADD);
		Bitmap preview = info.GetThumbForPreview();
		assertEquals(com.velleren.photopop.UtilGeneralHelper.GetImagePreviewHeight(), preview.getHeight());
		// The preview keeps the source's 1:4 shape, so a 100x400 image gives a width of a quarter
		// of the preview height.
		assertEquals(preview.getHeight() / 4, preview.getWidth());

		Bitmap adjusted = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
		adjusted.eraseColor(Color.RED);
		// Passing true is expected to write the adjusted bitmap over the source file, so decoding
		// it gives 30x20.
		info.SetBitmapAdjusted(adjusted, true);
		Bitmap saved = BitmapFactory.decodeFile(file.getPath());
		assertEquals(30, saved.getWidth());
		assertEquals(20, saved.getHeight());

		// Joins position, path and the lower-cased blend mode with ":::".
		assertEquals("7:::" + file.getPath() + ":::add", info.toString());
	}

	@Test
	public void hueViewSettersAndBarTouchesChangeTheColour() {
		HueView hue = new HueView(activity);
		List<Integer> reported = new ArrayList<>();
		hue.SetColorChangedListener(reported::add);
		hue.layout(0, 0, 404, 404);
		hue.SetColor(0x80FF0000);
		assertEquals(0x80FF0000, hue.GetColor());

		// The touches at y 50, 150, 250 and 350 are expected to land on the hue, saturation, value
		// and alpha bars in turn.
		touch(hue, MotionEvent.ACTION_DOWN, 200, 50);
		assertEquals(182f, hue.GetHue(), 1f);
		touch(hue, MotionEvent.ACTION_DOWN, 100, 150);
		assertEquals(0.25f, hue.GetSat(), 0.01f);
		touch(hue, MotionEvent.ACTION_DOWN, 300, 250);
		assertEquals(0.75f, hue.GetVal(), 0.01f);
		touch(hue, MotionEvent.ACTION_DOWN, 204, 350);
		assertEquals(128, hue.GetAlpha());
		// Five reports: one from SetColor and one for each of the four touches. The last report
		// equals the final colour.
		assertEquals(5, reported.size());
		assertEquals(hue.GetColor(), (int) reported.get(4));
	}

	@Test
	public void brushViewDrawsTheBrushOverAChecker() {
		BrushView brush = new BrushView(activity);
		brush.layout(0, 0, 100, 100);
		brush.SetBrush(Color.RED, 20, 1);
		Bitmap bitmap = drawn(brush);
		assertEquals(Color.RED, bitmap.getPixel(50, 50));
		// (75,50) is 25 pixels from the centre, outside the radius-20 circle, so the checker shows
		// there. On row 6 the checker changes tone between x 5 and x 10.
		assertEquals("the circle's radius is the brush size", 0xFF888888, bitmap.getPixel(75, 50));
		assertEquals(0xFFCCCCCC, bitmap.getPixel(5, 6));
		assertEquals(0xFF888888, bitmap.getPixel(10, 6));
	}

	@Test
	public void areaDetectorMovesResizesAndClampsTheBox() {
		AppShared.DisplayWidth = 800;
		AppShared.DisplayHeight = 1200;
		AppShared.LayerContainerWidth = 800;
		AppShared.LayerContainerHeight = 1200;
		AreaDetectorView detector = new AreaDetectorView(activity);
		AreaDetectorView.InitDetectionArea();
		// Centred on (400,600) in the 800x1200 container, 200 wide and 400 high.
		assertEquals(new Rect(300, 400, 500, 800), AppShared.DetectionArea);
		List<String> reported = new ArrayList<>();
		detector.SetMoveSizeChangedListener(new AppShared.LayerMoveSizeChangedListener() {
			public void onLayerMoveSizeChangeStarted(Rect rect) { reported.add("started " + rect); }
			public void onLayerMoveSizeChanged(Rect rect) { reported.add("changed " + rect); }
		});

		// A drag from inside the box moves it whole by (+50,+20).
		touch(detector, MotionEvent.ACTION_DOWN, 400, 600);
		touch(detector, MotionEvent.ACTION_MOVE, 450, 620);
		touch(detector, MotionEvent.ACTION_UP, 450, 620);
		assertEquals(new Rect(350, 420, 550, 820), AppShared.DetectionArea);

		// A down near the bottom-right corner resizes instead: the right and bottom edges follow
		// the drag to 850 and 840, past the 800 width. Clamping only happens on up, which pulls
		// the right edge back to 800.
		touch(detector, MotionEvent.ACTION_DOWN, 540, 810);
		touch(detector, MotionEvent.ACTION_MOVE, 840, 830);
		assertEquals(new Rect(350, 420, 850, 840), AppShared.DetectionArea);
		touch(detector, MotionEvent.ACTION_UP, 840, 830);
		assertEquals(new Rect(350, 420, 800, 840), AppShared.DetectionArea);

		// The first gesture reports only "changed". The second reports "started" with the box
		// before resizing, then "changed" with the clamped box.
		assertEquals("changed " + new Rect(350, 420, 550, 820), reported.get(0));
		assertEquals("started " + new Rect(350, 420, 550, 820), reported.get(1));
		assertEquals("changed " + new Rect(350, 420, 800, 840), reported.get(2));
	}

	@Test
	public void areaDetectorKeepsItsAttributesAndLaysOutItsChild() {
		AreaDetectorView detector = new AreaDetectorView(activity, Robolectric.buildAttributeSet().addAttribute(android.R.attr.contentDescription, "area").build());
		assertEquals("area", detector.getContentDescription());
		View child = new View(activity);
		detector.addView(child);
		detector.layout(10, 20, 110, 220);
		// The child fills the detector in the detector's own coordinates, 100x200.
		assertEquals(new Rect(0, 0, 100, 200), new Rect(child.getLeft(), child.getTop(), child.getRight(), child.getBottom()));
	}

	/**
	 * A horizontal stroke along y 50 from x 20 to 80, passing the sampled point (50,50).
	 */
	private static void stroke(View view) {
		touch(view, MotionEvent.ACTION_DOWN, 20, 50);
		touch(view, MotionEvent.ACTION_MOVE, 50, 50);
		touch(view, MotionEvent.ACTION_MOVE, 80, 50);
		touch(view, MotionEvent.ACTION_UP, 80, 50);
	}

	@Test
	public void myDrawViewExPaintsClearsAndHonoursTheLock() {
		AppShared.LayerInfo layer = new AppShared.LayerInfo();
		layer.LayerColor = Color.RED;
		layer.BrushSize = 10;
		MyDrawViewEx draw = new MyDrawViewEx(activity, layer);
		// Layout sizes the layer's LayerImage, as the 50-wide second layer in the next test shows.
		draw.layout(0, 0, 100, 100);

		stroke(draw);
		assertEquals(Color.RED, layer.LayerImage.getPixel(50, 50));
		draw.ClearPaint();
		assertEquals(0, layer.LayerImage.getPixel(50, 50));

		layer.LayerColor = Color.BLUE;
		// Needed so the view picks up the changed LayerColor before the next stroke.
		draw.ApplyLayerInfo();
		stroke(draw);
		assertEquals(Color.BLUE, layer.LayerImage.getPixel(50, 50));

		draw.ClearPaint();
		// With Locked set, neither the stroke nor FillColor is expected to change the image, so
		// the pixel stays clear.
		layer.Locked = true;
		stroke(draw);
		draw.FillColor();
		assertEquals(0, layer.LayerImage.getPixel(50, 50));
	}

	@Test
	public void myDrawViewExFillsTheLastStrokeAndEachLayerKeepsItsOwnImage() {
		AppShared.LayerInfo layer = new AppShared.LayerInfo();
		layer.LayerColor = Color.RED;
		MyDrawViewEx draw = new MyDrawViewEx(activity, layer);
		draw.layout(0, 0, 100, 100);
		AppShared.LayerInfo other = new AppShared.LayerInfo();
		new MyDrawViewEx(activity, other).layout(0, 0, 50, 50);
		assertEquals(50, other.LayerImage.getWidth());

		// The points (50,20), (80,50) and (50,80) form an open V. (60,50) lies inside it but off
		// the stroke, so it stays clear until FillPath.
		touch(draw, MotionEvent.ACTION_DOWN, 50, 20);
		touch(draw, MotionEvent.ACTION_MOVE, 80, 50);
		touch(draw, MotionEvent.ACTION_MOVE, 50, 80);
		touch(draw, MotionEvent.ACTION_UP, 50, 80);
		assertEquals(0, layer.LayerImage.getPixel(60, 50));
		draw.SetBrushMode(Paint.Style.FILL);
		draw.FillPath();
		assertEquals(Color.RED, layer.LayerImage.getPixel(60, 50));
		// Filling closes the V along x 50, so (30,40), left of that edge, stays clear.
		assertEquals("closed back to the stroke's start", 0, layer.LayerImage.getPixel(30, 40));

		// ClearPath is expected to remove the filled shape from the image as well.
		draw.ClearPath();
		assertEquals(0, layer.LayerImage.getPixel(60, 50));
	}
}
