/*
 * Shows a list of files as cards, each with its decoded image, file name, and view, delete and
 * more buttons whose clicks go to the ItemViewEvents listener. Each bind decodes the whole file
 * and counts the PNG files in its folder to decide whether the more button is enabled.
 * RemoveItemDeleted removes an entry and tells the RecyclerView which positions moved.
 * SetItemViewEvents must be called before any click, since the listeners call mEvents directly.
 */
package com.velleren.photopop.classes;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velleren.photopop.AppImages;
import com.velleren.photopop.R;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;

public class ImagesListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	private ArrayList<File> mList;
	private Context mContext;
	private ItemViewEvents mEvents;
	private AppImages.ListMode mListMode;
	
	/**
	 * DeleteImageClicked and MoreImageClicked also receive the position from the last bind, and
	 * DeleteImageClicked the adapter's list mode.
	 */
	public interface ItemViewEvents {
		void ItemViewClicked(File file);
		void ViewImageClicked(File file);
		void DeleteImageClicked(File file, int Position, AppImages.ListMode listMode);
		void MoreImageClicked(File file, int Position);
	}
	
	public ImagesListAdapter(Context context, ArrayList<File> list, AppImages.ListMode listMode) {
		this.mList = list;
		this.mContext = context;
		this.mListMode = listMode;
	}
	
	public void SetItemViewEvents(ItemViewEvents Events) {
		mEvents = Events;
	}
	
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(mContext).inflate(R.layout.cardview_images, parent, false);
		return new ViewHolderItem(v);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
		ViewHolderItem viewHolderItem = (ViewHolderItem)holder;
		final File file = mList.get(position);
		viewHolderItem.ElementImage.setTag(file);
		// Decoded at full size on every bind; a file that fails to decode gives null, which leaves
		// the image view empty.
		Bitmap bmpThumb = loadImage(file);
		viewHolderItem.ElementImage.setImageBitmap(bmpThumb);
		
		viewHolderItem.ButtonView.setTag(file);
		viewHolderItem.ButtonDelete.setTag(file);
		viewHolderItem.ButtonMore.setTag(file);
		viewHolderItem.ElementName.setText(file.getName());
		
		File parentfolder = file.getParentFile();
		// Matches names ending in .png in any letter case.
		FilenameFilter filter = new FilenameFilter() {
			public boolean accept(File dir, String name) {
				if(name.toLowerCase().endsWith(".png")) {
					return true;
				}
				else {
					return false;
				}
			}
		};
		String[] listFiles = parentfolder.list(filter);
		
		// In ModeMoreImages the button is always disabled; otherwise the folder must hold more
		// than one PNG, this file counted, and a folder that cannot be listed gives null and
		// disables it.
		if(mListMode == AppImages.ListMode.ModeMoreImages) viewHolderItem.ButtonMore.setEnabled(false);
		else if(listFiles != null && listFiles.length > 1) viewHolderItem.ButtonMore.setEnabled(true);
		else viewHolderItem.ButtonMore.setEnabled(false);
		
		// Each listener keeps the position from this bind and reads the list again at click time,
		// so positions stay right only when rebinding follows a removal before them.
		viewHolderItem.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mEvents.ItemViewClicked(mList.get(position));
			}
		});
		
		viewHolderItem.ButtonDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mEvents.DeleteImageClicked(mList.get(position), position, mListMode);
			}
		});
		
		viewHolderItem.ButtonView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mEvents.ViewImageClicked(mList.get(position));
			}
		});
		
		viewHolderItem.ButtonMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mEvents.MoreImageClicked(mList.get(position), position);
			}
		});
	}

	@Override
	public int getItemCount() {
		return mList.size();
	}

	public class ViewHolderItem extends RecyclerView.ViewHolder {
		public ImageView ElementImage;
		public TextView ElementName;
		public ImageButton ButtonView;
		public ImageButton ButtonDelete;
		public Button ButtonMore;
		
		public ViewHolderItem(View itemView) {
			super(itemView);
			this.ElementImage = itemView.findViewById(R.id.imageViewImage);
			this.ElementName = itemView.findViewById(R.id.textViewName);
			this.ButtonDelete = itemView.findViewById(R.id.buttonDelete);
			this.ButtonView = itemView.findViewById(R.id.buttonView);
			this.ButtonMore = itemView.findViewById(R.id.buttonMoreImage);
		}
	}
	
	private Bitmap loadImage(File file) {
		Bitmap bmp = null;
		try {
			bmp = BitmapFactory.decodeFile(file.getAbsolutePath());
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		return bmp;
	}
	
	/**
	 * Removing position 2 from five items leaves four; notifyItemRangeChanged(2, 4) then rebinds
	 * the items from 2 on so their click listeners get their new positions. A position outside the
	 * list throws inside the try and is only printed.
	 */
	public void RemoveItemDeleted(int Position) {
		try {
			mList.remove(Position);
			notifyItemRemoved(Position);
			notifyItemRangeChanged(Position, mList.size());
		}
		catch(Exception e1) {
			e1.printStackTrace();
		}
	}
}
