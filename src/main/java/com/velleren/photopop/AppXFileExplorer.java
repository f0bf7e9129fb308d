/*
 * Shows the folder named by AppShared.SelectedFilePath as a single-column RecyclerView, sorted by
 * one of four modes, with folders listed before files. Started with extras, it works as a picker.
 * The Mode string chooses which filter lists the folder and which file types end the activity with
 * RESULT_OK. The chosen path is left in AppShared.SelectedFilePath, and for the dc mode also in
 * AppShared.SelectedGpsPath. Started without extras, it browses and opens files in a viewer
 * chooser. Every navigation, sort change and delete goes through LoadFileInfoList, which rebuilds
 * the static list and root file held in MyListAdapters and binds a new adapter.
 */
package com.velleren.photopop;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velleren.photopop.classes.MyListAdapters;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class AppXFileExplorer extends AppCompatActivity {
	private CollapsingToolbarLayout toolbarLayout;
	private TextView textViewFolderName;
	
	/**
	 * Static, so it belongs to the class rather than to one instance of the activity.
	 */
	private static RelativeLayout layoutFileList;
	/**
	 * Assigned in prepareApp before the first LoadFileInfoList call; every later reload reuses it.
	 */
	private static RecyclerView recyclerViewFileList;

	private LinearLayoutManager layoutManagerFileInfoList = null;
	private MyListAdapters myListAdaptersFile = null;
	private MyListAdapters.FileExplorerListAdapter mFileInfoListAdapter = null;
	private GridLayoutManager layoutManagerGrid = null;
	/**
	 * The four sort modes are: 0 name ascending, 1 name descending, 2 oldest modified first, 3
	 * newest modified first. Being static, the chosen mode lasts for the whole process and
	 * survives reopening the activity.
	 */
	private static int SortModeFiles = 0;
	
	/**
	 * Holds the Mode extra, or null when there are no extras. LoadFileInfoList compares it
	 * lower-cased, so the case used by the caller does not matter.
	 */
	private String mRequestFileMode = null;
	/**
	 * True only for the RequestFilePathReturn, RequestFilePathPop and RequestFilePathCrop modes.
	 */
	private boolean mRequestFilePath = false;
	private int mActivityMode = 0;
    /**
     * Set to -1 when there are no extras; otherwise it holds the REQUESTFILEPATH extra, which
     * Bundle.getInt gives as 0 when the key is absent.
     */
    private static int FilePathRequest = -1;
    
	/**
	 * Static context and activity set in onCreate, so the anonymous listeners can show toasts,
	 * start activities and finish the screen.
	 */
	private static Context mContext = null;
	private static Activity mActivity = null;
	/**
	 * Public and static so other code can share one dialog. Each pick closes and clears it before
	 * finishing, and each list load closes it.
	 */
	public static ProgressDialog mProgress = null;

	// Google Mobile Ad.
	private AdView adView;
	private InterstitialAd fullAdView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The globals must be set before prepareApp, because the first list load builds its layout
		// manager from mContext.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_app_xfile_explorer);

		// Initialize global variables ...
		mContext = this;
		mActivity = this;
		AppShared.gContext = this;
		AppShared.gResources = getResources();

		// Preferences are loaded and the app folders are created before prepareApp, which may fall
		// back to AppShared.gRootFolder as the start path.
		UtilGeneralHelper.LoadPreferenceSetting(this);
		UtilGeneralHelper.CheckAndCreateAppFolders();

		prepareApp();
		loadAd();
	} // onCreate ...

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_app_file_explorer, menu);
		return true;
	} // onCreateOptionsMenu ...

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection

		int id = item.getItemId();
		
		// Each press advances the sort mode and wraps back to 0. For example, mode 3 becomes 4,
		// which resets to 0; the list is then reloaded in the new order.
		if(id == R.id.action_sort) 
		{
			SortModeFiles += 1;
			if(SortModeFiles > 3)
			{
				SortModeFiles = 0;
			}
			LoadFileInfoList();
		}		
		else if(id == R.id.action_info) 
		{
            // Shows the current folder path, anchored to the folder name view. The action has null
            // text and an empty listener, so it does nothing.
            final Snackbar snack = Snackbar.make(textViewFolderName, AppShared.SelectedFilePath, Snackbar.LENGTH_LONG);
            snack.setActionTextColor(getResources().getColor(R.color.bwee));
            snack.setAction(null, new View.OnClickListener() {@Override public void onClick(View view) {} } );
            snack.show();
		}		
		else if(id == R.id.action_delete_thumbs) 
		{
			ActionDeleteThumbs();
		}
		
		// The item is handled above, but the result is still whatever the superclass returns.
		return super.onOptionsItemSelected(item);
	} // onOptionsItemSelected ...

	// Member Method ...
	// ------------------------------------------

	private void prepareApp() // Prepare controls, adapters ...
	{
		try
        {
			// Get passing parameters (request file path) ...
            Intent intent = getIntent();
            Bundle extras = intent.getExtras();
            // Browsing mode: the path chosen on an earlier visit is kept, and only an empty or
            // null path falls back to the root folder.
            if(extras == null)
            {
                FilePathRequest = -1;
                mRequestFileMode = null;
                if(AppShared.SelectedFilePath == null || AppShared.SelectedFilePath.length() < 1)
                {
                    AppShared.SelectedFilePath = AppShared.gRootFolder;
                }
            }
            else
            {
                FilePathRequest = extras.getInt("REQUESTFILEPATH");

                String startFolder = extras.getString("STARTFOLDER");
                // A missing or empty STARTFOLDER keeps the previous path.
                if(startFolder != null && startFolder.length() > 0)
                {
                    AppShared.SelectedFilePath = startFolder;
                }

                AppShared.FileViewPrevious = extras.getInt("FileViewPrevious");
                mRequestFileMode = "RequestFilePath";
                // This overwrites the default just assigned. A missing Mode extra leaves null,
                // which LoadFileInfoList treats as plain browsing with FileListFilter.
                mRequestFileMode = extras.getString("Mode");
                if(mRequestFileMode != null && (mRequestFileMode.equals("RequestFilePathReturn") || mRequestFileMode.equals("RequestFilePathPop") || mRequestFileMode.equals("RequestFilePathCrop")))
                {
                    mRequestFilePath = true;
                }
                else
                {
                    mRequestFilePath = false;
                }
                mActivityMode = extras.getInt("ActivityMode");
            }

            FloatingActionButton fab = findViewById(R.id.fab);
            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
				    // Goes up one folder. At the filesystem root getParent returns null, so the
				    // click does nothing.
				    String parentPath = MyListAdapters.FileInfoListRootFile.getParent();
				    if(parentPath == null || parentPath.trim().length() < 1) { return; }
				    AppShared.SelectedFilePath = parentPath;
                    LoadFileInfoList();
                }
            });

            // Both views must be found before LoadFileInfoList, which sets the adapter on one and
            // the path text on the other.
            recyclerViewFileList = findViewById(R.id.recyclerViewFileList);
            textViewFolderName = findViewById(R.id.textViewFolderName);

            LoadFileInfoList(); //Load files for the first/displaying.
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
	} // prepareApp ...

	/**
	 * Deletes the entries of the current folder that FileListFilter accepts. File.delete fails on
	 * a folder that still has contents, which gives the failure toast. The finally block always
	 * shows a toast and reloads, even after an exception.
	 */
	private void DeleteAllFiles()
	{
		boolean deleteIsOk = true;
		try
		{
			File[] allFileList = MyListAdapters.FileInfoListRootFile.listFiles(AppShared.FileListFilter);

			if(allFileList != null && allFileList.length > 0) {
				for (final File file : allFileList) {
					if(!file.delete())
					{
						deleteIsOk = false;
					}
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if(deleteIsOk)
			{
				Toast.makeText(mContext, "All files are deleted successfully.", Toast.LENGTH_SHORT).show();
			}
			else
			{
				Toast.makeText(mContext, "Some file(s) are not deleted, please try again.", Toast.LENGTH_SHORT).show();
			}
			LoadFileInfoList();
		}
	} // DeleteAllFiles ...

	/**
	 * Rebuilds everything on each call: a new layout manager, a new shared list and a new adapter
	 * with fresh item events.
	 */
	private void LoadFileInfoList()	// On Create, on Click, on Folder Click, on Sort Type Change ...
	{
		try
		{
			if(myListAdaptersFile == null)
			{
				myListAdaptersFile = MyListAdapters.getInstance();
			}

			// Initialize recycle view to use to display file list ...
			recyclerViewFileList.setHasFixedSize(true);
			// A span count of 1 gives one entry per row.
			layoutManagerGrid = new GridLayoutManager(mContext, 1);
			layoutManagerGrid.setSmoothScrollbarEnabled(true);
			recyclerViewFileList.setLayoutManager(layoutManagerGrid);
			recyclerViewFileList.setItemAnimator(new DefaultItemAnimator());

			// Get sub files from the root file object and Load into array list ...
			File rf = new File(AppShared.SelectedFilePath);
			// Stored in the static field so the up button and DeleteAllFiles act on the same
			// folder that is shown.
			MyListAdapters.FileInfoListRootFile = rf;
			textViewFolderName.setText(AppShared.SelectedFilePath);

			// A new list each time, so entries from the previous folder never remain.
			MyListAdapters.FileInfoArrayList = new ArrayList<MyListAdapters.FileInfo>(); // reset array ...
			File[] listFile;
			// The filter follows the mode. Requestfilepath, requestfilepathreturn and
			// requestfilepathol use the image filter, dc uses the GPS filter and pop uses the pop
			// filter. Null, crop and any other mode use FileListFilter.
			if(mRequestFileMode != null && mRequestFileMode.toLowerCase().equals("requestfilepath"))
			{
				listFile = MyListAdapters.FileInfoListRootFile.listFiles(AppShared.ImageFileListFilter);
			}
			else if(mRequestFileMode != null && mRequestFileMode.toLowerCase().equals("requestfilepathreturn"))
			{
				listFile = MyListAdapters.FileInfoListRootFile.listFiles(AppShared.ImageFileListFilter);
			}
			else if(mRequestFileMode != null && mRequestFileMode.toLowerCase().equals("requestfilepathdc"))
			{
				listFile = MyListAdapters.FileInfoListRootFile.listFiles(AppShared.GpsFileListFilter);
			}
			else if(mRequestFileMode != null && mRequestFileMode.toLowerCase().equals("requestfilepathol"))
			{
				listFile = MyListAdapters.FileInfoListRootFile.listFiles(AppShared.ImageFileListFilter);
			}
			else if(mRequestFileMode != null && mRequestFileMode.toLowerCase().equals("requestfilepathpop"))
			{
				listFile = MyListAdapters.FileInfoListRootFile.listFiles(AppShared.PopFileListFilter);
			}
			else
			{
				listFile = MyListAdapters.FileInfoListRootFile.listFiles(AppShared.FileListFilter);
			}
			// listFiles gives null when the path is not a readable folder. The list then stays
			// empty, but an adapter is still bound below.
			if ( listFile != null && listFile.length > 0) 
			{
					Arrays.sort(listFile, new Comparator<File>()
					{ 
						// Comparator interface requires defining compare method.
		                 public int compare(File filea, File fileb)
		                 {
							 int intSortValue = 0;
							 // In mode 0, two files are compared by the text before the first dot.
							 // When both stems are numeric they compare as numbers, so "9.jpg"
							 // comes before "10.jpg", unlike plain text order.
							 if(SortModeFiles == 0) {
								 if (filea.isFile() && fileb.isFile()) {
									 String filename1 = filea.getName().toLowerCase().split("\\.")[0];
									 String filename2 = fileb.getName().toLowerCase().split("\\.")[0];
									 boolean numeric1 = UtilGeneralHelper.IsNumeric(filename1), numeric2 = UtilGeneralHelper.IsNumeric(filename2);
									 if (numeric1 && numeric2) {
										 long value1 = Long.parseLong(filename1);
										 long value2 = Long.parseLong(filename2);
										 // Long.compare avoids the overflow that subtracting two
										 // long values and casting to int could cause.
										 intSortValue = Long.compare(value1, value2); // Ascending;
									 } else {
										 // Against a name, a numeric stem stands as "0": the numbers stay one block in
										 // name order, and the order stays transitive for the sort.
										 intSortValue = (numeric1 ? "0" : filea.getName().toLowerCase()).compareTo(numeric2 ? "0" : fileb.getName().toLowerCase()); // Ascending;
									 }
								 } else if (filea.isFile() != fileb.isFile()) {
									 // Boolean.compare(false, true) is negative, so a folder sorts
									 // before a file.
									 intSortValue = Boolean.compare(filea.isFile(), fileb.isFile()); // Folders first, as the list shows them;
								 } else {
									 // Two folders are compared by their lower-cased names.
									 intSortValue = filea.getName().toLowerCase().compareTo(fileb.getName().toLowerCase()); // Ascending;
								 }
							 }
							 else if(SortModeFiles == 1)
							 {
								 // Mode 1 mirrors mode 0 by swapping the arguments. The
								 // folder-before-file rule at the next branch is not swapped, so
								 // folders stay first.
								 if (filea.isFile() && fileb.isFile()) {
									 String filename1 = filea.getName().toLowerCase().split("\\.")[0];
									 String filename2 = fileb.getName().toLowerCase().split("\\.")[0];
									 boolean numeric1 = UtilGeneralHelper.IsNumeric(filename1), numeric2 = UtilGeneralHelper.IsNumeric(filename2);
									 if (numeric1 && numeric2) {
										 long value1 = Long.parseLong(filename1);
										 long value2 = Long.parseLong(filename2);
										 intSortValue = Long.compare(value2, value1); // Descending;
									 } else {
										 intSortValue = (numeric2 ? "0" : fileb.getName().toLowerCase()).compareTo(numeric1 ? "0" : filea.getName().toLowerCase()); // Descending;
									 }
								 } else if (filea.isFile() != fileb.isFile()) {
									 intSortValue = Boolean.compare(filea.isFile(), fileb.isFile()); // Folders first, as the list shows them;
								 } else {
									 intSortValue = fileb.getName().toLowerCase().compareTo(filea.getName().toLowerCase()); // Descending;
								 }
							 }
							 else if(SortModeFiles == 2)
							 {
								 // Modes 2 and 3 compare only modification times, so folders and
								 // files mix in the sort; the two passes below separate them
								 // again.
								 intSortValue = Long.compare(filea.lastModified(), fileb.lastModified());
							 }
							 else if(SortModeFiles == 3)
							 {
								 intSortValue = Long.compare(fileb.lastModified(), filea.lastModified());
							 }
		                     return intSortValue;
		                 }
		           }
		        );
				
				// Two passes put every folder before every file, whatever the sort mode.
				// Arrays.sort on objects is stable, so each group keeps its sorted order; in mode
				// 3, for example, the newest folder comes first and the newest file starts the
				// file group.
				for(File f : listFile)
				{
					if(f.isDirectory()) 
					{
						// Add directory first ...
						MyListAdapters.FileInfo fileInfo = myListAdaptersFile.new FileInfo(f, false);
						MyListAdapters.FileInfoArrayList.add(fileInfo); // Directory
					}
				}
				
				for(File f : listFile)
				{
					if(f.isFile()) 
					{
						// Add file ...
						MyListAdapters.FileInfo fileInfo = myListAdaptersFile.new FileInfo(f, false);
						MyListAdapters.FileInfoArrayList.add(fileInfo); // File
					}
				}

			}

			// The adapter wraps the shared list just filled. Its events are set next, so clicks
			// reach the handlers below.
			mFileInfoListAdapter = myListAdaptersFile.new FileExplorerListAdapter(mContext, MyListAdapters.FileInfoArrayList);
			recyclerViewFileList.setAdapter(mFileInfoListAdapter);
			
			mFileInfoListAdapter.SetItemEvents(new MyListAdapters.AdapterItemEvents()
			{
				@Override
				public void ItemViewClicked(MyListAdapters.FileInfo mFileInfo)
				{
				    try
                    {
                        File file = mFileInfo.GetFile();
                        // Tapping a folder opens it in place by making it the selected path and
                        // reloading.
                        if(file.isDirectory())
                        {
                            AppShared.SelectedFilePath = file.getPath();
                            LoadFileInfoList();
                        }
                        else
                        {
                            // Let viewer to view the file ...
							if((mRequestFileMode != null && mRequestFileMode.toLowerCase().equals("requestfilepath")) || (mRequestFileMode != null && mRequestFileMode.toLowerCase().equals("requestfilepathreturn")) || (mRequestFileMode != null && mRequestFileMode.toLowerCase().equals("requestfilepathol")))
							{
								AppShared.SelectedFilePath = file.getPath();
								if(AppShared.SelectedFilePath.toLowerCase().endsWith(".jpg") || AppShared.SelectedFilePath.toLowerCase().endsWith(".png") || AppShared.SelectedFilePath.toLowerCase().endsWith(".gif"))
								{
									Intent resultIntent = new Intent();
									mActivity.setResult(Activity.RESULT_OK, resultIntent);
									// The progress dialog is closed and cleared before finishing,
									// so it does not outlive the activity.
									if (mProgress != null && mProgress.isShowing()) {
										mProgress.cancel();
										mProgress.dismiss();
										mProgress = null;
									}
									mActivity.finish();
								}
							}
                            else if(mRequestFileMode != null && mRequestFileMode.toLowerCase().equals("requestfilepathdc"))
							{
								AppShared.SelectedFilePath = file.getPath();
								// Either half of a pair can be picked. Both paths are set, so the
								// caller gets the video and its track together.
								if(AppShared.SelectedFilePath.toLowerCase().endsWith(".mp4") || AppShared.SelectedFilePath.toLowerCase().endsWith(".gps"))
								{
									// A .gps pick is turned into its .mp4 path, and the .gps path
									// is then derived from that. For example "a/run.gps" gives
									// "a/run.mp4" and "a/run.gps". Only the extension at the end
									// changes, not the same text in folder names.
									AppShared.SelectedFilePath = AppShared.SelectedFilePath.replaceAll("\\.gps$", ".mp4");
									AppShared.SelectedGpsPath =  AppShared.SelectedFilePath.replaceAll("\\.mp4$", ".gps");
									Intent resultIntent = new Intent();
									mActivity.setResult(Activity.RESULT_OK, resultIntent);
									if (mProgress != null && mProgress.isShowing()) {
										mProgress.cancel();
										mProgress.dismiss();
										mProgress = null;
									}
									mActivity.finish();
								}
							}
							else if(mRequestFileMode != null && mRequestFileMode.toLowerCase().equals("requestfilepathpop"))
							{
								AppShared.SelectedFilePath = file.getPath();
								// The pop mode finishes only for a .pop file.
								if(AppShared.SelectedFilePath.toLowerCase().endsWith(".pop"))
								{
									Intent resultIntent = new Intent();
									mActivity.setResult(Activity.RESULT_OK, resultIntent);
									if (mProgress != null && mProgress.isShowing()) 
									{
										mProgress.cancel();
										mProgress.dismiss();
										mProgress = null;
									}
									mActivity.finish();
								}
							}
							else
                            {
                                // Browsing mode hands the file to a viewer chosen by the user. The
                                // MIME type comes from the path's extension and is null when the
                                // extension is unknown.
                                Uri uri = Uri.fromFile(file);
                                String extension = MimeTypeMap.getFileExtensionFromUrl(file.getAbsolutePath());
                                String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                                Intent intentView = new Intent(Intent.ACTION_VIEW);
                                intentView.setDataAndType(uri, mime);
                                mContext.startActivity(Intent.createChooser(intentView, "Select Viewer"));
                            }
                        }

                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
				} // ItemViewClicked ...

				@Override
				public void ItemDeleteClicked(final MyListAdapters.FileInfo mFileInfo)
				{
					try
					{
						final File file = mFileInfo.GetFile();
						// A folder that contains subfolders is refused. Otherwise deletion waits
						// for the DELETE action on the snackbar, which is why the file is captured
						// as final.
						if(file.exists())
						{
							// Check and disallow delete Folder which has sub folders ...
							if(file.isDirectory())
							{
								boolean hasDir = false;
								for (File tf : file.listFiles()) 
								{
									if (tf.isDirectory()) 
									{
										hasDir = true;
										break;
									}
								}
								if(hasDir)
								{
									Toast.makeText(mContext, "Folder has sub folder (directory), please delete sub folder(s) and try again.", Toast.LENGTH_LONG).show();
									return;
								}
							}
							
							Snackbar snackbar = Snackbar.make(recyclerViewFileList, "Delete file (folder): " + file.getName(), Snackbar.LENGTH_LONG);
				            snackbar.setActionTextColor(Color.WHITE);
				            snackbar.setAction("DELETE", new View.OnClickListener() 
				            {
								@Override
								public void onClick(View v) 
								{
									try
									{
										// The file is checked again because the snackbar stays up
										// for a while, and the file may be gone by the time DELETE
										// is tapped.
										if(file.exists())
										{
											if(file.isDirectory())
											{
												// Delete directory files ...
												for (File tf : file.listFiles()) 
								                {
													tf.delete();
								                }
											}
												
											if(file.delete())
											{
												LoadFileInfoList();
											}
										}
									}
									catch (Exception e)
									{
										e.printStackTrace();
									}
								} // onClick ...
				            } ); // snackbar Action ...
				            
				            snackbar.show();
		
						} // if file exists ...
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}						
				} // ItemDeleteClicked ...
				
				@Override
				public void ItemShareClicked(MyListAdapters.FileInfo mFileInfo)
				{
					try
					{
						// Share File to others APP ...
						File file = mFileInfo.GetFile();
						// Folders are never shared.
						if(file.isDirectory())
						{
							// Directory can't be shared ...
							return;
						}
						Uri uri = Uri.fromFile(file);
						String mimetype = UtilGeneralHelper.GetFileMimeType2(uri.toString());
						
						Intent share = new Intent(Intent.ACTION_SEND);
						share.putExtra(Intent.EXTRA_SUBJECT, "SHARE");
						share.putExtra(Intent.EXTRA_STREAM, uri);
						// A share starts only when a MIME type was found, or when the name ends in
						// .dng. In the .dng case the type is set to whatever came back, even if
						// that is null or empty.
						if((mimetype != null && mimetype.length() > 0) || file.getName().endsWith(".dng")) // if can be viewed by certain apps ...
						{ 
							share.setType(mimetype);
							mContext.startActivity(Intent.createChooser(share, "Send To"));
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				} // ItemShareClicked ...
			});
			
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
        {
            // Runs after every load, even a failed one. Unlike the pick paths, this does not set
            // the field to null.
            if (mProgress != null && mProgress.isShowing())
            {
                mProgress.cancel();
                mProgress.dismiss();
            }
        }
	} // LoadFileInfoList ...
	
	/**
	 * Clears the cached thumbnails, then reloads so the list no longer shows them.
	 */
	private void ActionDeleteThumbs() 
	{
		try
		{
			// Delete the generated photo thumbs files in cache folder ...
			UtilGeneralHelper.ClearThumbImages();
			LoadFileInfoList();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	} // ActionDeleteThumbs ...
	
	private void loadAd() // Banner Ad ...
	{
		try 
		{
			// ShowAdView is set to true just before it is checked, so the banner is always
			// requested when the layout has an ad view.
			AppShared.ShowAdView = true;
			adView = findViewById(R.id.adView);
		    if(!AppShared.ShowAdView)
		    {
		    	if(adView != null) 
		    	{
					adView.setVisibility(View.GONE);
				}
		    	return;
		    }
			if(adView == null)
			{
				return;
			}
			
			// The device ID list is registered before initialization and the request, so the
			// mobile ads library serves test ads to those devices.
			List<String> testDeviceIds = Arrays.asList("9AE008B27B27256EBA904A6023C5CCA3", "8A6D4E05FD886DAE49463A3DFE389DDF", "A8905453D944D009E49A2F0C8323A43B", "C6BCCFB2926EBCCA1858678307D1309C", "99E18A254570122E7A28739677DBEA5C", "A21FA598F48352D4182B7243021BEFB6", "760840CCD60C08AEE6E69D0523CD8498", "DAE0902C1CC9796DD41D763304428E30", "1ED16B3714E72870C42FE97005632F4F");
			RequestConfiguration configuration = new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build();
			MobileAds.setRequestConfiguration(configuration);

			// The completion listener is empty, and the banner request follows at once without
			// waiting for initialization to finish.
			MobileAds.initialize(this, new OnInitializationCompleteListener() { @Override public void onInitializationComplete(InitializationStatus initializationStatus) { } });

			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);   // For BANNER Ad ...
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
	} // loadAd ...

	/**
	 * Shows a notice, then loads an interstitial for the fullscreen ad unit string resource. It is
	 * shown on AppShared.gActivity only once loading succeeds; a failed load is passed to the
	 * superclass and nothing is shown.
	 */
	private void showFullAd()
	{
		try
		{
			Toast toast = Toast.makeText(AppShared.gContext, "Showing Ad for supporting", Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER,0,0);
			toast.show();

			MobileAds.initialize(this, new OnInitializationCompleteListener() { @Override public void onInitializationComplete(InitializationStatus initializationStatus) { } });

			AdRequest adRequest = new AdRequest.Builder().build();
			InterstitialAd.load(this, getString(R.string.fullscreen_ad_unit_id), adRequest,
					new InterstitialAdLoadCallback() {
						@Override
						public void onAdLoaded(InterstitialAd interstitialAd) {
							fullAdView = interstitialAd;
							// The shared callback is attached before show, so the dismissal toast
							// and the clearing of the reference happen for this ad.
							fullAdView.setFullScreenContentCallback(fullScreenContentCallback);
							fullAdView.show(AppShared.gActivity);
							super.onAdLoaded(interstitialAd);
						}
						@Override
						public void onAdFailedToLoad(LoadAdError loadAdError) {
							super.onAdFailedToLoad(loadAdError);
						}
					});

		}
		catch(Exception exp)
		{
			exp.printStackTrace();
		}
	}

	/**
	 * Reacts to the interstitial's lifecycle: a thank-you toast on dismissal, nothing on a failed
	 * show, and the held ad reference is dropped once the ad is shown so it is not kept after
	 * showing.
	 */
	FullScreenContentCallback fullScreenContentCallback = new FullScreenContentCallback()
    {
        public void onAdDismissedFullScreenContent()
        {
            try
            {
                Toast toast = Toast.makeText(AppShared.gContext, "Thank you for viewing ad!", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER,0,0);
                toast.show();
            }
            catch(Exception se)
            {
                se.printStackTrace();
            }
        }

        public void onAdFailedToShowFullScreenContent(AdError adError) {}

        public void onAdShowedFullScreenContent() {
            // Code to be invoked when the ad is being displayed to the user.
            fullAdView = null;   //Sets the ad reference to null when the ad is shown.
        }
    };


} // AppXFileExplorer class ...
