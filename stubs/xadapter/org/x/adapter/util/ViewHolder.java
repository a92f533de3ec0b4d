// Stand-in for the list-adapter helper library: a small working replacement with only the members this app calls.
// Holds one row's inflated root, the views found in it so far and the position it shows.
package org.x.adapter.util;

import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class ViewHolder {
	final View root;
	private final SparseArray<View> views = new SparseArray<View>();
	int position;

	ViewHolder(View root) {
		this.root = root;
		root.setTag(this);
	}

	@SuppressWarnings("unchecked")
	public <T extends View> T getView(int viewId) {
		View view = views.get(viewId);
		if (view == null) {
			view = root.findViewById(viewId);
			views.put(viewId, view);
		}
		return (T) view;
	}

	public ViewHolder setText(int viewId, String text) {
		TextView view = getView(viewId);
		view.setText(text);
		return this;
	}

	/** Loads the image at url into the ImageView through Universal Image Loader. */
	public ViewHolder setPic(int viewId, String url) {
		ImageLoader loader = ImageLoader.getInstance();
		if (!loader.isInited()) {
			loader.init(ImageLoaderConfiguration.createDefault(root.getContext().getApplicationContext()));
		}
		ImageView view = getView(viewId);
		loader.displayImage(url, view);
		return this;
	}

	public int getPosition() {
		return position;
	}
}
