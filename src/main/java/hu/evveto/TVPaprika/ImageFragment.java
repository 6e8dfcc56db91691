/*
 * Shows one image, given by URL, scaled to fit inside the fragment. getInstance stores the URL in
 * the arguments. onCreateView builds an ImageView in code and loads that URL into it through the
 * shared ImageLoader.
 */
package hu.evveto.TVPaprika;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.actionbarsherlock.app.SherlockFragment;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ImageFragment extends SherlockFragment {

	private static final String URL_KEY = "URL";
	
	/**
	 * The same placeholder shows while loading, for an empty URL and on failure. Loaded images are
	 * cached in memory.
	 */
	private DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
	.showImageForEmptyUri(R.drawable.ic_empty_large)
	.showStubImage(R.drawable.ic_empty_large)
	.showImageOnFail(R.drawable.ic_empty_large)
	.cacheInMemory(true)
	.build();
	
	public static ImageFragment getInstance(String url) {
		ImageFragment ret = new ImageFragment();
		Bundle bundle = new Bundle();
		bundle.putString(URL_KEY, url);
		ret.setArguments(bundle);
		return ret;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ImageView view = new ImageView(container.getContext());
		// CENTER_INSIDE scales large images down to fit but never scales small ones up.
		view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		ImageLoader.getInstance().displayImage(getArguments().getString(URL_KEY), view, defaultOptions);
		return view;
	}
}
