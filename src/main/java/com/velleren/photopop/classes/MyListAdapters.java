/*
 * Supplies RecyclerView adapters that turn lists of file entries into card rows showing a
 * thumbnail, a name, and either a size and modification date or a folder's child counts. It also
 * holds the FileInfo entry type and some static shared lists. The adapters and FileInfo are inner,
 * non-static classes, so they are created through the single instance returned by getInstance, as
 * AddNewFileInfo does. On each bind, an adapter asks the row's FileInfo to build a fresh
 * MyImageView2 at a given pixel size and moves that view into the row's image container. Clicks
 * leave through the static FileListEvent set by SetFileEvent (FileInfoListAdapter) or through the
 * per-adapter AdapterItemEvents set by SetItemEvents (the video and explorer adapters).
 */
package com.velleren.photopop.classes;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velleren.photopop.AppShared;
import com.velleren.photopop.R;
import com.velleren.photopop.UtilGeneralHelper;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

/**
 * Acts as the enclosing instance that every inner adapter and FileInfo needs; getInstance creates
 * it lazily on first use and returns that same object afterwards.
 */
public class MyListAdapters {
    /**
     * Stays null until the first getInstance call, which stores the instance here for reuse by
     * every later call.
     */
    private static MyListAdapters mMyListAdapters = null;

    /**
     * Computed by GetDisplayPixel from a value of 64 when the singleton is constructed, so
     * AppShared.gContext is read at that moment.
     */
    public int ThumbSize = UtilGeneralHelper.GetDisplayPixel(AppShared.gContext, 64);
    public int IconSize = UtilGeneralHelper.GetDisplayPixel(AppShared.gContext, 64);

    /**
     * Callbacks used by VideoListAdapter and FileExplorerListAdapter; each callback receives the
     * FileInfo looked up from the adapter's list at the position the row was bound with.
     */
    public interface AdapterItemEvents {
        void ItemViewClicked(FileInfo data);
        void ItemDeleteClicked(FileInfo value);
        void ItemShareClicked(FileInfo data);
    }

    /**
     * Works in one of two modes, a FileInfo list or an ImageInfo list. Both onBindViewHolder and
     * getItemCount check mList first, so when both lists are non-null the ImageInfo list is
     * ignored.
     */
    public class ImagesListAdapter extends RecyclerView.Adapter<ImagesListAdapter.ViewHolder> {
        private ArrayList<FileInfo> mList;
        private ArrayList<ImageInfo> mImageList;
        private Context mContext;
        /**
         * Fixed thumbnail box size, computed from 104 in both constructors; every row uses the
         * same width and height.
         */
        private int mWidth, mHeight;

        /**
         * Caches the row's child views once per holder; any lookup can yield null when the layout
         * lacks that id, which is why binding checks the fields before use.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            public ImageView Image;
            public LinearLayout ImageContainer;
            public CheckBox Selected;
            public LinearLayout SelectedContainer;
            public TextView Title;
            public TextView DateTime;

            public ViewHolder(View itemView) {
                super(itemView);
                ImageContainer = itemView.findViewById(R.id.layoutImageContainer);
                Image = itemView.findViewById(R.id.myImageView);
                Title = itemView.findViewById(R.id.textViewItemTitle);
                DateTime = itemView.findViewById(R.id.textViewItemDateTime);
                Selected = itemView.findViewById(R.id.checkBoxItemSelected);
                SelectedContainer = itemView.findViewById(R.id.layoutSelected);
            }

        }

        // data is passed into the constructor
        public ImagesListAdapter(Context context, ArrayList data) {
            // Leaves mImageList null, so this adapter can only show FileInfo rows.
            mList = data;
            mContext = context;
            mWidth = UtilGeneralHelper.GetDisplayPixel(mContext, 104);
            mHeight = UtilGeneralHelper.GetDisplayPixel(mContext, 104);
         }
        /**
         * Passing null as data is the only way to reach ImageInfo mode, because a non-null data
         * list takes precedence over imageList everywhere.
         */
        public ImagesListAdapter(Context context, ArrayList data, ArrayList imageList) {
            mList = data;
            mImageList = imageList;
            mContext = context;
            mWidth = UtilGeneralHelper.GetDisplayPixel(mContext, 104);
            mHeight = UtilGeneralHelper.GetDisplayPixel(mContext, 104);
        }

        // inflates the row layout from xml when needed
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // If inflation throws, the stack trace is printed and null is returned as the holder.
            ViewHolder viewHolder = null;
            try {
                LayoutInflater inflater = LayoutInflater.from(mContext);
                View view = inflater.inflate(R.layout.cardview_images_list_item, parent, false);
                viewHolder = new ViewHolder(view);
            }
            catch(Exception x)
            {
                x.printStackTrace();
            }

            return viewHolder;
        }

        // binds the data to the views in each row
        @Override
        public void onBindViewHolder(final ViewHolder holder, final int viewPosition) {
            try {
                FileInfo fileInfo = null;
                ImageInfo imageInfo = null;
                // Picks the mode per bind. The branch leaves the other info object null, and that
                // decides which of the two branches below runs.
                if (mList != null)
                    fileInfo = mList.get(viewPosition);
                else if (mImageList != null)
                    imageInfo = mImageList.get(viewPosition);
                RelativeLayout.LayoutParams layoutParams;
                if (holder.ImageContainer != null) {
                    // Container size is reset on every bind because holders are recycled and may
                    // carry layout params from an earlier row.
                    layoutParams = new RelativeLayout.LayoutParams(mWidth, mHeight);
                    holder.ImageContainer.setLayoutParams(layoutParams);
                    if (fileInfo != null) {
                        // A recycled holder still contains the previous item's image view, so it
                        // is cleared before the new one is added.
                        if (holder.ImageContainer.getChildCount() > 0)
                            holder.ImageContainer.removeAllViews();
                        // Builds a new MyImageView2 for this item at the box size; the next lines
                        // style and attach that new view.
                        fileInfo.SetImageProperties(mWidth, mHeight);
                        fileInfo.GetMyImageView().setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                        // Directories get CENTER, which draws the icon at its natural size; files
                        // get FIT_CENTER, which scales the picture to fit the box while keeping
                        // its aspect ratio.
                        if (fileInfo.GetFile().isDirectory())
                            fileInfo.GetMyImageView().setScaleType(ImageView.ScaleType.CENTER);
                        else
                            fileInfo.GetMyImageView().setScaleType(ImageView.ScaleType.FIT_CENTER);
                        holder.ImageContainer.addView(fileInfo.GetMyImageView());
                        // Selection is offered only for files. Folders hide the checkbox container
                        // with GONE, so it takes no space, and disable the box.
                        if (holder.Selected != null) {
                            if (fileInfo.GetFile().isDirectory()) {
                                holder.SelectedContainer.setVisibility(View.GONE);
                                holder.Selected.setEnabled(false);
                            } else {
                                holder.SelectedContainer.setVisibility(View.VISIBLE);
                                holder.Selected.setEnabled(true);
                                holder.Selected.setChecked(fileInfo.IsSelected());
                                // The tag carries the FileInfo to the listener. Each click writes
                                // the checked state back into the FileInfo, so setChecked on a
                                // later bind restores it when the holder is reused.
                                holder.Selected.setTag(fileInfo);
                                holder.Selected.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        CheckBox checkBox = (CheckBox) view;
                                        FileInfo fileInfo = (FileInfo) checkBox.getTag();
                                        fileInfo.Selected(checkBox.isChecked());
                                    }
                                });
                            }
                        }
                    } else if (imageInfo != null) {
                        // Decodes the full image file into the static
                        // UtilGeneralHelper.BitmapTemporary, then scales it to LayerContainerWidth
                        // by LayerContainerHeight into the static BitmapForThumb. These helper
                        // fields are shared, not per row.
                        UtilGeneralHelper.BitmapTemporary = BitmapFactory.decodeFile(imageInfo.GetPath());
                        UtilGeneralHelper.LoadImageThumbSize();
                        UtilGeneralHelper.BitmapForThumb = UtilGeneralHelper.GetScaledBitmap(UtilGeneralHelper.BitmapTemporary, UtilGeneralHelper.LayerContainerWidth, UtilGeneralHelper.LayerContainerHeight);
                        // Bitmap.copy gives the ImageView its own immutable RGB_565 bitmap, so a
                        // later bind that overwrites BitmapForThumb does not change this row's
                        // picture.
                        holder.Image.setImageBitmap(UtilGeneralHelper.BitmapForThumb.copy(Bitmap.Config.RGB_565, false));
                        // In ImageInfo mode, selection is shown through the container background
                        // colour instead of a checkbox.
                        if (imageInfo.IsSelected())
                            holder.ImageContainer.setBackgroundColor(mContext.getResources().getColor(R.color.redD_d4));
                        else
                            holder.ImageContainer.setBackgroundColor(mContext.getResources().getColor(R.color.bw00_20));
                        // Lets code that holds the ImageView get back the ImageInfo it shows.
                        holder.Image.setTag(imageInfo);
                    }
                }
            }
            catch(Exception x)
            {
                // Any exception during binding is printed, and the row keeps whatever was set
                // before the failure.
                x.printStackTrace();
            }
        }

        // total number of rows
        @Override
        public int getItemCount() {
            // Uses the same precedence as binding, mList first, and reports 0 rows when neither
            // list was given.
            if (mList != null)
                return mList.size();
            if (mImageList != null)
                return mImageList.size();
            return 0;
        }
    }


    /**
     * Shows file rows with name, size or folder counts, a selection checkbox, and share and delete
     * buttons that report through the static mFileEvent.
     */
    public class FileInfoListAdapter extends RecyclerView.Adapter<FileInfoListAdapter.ViewHolder> {
        private ArrayList<FileInfo> mList;
        private Context mContext;
        public class ViewHolder extends RecyclerView.ViewHolder {
            public LinearLayout ImageContainer;
            public CheckBox Selected;
            public LinearLayout SelectedContainer;
            public TextView Title;
            public TextView DateTime;
            public TextView FileSize;
            public ImageButton ShareButton;
            public ImageButton DeleteButton;

            public ViewHolder(View itemView) {
                super(itemView);
                ImageContainer = itemView.findViewById(R.id.layoutImageContainer);
                Title = itemView.findViewById(R.id.textViewItemTitle);
                DateTime = itemView.findViewById(R.id.textViewItemDateTime);
                Selected = itemView.findViewById(R.id.checkBoxItemSelected);
                SelectedContainer = itemView.findViewById(R.id.layoutSelected);
                FileSize = itemView.findViewById(R.id.textViewFileSize);
                ShareButton = itemView.findViewById(R.id.imgFileShare);
                DeleteButton = itemView.findViewById(R.id.imageViewDelete);
            }

        }

        // data is passed into the constructor
        public FileInfoListAdapter(Context context, ArrayList data) {
            // Keeps the caller's list object itself; getItemCount dereferences it without a check,
            // so it must be non-null.
            mList = data;
            mContext = context;
        }

        // inflates the row layout from xml when needed
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ViewHolder viewHolder = null;
            try {
                LayoutInflater inflater = LayoutInflater.from(mContext);
                View view = inflater.inflate(R.layout.cardview_fileinfo_list_item, parent, false);
                viewHolder = new ViewHolder(view);
            }
            catch(Exception x)
            {
                x.printStackTrace();
            }

            return viewHolder;
        }

        // binds the data to the views in each row
        @Override
        public void onBindViewHolder(final ViewHolder holder, final int viewPosition) {
            try {
                // Throws IndexOutOfBoundsException if the list shrank without the adapter being
                // notified; the catch below prints it and skips the rest of the bind.
                final FileInfo fileInfo = mList.get(viewPosition);
                if (holder.ImageContainer != null) {
                    if (holder.ImageContainer.getChildCount() > 0) {
                        holder.ImageContainer.removeAllViews();
                    }
                    // A 104 by 80 box, computed on every bind from AppShared.gContext rather than
                    // from mContext.
                    int w = UtilGeneralHelper.GetDisplayPixel(AppShared.gContext, 104);
                    int h = UtilGeneralHelper.GetDisplayPixel(AppShared.gContext, 80);
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(w, h);
                    holder.ImageContainer.setLayoutParams(layoutParams);
                    fileInfo.SetImageProperties(w, h);
                    fileInfo.GetMyImageView().setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                    if (fileInfo.GetFile().isDirectory())
                        fileInfo.GetMyImageView().setScaleType(ImageView.ScaleType.CENTER);
                    else
                        fileInfo.GetMyImageView().setScaleType(ImageView.ScaleType.FIT_CENTER);
                    holder.ImageContainer.addView(fileInfo.GetMyImageView());
                }
                if (holder.Title != null) {
                    holder.Title.setText(fileInfo.GetFile().getName());
                }
                // Size is shown only for regular files; folders and missing paths hide the field
                // with GONE.
                if (holder.FileSize != null) {
                    if (fileInfo.GetFile().isFile()) {
                        holder.FileSize.setVisibility(View.VISIBLE);
                        long size = fileInfo.GetFile().length();
                        String sizeText = UtilGeneralHelper.GetFileSizeString(size);
                        holder.FileSize.setText(sizeText);
                    }
                    else
                        holder.FileSize.setVisibility(View.GONE);
                }
                if (holder.DateTime != null) {
                    if (fileInfo.GetFile().isFile()) {
                        // File.lastModified gives milliseconds since the epoch, or 0 when the file
                        // cannot be read, which formats as the epoch itself.
                        Date lastModDate = new Date(fileInfo.GetFile().lastModified());
                        String dateText = AppShared.formatDate.format(lastModDate);
                        holder.DateTime.setText(dateText);
                    }
                    else {
                        // Counts only the direct children that AppShared.ImageListFilter accepts.
                        // Subdirectories count as folders and everything else as images, so 2
                        // accepted subfolders and 5 accepted files show "2 folders, 5 images". A
                        // null from listFiles shows "0 folders, 0 images".
                        int countImages = 0, countFolders = 0;
                        File[] files = fileInfo.GetFile().listFiles(AppShared.ImageListFilter);
                        if (files != null) {
                            for (File file : files) {
                                if (file.isDirectory())
                                    countFolders++;
                                else
                                    countImages++;
                            }
                        }
                        holder.DateTime.setText(String.valueOf(countFolders) + " folders, " + String.valueOf(countImages) + " images");
                    }
                }
                // Folders make the checkbox container INVISIBLE, so it keeps its space.
                // ImagesListAdapter uses GONE, which removes the space.
                if (holder.Selected != null) {
                    if (fileInfo.GetFile().isDirectory()) {
                        holder.SelectedContainer.setVisibility(View.INVISIBLE);
                        holder.Selected.setEnabled(false);
                    }
                    else {
                        holder.SelectedContainer.setVisibility(View.VISIBLE);
                        holder.Selected.setEnabled(true);
                        holder.Selected.setChecked(fileInfo.IsSelected());
                        holder.Selected.setTag(fileInfo);
                        // Reads the FileInfo from the checkbox tag and stores the new checked
                        // state in it, as in ImagesListAdapter.
                        holder.Selected.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                ((FileInfo)((CheckBox)view).getTag()).Selected(((CheckBox)view).isChecked());
                            }
                        });
                    }
                }

                // Share is offered only for regular files. The click handler checks isFile again
                // because the file may be removed or replaced between bind and tap.
                if (holder.ShareButton != null) {
                    if (fileInfo.GetFile().isFile()) {
                        holder.ShareButton.setVisibility(View.VISIBLE);
                        holder.ShareButton.setTag(fileInfo);
                        holder.ShareButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Nothing happens while SetFileEvent has not been called. The
                                // position passed is viewPosition as captured when the row was
                                // bound.
                                if (mFileEvent != null  &&  fileInfo.GetFile().isFile())
                                    mFileEvent.FileShareClick(viewPosition, fileInfo);
                            }
                        });
                    }
                    else
                        holder.ShareButton.setVisibility(View.GONE);
                }

                // Same pattern as share: shown only for files, rechecked at click time, and
                // reported with the bound position and FileInfo.
                if (holder.DeleteButton != null) {
                    if (fileInfo.GetFile().isFile()) {
                        holder.DeleteButton.setVisibility(View.VISIBLE);
                        holder.DeleteButton.setTag(fileInfo);
                        holder.DeleteButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (mFileEvent != null  &&  fileInfo.GetFile().isFile())
                                    mFileEvent.FileDeleteClick(viewPosition, fileInfo);
                            }
                        });
                    }
                    else
                        holder.DeleteButton.setVisibility(View.GONE);
                }
            }
            catch(Exception x)
            {
                x.printStackTrace();
            }
        }

        // total number of rows
        @Override
        public int getItemCount() {
            // Row count comes straight from mList, which therefore must not be null.
            return mList.size();
        }

    }


    /**
     * Video variant of the file list: its own row layout, FIT_XY thumbnails, child counts through
     * VideoListFilter, and a whole-row click reported through AdapterItemEvents.
     */
    public class VideoListAdapter extends RecyclerView.Adapter<VideoListAdapter.ViewHolder> {
        private ArrayList<FileInfo> mList;
        private Context mContext;
        private AdapterItemEvents mItemEvents;

        public class ViewHolder extends RecyclerView.ViewHolder {
            public LinearLayout ImageContainer;
            public CheckBox Selected;
            public TextView Title;
            public TextView DateTime;
            public TextView FileSize;

            public ViewHolder(View itemView) {
                super(itemView);
                ImageContainer = itemView.findViewById(R.id.layoutImageContainer);
                Title = itemView.findViewById(R.id.textViewItemTitle);
                DateTime = itemView.findViewById(R.id.textViewItemDateTime);
                Selected = itemView.findViewById(R.id.checkBoxItemSelected);
                FileSize = itemView.findViewById(R.id.textViewFileSize);
            }

        }

        // data is passed into the constructor
        public VideoListAdapter(Context context, ArrayList data) {
            mList = data;
            mContext = context;
        }

        /**
         * The row click handler calls mItemEvents without a null check, so this must be set before
         * rows are tapped.
         */
        public void SetItemEvents(AdapterItemEvents events){
            mItemEvents = events;
        }

        // inflates the row layout from xml when needed
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ViewHolder viewHolder = null;
            try {
                LayoutInflater inflater = LayoutInflater.from(mContext);
                View view = inflater.inflate(R.layout.cardview_fileinfo_video_list_item, parent, false);
                viewHolder = new ViewHolder(view);
            }
            catch(Exception x)
            {
                x.printStackTrace();
            }

            return viewHolder;
        }

        // binds the data to the views in each row
        @Override
        public void onBindViewHolder(final ViewHolder holder, final int viewPosition) {
            try {
                final FileInfo fileInfo = mList.get(viewPosition);
                if (holder.ImageContainer != null) {
                    if (holder.ImageContainer.getChildCount() > 0) {
                        holder.ImageContainer.removeAllViews();
                    }
                    int w = UtilGeneralHelper.GetDisplayPixel(AppShared.gContext, 104);
                    int h = UtilGeneralHelper.GetDisplayPixel(AppShared.gContext, 80);
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(w, h);
                    holder.ImageContainer.setLayoutParams(layoutParams);
                    fileInfo.SetImageProperties(w, h);
                    fileInfo.GetMyImageView().setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                    // Files use FIT_XY, which stretches the frame to fill the 104 by 80 box
                    // regardless of aspect ratio, unlike the image adapters' FIT_CENTER.
                    if (fileInfo.GetFile().isDirectory())
                        fileInfo.GetMyImageView().setScaleType(ImageView.ScaleType.CENTER);
                    else
                        fileInfo.GetMyImageView().setScaleType(ImageView.ScaleType.FIT_XY);
                    holder.ImageContainer.addView(fileInfo.GetMyImageView());
                }
                if (holder.Title != null) {
                    holder.Title.setText(fileInfo.GetFile().getName());
                }
                if (holder.FileSize != null) {
                    if (fileInfo.GetFile().isFile()) {
                        holder.FileSize.setVisibility(View.VISIBLE);
                        long size = fileInfo.GetFile().length();
                        String sizeText = UtilGeneralHelper.GetFileSizeString(size);
                        holder.FileSize.setText(sizeText);
                    }
                    else
                        holder.FileSize.setVisibility(View.GONE);
                }
                if (holder.DateTime != null) {
                    if (fileInfo.GetFile().isFile()) {
                        Date lastModDate = new Date(fileInfo.GetFile().lastModified());
                        String dateText = AppShared.formatDate.format(lastModDate);
                        holder.DateTime.setText(dateText);
                    }
                    else {
                        // Counts direct children accepted by AppShared.VideoListFilter, splitting
                        // them into directories and everything else. For example, 1 subfolder and
                        // 3 accepted files show "1 folders, 3 videos(mp4)".
                        int countVideos = 0, countFolders = 0;
                        File[] files = fileInfo.GetFile().listFiles(AppShared.VideoListFilter);
                        if (files != null) {
                            for (File file : files) {
                                if (file.isDirectory())
                                    countFolders++;
                                else
                                    countVideos++;
                            }
                        }
                        holder.DateTime.setText(String.valueOf(countFolders) + " folders, " + String.valueOf(countVideos) + " videos(mp4)");
                    }
                }

                // A tap on a folder first stores it in the static FileInfoListRootFile, so the
                // ItemViewClicked handler can read the new root from there. The item passed is
                // looked up again by the bound position.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (fileInfo.GetFile().isDirectory())
                            FileInfoListRootFile = fileInfo.GetFile();
                        mItemEvents.ItemViewClicked(mList.get(viewPosition));
                    }
                });
            }
            catch(Exception x)
            {
                x.printStackTrace();
            }
        }

        // total number of rows
        @Override
        public int getItemCount() {
            return mList.size();
        }

        // convenience method for getting data at click position
        public FileInfo getItem(int id) {
            // Throws IndexOutOfBoundsException for ids outside the list.
            return mList.get(id);
        }
    }


    /**
     * Explorer rows with thumbnail, name, size or child counts, plus delete and share buttons. All
     * three click kinds go to the AdapterItemEvents set through SetItemEvents.
     */
    public class FileExplorerListAdapter extends RecyclerView.Adapter<FileExplorerListAdapter.ViewHolder> {
        private ArrayList<FileInfo> mList;
        private Context mContext;
        private AdapterItemEvents mItemEvents;

        public class ViewHolder extends RecyclerView.ViewHolder {
            public LinearLayout ImageContainer;
            public ImageView DeleteButton;
            public ImageView ShareButton;
            public CheckBox Selected;
            public LinearLayout SelectedContainer;
            public TextView Title;
            public TextView DateTime;
            public TextView FileSize;

            public ViewHolder(View itemView) {
                super(itemView);
                ImageContainer = itemView.findViewById(R.id.layoutImageContainer);
                Title = itemView.findViewById(R.id.textViewItemTitle);
                DateTime = itemView.findViewById(R.id.textViewItemDateTime);
                Selected = itemView.findViewById(R.id.checkBoxItemSelected);
                SelectedContainer = itemView.findViewById(R.id.layoutSelected);
                FileSize = itemView.findViewById(R.id.textViewFileSize);
                DeleteButton = itemView.findViewById(R.id.imageViewDelete);
                ShareButton = itemView.findViewById(R.id.imgFileShare);
            }
        }
        public FileExplorerListAdapter(Context context, ArrayList data) {
            mList = data;
            mContext = context;
        }

        public void SetItemEvents(AdapterItemEvents events){
            mItemEvents = events;
        }

        // inflates the row layout from xml when needed
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ViewHolder viewHolder = null;
            try {
                LayoutInflater inflater = LayoutInflater.from(mContext);
                View view = inflater.inflate(R.layout.cardview_fileinfo_explorer_list_item, parent, false);
                viewHolder = new ViewHolder(view);
            }
            catch(Exception x)
            {
                x.printStackTrace();
            }

            return viewHolder;
        }

        // binds the data to the views in each row
        @Override
        public void onBindViewHolder(final ViewHolder holder, final int viewPosition) {
            try {
                final FileInfo fileInfo = mList.get(viewPosition);
                if (holder.ImageContainer != null) {
                    if (holder.ImageContainer.getChildCount() > 0) {
                        holder.ImageContainer.removeAllViews();
                    }
                    int w = UtilGeneralHelper.GetDisplayPixel(AppShared.gContext, 104);
                    int h = UtilGeneralHelper.GetDisplayPixel(AppShared.gContext, 80);
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(w, h);
                    holder.ImageContainer.setLayoutParams(layoutParams);
                    fileInfo.SetImageProperties(w, h);
                    fileInfo.GetMyImageView().setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                    if (fileInfo.GetFile().isDirectory())
                        fileInfo.GetMyImageView().setScaleType(ImageView.ScaleType.CENTER);
                    else
                        fileInfo.GetMyImageView().setScaleType(ImageView.ScaleType.FIT_CENTER);
                    holder.ImageContainer.addView(fileInfo.GetMyImageView());
                }
                if (holder.Title != null) {
                    holder.Title.setText(fileInfo.GetFile().getName());
                }
                if (holder.FileSize != null) {
                    if (fileInfo.GetFile().isFile()) {
                        holder.FileSize.setVisibility(View.VISIBLE);
                        long size = fileInfo.GetFile().length();
                        String sizeText = UtilGeneralHelper.GetFileSizeString(size);
                        holder.FileSize.setText(sizeText);
                    }
                    else
                        holder.FileSize.setVisibility(View.GONE);
                }
                if (holder.DateTime != null) {
                    if (fileInfo.GetFile().isFile()) {
                        Date lastModDate = new Date(fileInfo.GetFile().lastModified());
                        String dateText = AppShared.formatDate.format(lastModDate);
                        holder.DateTime.setText(dateText);
                    }
                    else {
                        int countImages = 0, countFolders = 0;
                        File[] files = fileInfo.GetFile().listFiles(AppShared.ImageListFilter);
                        if (files != null) {
                            for (File file : files) {
                                if (file.isDirectory())
                                    countFolders++;
                                else
                                    countImages++;
                            }
                        }
                        holder.DateTime.setText(String.valueOf(countFolders) + " folders, " + String.valueOf(countImages) + " images");
                    }
                }
                // In this list the selection area is always hidden, whatever the item type.
                holder.SelectedContainer.setVisibility(View.GONE);
                if (holder.DeleteButton != null) {
                    if (fileInfo.GetFile().isDirectory())
                        holder.DeleteButton.setVisibility(View.GONE);
                    holder.DeleteButton.setVisibility(View.VISIBLE);
                    // Reports the item at the bound position to ItemDeleteClicked; mItemEvents
                    // must already be set.
                    holder.DeleteButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            mItemEvents.ItemDeleteClicked(mList.get(viewPosition));
                        }
                    });
                }

                // Share is hidden only for directories. A path that is not a directory, including
                // one that no longer exists, shows the button.
                if (holder.ShareButton != null) {
                    if (fileInfo.GetFile().isDirectory())
                        holder.ShareButton.setVisibility(View.GONE);
                    else {
                        holder.ShareButton.setVisibility(View.VISIBLE);
                        // The share listener reports the item at the bound position; like the
                        // other handlers, it needs mItemEvents to be set.
                        holder.ShareButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                mItemEvents.ItemShareClicked(mList.get(viewPosition));
                            }
                        });
                    }
                }

                // A tap anywhere on the row reports the item to ItemViewClicked, whether it is a
                // file or a folder.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mItemEvents.ItemViewClicked(mList.get(viewPosition));
                    }
                });
            }
            catch(Exception x)
            {
                x.printStackTrace();
            }
        }

        // total number of rows
        @Override
        public int getItemCount() {
            return mList.size();
        }

        // convenience method for getting data at click position
        public FileInfo getItem(int id) {
            return mList.get(id);
        }
    }


    /**
     * Wraps a File together with a selection flag, an icon-mode flag, and the thumbnail view built
     * for it. The adapters read the selection flag and the view, and write both back.
     */
    public class FileInfo implements Serializable {
        private File mFile = null;
        private boolean mSelected = false;
        /**
         * Stays null until SetImageProperties or SetMyImageView runs; the adapters call
         * SetImageProperties before every GetMyImageView.
         */
        private MyImageView2 mMyImageView = null;
        private int mImageWidth = 0, mImageHeight = 0;
        /**
         * Passed on to MyImageView2. SetImageProperties forces it to true for directories, and it
         * stays true on later calls.
         */
        private boolean mUseIcon = false;

        public FileInfo(File file, boolean useIcon){
            mFile = file;
            mSelected = false;
            mUseIcon = useIcon;
        }
        public FileInfo(String file, boolean useIcon){
            // Wraps the path string in a new File; the other fields start exactly as in the File
            // constructor.
            mFile = new File(file);
            mSelected = false;
            mUseIcon = useIcon;
        }

        public File GetFile(){return mFile;}
        /**
         * Returns an empty string only when the entry was built with a null File; otherwise it
         * returns the absolute path.
         */
        public String Path(){if (mFile == null) return ""; return mFile.getAbsolutePath();}

        public boolean IsSelected(){return mSelected;}
        public void Selected(boolean val){mSelected = val;}

        /**
         * Records the size and replaces mMyImageView with a new MyImageView2 built from
         * AppShared.gContext on each call. If construction throws, the exception is printed and
         * the previous view, possibly null, stays in place.
         */
        public void SetImageProperties(int width, int height) {
            mImageWidth = width;
            mImageHeight = height;
            try {
                if (mFile.isDirectory())
                    mUseIcon = true;
                mMyImageView = new MyImageView2(AppShared.gContext, mFile, mUseIcon, -1, mImageWidth, mImageHeight);
            }
            catch (Exception x)
            {
                x.printStackTrace();
            }
        }
        /**
         * If the given view already has a parent, SetImageProperties runs with the parent's
         * current size and replaces the view, so GetMyImageView then returns the new instance
         * instead of the argument. A parent not yet laid out reports 0 by 0.
         */
        public void SetMyImageView(MyImageView2 view){
            mMyImageView = view;
            View layout = (View)mMyImageView.getParent();
            if (layout != null)
                SetImageProperties(layout.getWidth(), layout.getHeight());
         }
        public MyImageView2 GetMyImageView(){return mMyImageView;}
        public int ImageWidth(){return mImageWidth;}
        public int ImageHeight(){return mImageHeight;}
    }

    /**
     * Static callback set for file rows; within this class only FileDeleteClick and FileShareClick
     * are invoked, both by FileInfoListAdapter.
     */
    public interface FileListEvent {
        void FileListImageClick(int position, FileInfo fileInfo);
        void FileInfoClick(int position, FileInfo fileInfo);
        void FileDeleteClick(int position, FileInfo fileInfo);
        void FileShareClick(int position, FileInfo fileInfo);
    }

    /**
     * One listener shared by every FileInfoListAdapter. Each SetFileEvent call replaces it, and
     * null makes share and delete taps do nothing.
     */
    private static FileListEvent mFileEvent;
    public static void SetFileEvent(FileListEvent value){
        mFileEvent = value;
    }

    /**
     * Filled by AddNewFileInfo; being static, it is shared by all code in the process.
     */
    public static ArrayList<FileInfo> FileInfoArrayList = new ArrayList<>();
    public static ArrayList<FileInfo> ImagesArrayList = new ArrayList<>();
    /**
     * Set by VideoListAdapter's row click whenever the tapped entry is a directory; it is not
     * cleared here.
     */
    public static File FileInfoListRootFile = null;

    /**
     * FileInfo is an inner class, so it is created through the singleton with getInstance().new.
     * Each call appends without checking for an existing entry with the same file.
     */
    public static void AddNewFileInfo(File file, boolean useIcon){
        FileInfoArrayList.add(getInstance().new FileInfo(file, useIcon));
    }

    /**
     * Creates the instance on the first call and returns the same object on every later call, so
     * all inner objects share one enclosing instance.
     */
    public static MyListAdapters getInstance(){
        if (mMyListAdapters == null)
            mMyListAdapters = new MyListAdapters();
        return mMyListAdapters;
    }
}
