/*
 * Supplies ViewPager pages from a list of MyPlace items. Position 0 becomes a home layout with
 * title, plain body text and one image, while every other position shows its body as HTML in a
 * WebView, along with an image gallery built from a JSON array of image URLs. Images go through
 * the image loader singleton that the constructor configures, with a placeholder drawable for
 * stub, empty and failed loads. Tapping a gallery image opens a full-screen dialog that starts at
 * the page's current image. The view fields are overwritten on each instantiateItem, so they refer
 * to the page built most recently.
 */
package pkg.mylocalplaces.util;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import pkg.mylocalplaces.MyPlace;
import pkg.mylocalplaces.R;

public class ViewPagerAdapter extends PagerAdapter {

	private final List<MyPlace> myPlaces;
	private final Activity activity;
	private final ProgressDialog mSpinner;
	private final DisplayImageOptions options;
	ImageLoader imageLoader;
	private TextView titleTextView;
	private TextView descTextView;
	ImageView imageview;
	ImageView imageviewhome;
	TextView homeDescTextView;
	TextView tv_hometitle;
	
	RelativeLayout rlnextprev;
	ImageView ivprev;
	ImageView ivnext;
	/**
	 * Image index for the full-screen dialog only: showFullImage sets it and the dialog arrows
	 * move it, while each page's gallery keeps its own index.
	 */
	int currentIndex=0;
	LayoutInflater inflater;
	/**
	 * Together with redirect, tracks whether a chain of redirects has ended, so the spinner is
	 * dismissed only after the last page in the chain finishes.
	 */
	private boolean loadingFinished = true;
	private boolean redirect = false;
	Bitmap bmp = null;
	Dialog fullImageDialog;
	ImageView fullImageView;
	float[] dimensions = null;
	int orientation;
	float scale;
	Display display;

	final float[] DIMENSIONS_DIFF_LANDSCAPE = {20, 60};
	final float[] DIMENSIONS_DIFF_PORTRAIT = {40, 60};

	public ViewPagerAdapter(Activity activity, List<MyPlace> myPlaces) {

		this.activity = activity;
		this.myPlaces = myPlaces;

		// One spinner is shared by the WebViews of all pages, so whichever page loads last decides
		// when it is dismissed.
		mSpinner = new ProgressDialog(activity);
		mSpinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mSpinner.setMessage("Loading...");

		initLoader();

		// RGB_565 stores 2 bytes per pixel instead of 4, which halves the memory taken by cached
		// bitmaps.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.noimages)
				.showImageForEmptyUri(R.drawable.noimages)
				.showImageOnFail(R.drawable.noimages).cacheInMemory(true)
				.cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

	}

	/**
	 * Lower thread priority keeps decoding from competing with the UI thread, and LIFO order loads
	 * the most recently requested image first, which favours the page just swiped to.
	 */
	private void initLoader() {
		// imageloader
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				activity).threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO).build();
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(config);
	}


	@Override
	public int getCount() {
		return myPlaces.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself as its key, so identity comparison is
		// enough.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {

		// The page is inflated with attachToRoot false and then added to the container explicitly
		// below.
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View itemView = inflater.inflate(R.layout.item_viewpager, container,
				false);

		LinearLayout layout = (LinearLayout) itemView
				.findViewById(R.id.ll_pager);

		WebView pageWebView = (WebView) itemView
				.findViewById(R.id.webView);

		pageWebView.getSettings().setJavaScriptEnabled(true);

		pageWebView.setVerticalScrollBarEnabled(false);
		pageWebView.setHorizontalScrollBarEnabled(false);
		pageWebView.getSettings().setPluginsEnabled(true);
		pageWebView.getSettings().setAllowFileAccess(true);
		pageWebView.setWebViewClient(new myWebViewClient());

		titleTextView = (TextView) itemView.findViewById(R.id.tv_detail);
		imageview = (ImageView) itemView.findViewById(R.id.iv_img);
		imageviewhome = (ImageView) itemView.findViewById(R.id.iv_imghome);
		homeDescTextView = (TextView) itemView.findViewById(R.id.tv_homedesc);
		tv_hometitle = (TextView) itemView.findViewById(R.id.tv_hometitle);
		
		rlnextprev=(RelativeLayout) itemView.findViewById(R.id.rlnextprev);
		ivprev=(ImageView) itemView.findViewById(R.id.ivprev);
		ivnext=(ImageView) itemView.findViewById(R.id.ivnext);
		
		
		
		LinearLayout ll_home = (LinearLayout) itemView.findViewById(R.id.ll_home);
		LinearLayout ll_home1 = (LinearLayout) itemView.findViewById(R.id.ll_home1);
		
		// The same body is shown as plain text on the home page and as HTML on every other page.
		String body=myPlaces.get(position).getBody();
		
		// The home page shows a single image and no arrows; every other page gets the WebView and
		// the gallery.
		if(position==0){
			ll_home.setVisibility(View.VISIBLE);
			ll_home1.setVisibility(View.GONE);
			tv_hometitle.setText(""+myPlaces.get(position).getTitle());
			homeDescTextView.setText(""+body);
			imageLoader.displayImage(myPlaces.get(position).getImage(), imageviewhome, options);
			ivprev.setVisibility(View.GONE);
			ivnext.setVisibility(View.GONE);
		}else{
			ll_home1.setVisibility(View.VISIBLE);
			ll_home.setVisibility(View.GONE);
			titleTextView.setVisibility(View.VISIBLE);
			pageWebView.setVisibility(View.VISIBLE);
			try {
				pageWebView.loadData(body, "text/html", "utf-8");
			} catch (Exception e) {
				e.printStackTrace();
			}
		
			try {
				// Any exception from the gallery setup is dropped, and the arrow bar stays as
				// inflated.
				setImages(rlnextprev,myPlaces.get(position).getImages(), ivprev,ivnext,imageview);
			} catch (Exception e) {
			}
		}
		
		
		// Runs for every position, including 0.
		titleTextView.setText(""+myPlaces.get(position).getTitle());
		((ViewPager) container).addView(itemView);
		
		return itemView;
	}

	/**
	 * The page key is the inflated root, which is cast to LinearLayout here, so item_viewpager's
	 * root must be a LinearLayout.
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView((LinearLayout) object);
	}
	
	/**
	 * Shows the first URL from imagesStr and wires the arrows to step through the list. With 3
	 * URLs, index 0 is shown and next is visible. One next click goes to index 1 with both arrows
	 * visible, and a second goes to 2, which hides next. An empty array hides the arrow bar.
	 */
	private void setImages(RelativeLayout rlnextprev,final String imagesStr, final ImageView prev, final ImageView next,final ImageView img){
		Log.d("System out", "imagesStr: "+imagesStr);
		// each page keeps its own index: the pager builds pages beside the one shown
		final int[] currentIndex = {0};
		final JSONArray array ;
		try {
			array = new JSONArray(imagesStr);
			if(array!=null && array.length()!=0){
			rlnextprev.setVisibility(View.VISIBLE);
			final int length=array.length();
			imageLoader.displayImage(array.get(currentIndex[0]).toString(), img, options);
			// A single image needs no stepping, so both arrows are hidden.
			if(length==1){
				prev.setVisibility(View.GONE);
				next.setVisibility(View.GONE);
			}else{
				next.setVisibility(View.VISIBLE);				
			}
			
			prev.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The index only moves while it stays at 0 or more. The arrows are still
					// re-shown or hidden afterwards, so a tap at the edge leaves the index where
					// it was.
					if((currentIndex[0]-1)>=0){
						currentIndex[0]--;
						try {
							imageLoader.displayImage(array.get(currentIndex[0]).toString(), img, options);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					
					next.setVisibility(View.VISIBLE);
					if(currentIndex[0]<=0){
						prev.setVisibility(View.GONE);
					}else{
						prev.setVisibility(View.VISIBLE);
					}
				}
			});
			
			next.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Stops at length - 1. For example, with length 3 and index 2, the index stays
					// at 2 and next is hidden.
					if((currentIndex[0]+1)<length){
						currentIndex[0]++;
						try {
							imageLoader.displayImage(array.get(currentIndex[0]).toString(), img, options);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					
					prev.setVisibility(View.VISIBLE);
					if((currentIndex[0]+1)>=length){
						next.setVisibility(View.GONE);
					}else{
						next.setVisibility(View.VISIBLE);
					}
					
				}
			});
			
			img.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Hands over the original JSON text and the index shown on this page, so the
					// dialog opens at the image the user tapped.
					showFullImage(activity,imagesStr,currentIndex[0]);
					
				}
			});
			
			
			}else{
				rlnextprev.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	
	/**
	 * Builds a new full-screen dialog for each tap, reparses the URL list, and steps through it
	 * with the dialog's own arrows using the shared currentIndex field. A close button dismisses
	 * the dialog. Any exception while building it is dropped, and then nothing is shown.
	 */
	private void showFullImage(final Activity activity, final String arrstr, int currentIndexImage) {

		// the dialog steps on from the image the page shows
		currentIndex = currentIndexImage;
		try {
			
			final JSONArray array;
			array = new JSONArray(arrstr);
			
			display = activity.getWindowManager().getDefaultDisplay();
			scale = activity.getResources().getDisplayMetrics().density;
			orientation = activity.getResources().getConfiguration().orientation;
			// The landscape or portrait pair is chosen from the current configuration at the
			// moment the dialog opens.
			dimensions = orientation == Configuration.ORIENTATION_LANDSCAPE ? DIMENSIONS_DIFF_LANDSCAPE : DIMENSIONS_DIFF_PORTRAIT;

			fullImageDialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
			fullImageDialog.setContentView(R.layout.fullscreenimg);
			
			Button btn_close = (Button) fullImageDialog.findViewById(R.id.btn_close);
			btn_close.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					try {
						if (fullImageDialog != null && fullImageDialog.isShowing()) {
							fullImageDialog.dismiss();
						}
					} catch (Exception e) {
					}
				}
			});
			
			final ImageView prev=(ImageView) fullImageDialog.findViewById(R.id.ivprev);
			final ImageView next=(ImageView) fullImageDialog.findViewById(R.id.ivnext);
			
			fullImageView = (ImageView) fullImageDialog.findViewById(R.id.sponsorimageview);
			
			if(array!=null && array.length()!=0){
				rlnextprev.setVisibility(View.VISIBLE);
				final int length=array.length();
				imageLoader.displayImage(array.get(currentIndex).toString(), fullImageView, options);
				if(length==1){
					prev.setVisibility(View.GONE);
					next.setVisibility(View.GONE);
				}else{
					next.setVisibility(View.VISIBLE);				
				}
				
				prev.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// These arrows move the shared field, so stepping in the dialog leaves the
						// page gallery's own index unchanged.
						if((currentIndex-1)>=0){
							currentIndex--;
							try {
								imageLoader.displayImage(array.get(currentIndex).toString(), fullImageView, options);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						
						next.setVisibility(View.VISIBLE);
						if(currentIndex<=0){
							prev.setVisibility(View.GONE);
						}else{
							prev.setVisibility(View.VISIBLE);
						}
					}
				});
				
				next.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Same bound as the page gallery: the index never passes length - 1.
						if((currentIndex+1)<length){
							currentIndex++;
							try {
								imageLoader.displayImage(array.get(currentIndex).toString(), fullImageView, options);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						
						prev.setVisibility(View.VISIBLE);
						if((currentIndex+1)>=length){
							next.setVisibility(View.GONE);
						}else{
							next.setVisibility(View.VISIBLE);
						}
						
					}
				});
			
	
			}else{
				rlnextprev.setVisibility(View.GONE);
			}
		
			try {
				fullImageView.setImageBitmap(null);
				imageLoader.displayImage(array.getString(currentIndexImage), fullImageView, options);
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				// show is only called when the dialog isn't already on screen.
				if (!fullImageDialog.isShowing()) {
					fullImageDialog.show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
		}
	}
	
	

	/**
	 * Keeps navigation inside the WebView for web links and hands mail and phone links to other
	 * apps. The page-load callbacks drive the shared spinner.
	 */
	public class myWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView webview, String url) {
			// A new URL that arrives before the current page has finished counts as a redirect.
			if (!loadingFinished) {
				redirect = true;
			}

			if (url.startsWith("http:") || url.startsWith("https:")) {
				webview.loadUrl(url);
			}

			else if (url.startsWith("mailto:")) {
				Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				activity.startActivity(in);

			} else if (url.startsWith("tel:")) {
				Intent in = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
				activity.startActivity(in);
			} else {
				webview.loadUrl(url);
			}
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Every page start shows the spinner, including each step of a redirect chain.
			loadingFinished = false;
			try {
				mSpinner.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			// The default handling cancels the load, so a page with a certificate error is not
			// shown.
			super.onReceivedSslError(view, handler, error);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// For example, page A starts and redirects to B before A finishes, which sets
			// redirect. When A finishes, loadingFinished stays false and redirect is reset. When B
			// finishes, redirect is false, so loadingFinished becomes true and the spinner is
			// dismissed.
			super.onPageFinished(view, url);
			if (!redirect) {
				loadingFinished = true;
			}

			if (loadingFinished && !redirect) {
				mSpinner.dismiss();
			} else {
				redirect = false;
			}
		}
	}


	
}
