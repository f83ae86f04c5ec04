/*
 * Shows a scrolling grid of movies or photo albums scraped from one site, either by browsing the
 * site's categories or by a search keyword. A page is loaded by building a URL from the category
 * or keyword and the page number, then asking the base activity for that page's HTML through a
 * callback registered just before the request. The callback parses the HTML into a new list, and
 * the main handler appends it to listMedia, which the adapter shares and redraws. The isRefreshing
 * flag allows one request at a time, and the page counter is advanced by scrolling to the bottom,
 * set by typing a page number, or reset to 1 when the category changes.
 */
package com.prirorix.xhs;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.prirorix.xhs.base.BaseActivity;
import com.prirorix.xhs.base.BaseFragment;
import com.prirorix.xhs.base.K;
import com.prirorix.xhs.base.SuperAdapter;
import com.prirorix.xhs.model.Album;
import com.prirorix.xhs.model.BaseMedia;
import com.prirorix.xhs.model.BaseSite;
import com.prirorix.xhs.model.BaseSiteCategory;
import com.prirorix.xhs.model.MediaType;
import com.prirorix.xhs.model.Movie;
import com.prirorix.xhs.model.SiteMovie;
import com.prirorix.xhs.model.SitePhoto;
import com.prirorix.xhs.util.ExtendedEditText;
import com.prirorix.xhs.util.Helper;
import com.prirorix.xhs.util.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FragmentMediaList extends BaseFragment {
	private MediaType mediaType;
	private BaseSite site;
	private TextView tvTitle, lblPage;
	private ProgressBar progressBar;
	private GridView gvAlbum;
	private MediaAdapter adapter;
	/**
	 * Holds every item loaded so far across pages. The adapter holds this same list reference
	 * after setData, so clearing it and calling notifyDataSetChanged empties the grid.
	 */
	private ArrayList listMedia = new ArrayList();
	private String searchedKeyword;
	private RelativeLayout layoutPage;
	private ExtendedEditText tfPage;
	private boolean ddCategoryLoadFirstTime = true; // as the ddCategory is a
													// spinner. It auto loads
													// first item automatically
	private DatabaseReference mDatabase;
	/**
	 * Maps a media page URL to a cover image URL. getView tries this entry before the media's own
	 * cover URL.
	 */
	private Map<String, String> coverCache = new HashMap<String, String>();
	/**
	 * True from the moment a page request starts until its result is posted, or until a null HTML
	 * result arrives. While it is set, scroll, go-to-page and category triggers do not start
	 * another request.
	 */
	private boolean isRefreshing = false;

	/**
	 * First-page URL of the current category; getFetchURLForUpdateDaily swaps in the page number.
	 */
	public String selectedCategoryURL = "";

	/**
	 * A null searchedKeyword puts the fragment in category mode; any other value puts it in search
	 * mode, which skips the category spinner.
	 */
	public static FragmentMediaList newInstance(MediaType mediaType,
			BaseSite site, String searchedKeyword) {
		FragmentMediaList fragment = new FragmentMediaList();
		Bundle args = new Bundle();
		args.putSerializable("mediaType", mediaType);
		args.putSerializable("site", site);
		args.putString("searchedKeyword", searchedKeyword);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);

		if (getArguments() != null) {
			mediaType = (MediaType) getArguments().getSerializable("mediaType");
			site = (BaseSite) getArguments().getSerializable("site");

			searchedKeyword = getArguments().getString("searchedKeyword");

			if (searchedKeyword != null) {
				// Encoded for the search URL, with spaces as "+".
				searchedKeyword = Uri.encode(searchedKeyword, " ").replace(" ", "+");
			}
		}
		K.log("onCreate FragmentMediaList");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater
				.inflate(R.layout.fragment_media_list, container, false);

		K.log("onCreateView FragmentMediaList");
		initView(v);

		return v;
	}

	/**
	 * Dereferences site for the categories and for the adapter's ImageLoader, so onCreate must
	 * have read the arguments first. It ends by calling fetchData, after all listeners are in
	 * place.
	 */
	private void initView(View v) {
		lblPage = v.findViewById(R.id.lblPage);
		tvTitle = v.findViewById(R.id.tvTitle);
		progressBar = v.findViewById(R.id.progressBar);

		gvAlbum = v.findViewById(R.id.gvAlbum);
		gvAlbum.setOnItemClickListener(onItemClickListener);
		adapter = new MediaAdapter(getContext());
		gvAlbum.setAdapter(adapter);

		layoutPage = v.findViewById(R.id.layoutPage);

		mDatabase = FirebaseDatabase.getInstance().getReference();

		tfPage = v.findViewById(R.id.tfPage);
		tfPage.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Input is ignored while a request runs. Non-numeric text makes parseInt throw
				// before page is assigned, so page keeps its value and the field is cleared.
				// Returning false leaves the editor's default action handling in place.
				if (!isRefreshing) {
					try {
						page = Integer.parseInt(v.getText().toString());
						// Cleared so the requested page replaces the grid instead of being
						// appended after the current items; the grid is told at once, before the
						// user can scroll it.
						listMedia.clear();
						adapter.notifyDataSetChanged();

						logEvent("Goto page", "Page: " + page);

						getAlbumUpdateDaily();
					} catch (Exception e) {
						tfPage.setText("");
					}
				}

				return false;
			}
		});

		gvAlbum.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// For example, 10 items above the screen plus 6 visible with 16 in total gives
				// lastItem 16, which equals the total and asks for the next page. This callback
				// repeats while the grid sits at the bottom, so isRefreshing is what stops
				// duplicate requests. The zero-total check keeps an empty grid from skipping
				// ahead, because fetchData already loads the first page.
				int lastItem = firstVisibleItem + visibleItemCount;


				if (lastItem == totalItemCount) {
					if (totalItemCount != 0) {
						if (isRefreshing == false) {
							Log.d(K.TAG, "NEXT PAGE");
							page++;

							logEvent("Scroll next page", "Page: " + page);

							getAlbumUpdateDaily();
						}
					}
				}
			}
		});

		layoutPage.setVisibility(View.VISIBLE);

		if (searchedKeyword == null) {
			// don't load category if is search
			selectedCategoryURL = site.getCategory().get(0).getUrl();

			Spinner ddCategory = v.findViewById(R.id.ddCategory);
			ddCategory.setVisibility(View.VISIBLE);
			final ArrayList<String> categories = new ArrayList<String>();

			// Each label is the English name when the app is in English and that name exists, and
			// the plain name otherwise. The selection handler maps a label back to a category by
			// matching it against both names.
			for (BaseSiteCategory category : site.getCategory()) {
				if (isEnglish()) {
					String catName = category.getNameEn();
					if (catName != null) {
						categories.add(category.getNameEn());
					} else {
						categories.add(category.getName());
					}
				} else {
					categories.add(category.getName());
				}
			}

			final ArrayAdapter<String> adapterCategory = new ArrayAdapter<String>(
					getActivity(),
					android.R.layout.simple_spinner_dropdown_item, categories);

			ddCategory.setAdapter(adapterCategory);
			ddCategory
					.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

						public void onItemSelected(
								AdapterView<?> adapterView, View view, int i,
								long l) {
							// The spinner reports its first item when it is laid out. That call is
							// skipped because fetchData already loads the first category.
							if (ddCategoryLoadFirstTime) {
								ddCategoryLoadFirstTime = false;
							} else {
								// While a request is running, picking a category changes only the
								// spinner; the list and URL stay as they were.
								if (!isFetching && !isRefreshing) {
									page = 1;
									lblPage.setText(getStr(R.string.page) + " "
											+ page);
									listMedia.clear();
									adapter.notifyDataSetChanged();

									// The match ignores case and stops at the first hit, so when
									// two categories share a label, the earlier one's URL is used.
									String selectedName = adapterCategory.getItem(i)
											.toString();
									for (BaseSiteCategory category : site
											.getCategory()) {
										// the spinner may show the English name
										if (category.getName()
												.equalsIgnoreCase(selectedName)
												|| (category.getNameEn() != null && category
														.getNameEn()
														.equalsIgnoreCase(selectedName))) {
											selectedCategoryURL = category
													.getUrl();

											logEvent(
													mediaType == MediaType.Movie ? "Select Movie Site section"
															: "Select Photo Site Section",
													category.getName());
											break;
										}
									}

									getAlbumUpdateDaily();
								}
							}
						}

						public void onNothingSelected(AdapterView<?> adapterView) {
							return;
						}
					});

		}

		fetchData();
	}

	/**
	 * Only photo albums open on a cell tap; movies are started from the play button that getView
	 * binds.
	 */
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (mediaType == MediaType.Photo) {
				// The position indexes the adapter data, which is listMedia.
				Album anAlbum = (Album) adapter.getMedia(position);

				String albumName = "";
				if (anAlbum.getName() != null) {
					albumName = anAlbum.getName();
				}

				logEvent("Open Album", albumName);

				Intent it = new Intent(getActivity(), ActivityPhotoList.class);
				it.putExtra("album", anAlbum);
				it.putExtra("sitePhoto", (SitePhoto) site);
				getActivity().startActivity(it);
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		increaseCounterShowInterstitialAd();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * Runs each time the view is created. When no request is pending, an empty list loads the
	 * current page, while a list kept from an earlier view is rebound without a network call. When
	 * isRefreshing was left set by a response dropped after the view went away, the flag is
	 * cleared and the page is requested again. Offline, only the progress bar is shown.
	 */
	private void fetchData() {
		progressBar.setVisibility(View.VISIBLE);
		if (isConnectedToInternet()) {
			progressBar.setVisibility(View.VISIBLE);
			tvTitle.setText(site.getName());

			if (isRefreshing == false) {
				if (listMedia.size() == 0) {
					getAlbumUpdateDaily();
				} else {
					reloadData();
				}
			} else {
				isRefreshing = false;
				getAlbumUpdateDaily();
			}
		}
	}

	/**
	 * Rebinds the adapter to listMedia and redraws the grid, then hides the progress bar.
	 */
	private void reloadData() {
		adapter.setData(listMedia);
		adapter.notifyDataSetChanged();
		gvAlbum.invalidate();

		progressBar.setVisibility(View.GONE);
	}

	/**
	 * The listener is set on the base activity before getHTMLSource runs, so the reply reaches
	 * this fragment's callback. Parsing happens inside the callback, and only the UI work is
	 * posted to the main handler. When getMainHandler returns null, nothing is posted.
	 */
	private void getAlbumUpdateDaily() {
		if (isConnectedToInternet()) {
			if (isRefreshing == false) {
				isRefreshing = true;

				lblPage.setText(getStr(R.string.page) + " " + page);

				progressBar.setVisibility(View.VISIBLE);

				getBaseActivity().setOnGetHTMLSource(new BaseActivity.OnGetHTMLSource() {
					public void onGetHTMLSouceSuccess(String htmlSource) {
						if (htmlSource != null) {

							// A local list, so parsing never touches listMedia outside the main
							// handler.
							final ArrayList newMedia = new ArrayList();
							if (mediaType == MediaType.Movie) {
								// Parsed here; the items are appended to the shared list on the
								// main handler, with the grid and progress bar updates.
								newMedia.addAll(Helper.getListMovie(
										htmlSource, (SiteMovie) site));
							} else {
								newMedia.addAll(Helper.getListAlbum(htmlSource,
										(SitePhoto) site));
							}

							Runnable myRunnable = new Runnable() {
								public void run() {
									// If the screen is gone by the time results arrive, the items
									// are dropped and isRefreshing stays set; fetchData clears it
									// and asks for the page again on the next view creation.
									if (isActivityAndFragmentExist()) {
										listMedia.addAll(newMedia);
										reloadData();

										isRefreshing = false;
										progressBar.setVisibility(View.GONE);
									}
								}
							};

							if (getMainHandler() != null) {
								getMainHandler().post(myRunnable);
							}
						} else {
							// Cleared at once so that a later scroll or page entry can try again.
							// The page number that was already advanced is not rolled back.
							isRefreshing = false;

							Runnable myRunnable = new Runnable() {
								public void run() {
									if (isActivityAndFragmentExist()) {
										progressBar.setVisibility(View.GONE);
									}
								}
							};

							if (getMainHandler() != null) {
								getMainHandler().post(myRunnable);
							}
						}
					}
				});

				getBaseActivity().getHTMLSource(getFetchURLForUpdateDaily(),
						null);
			}
		}
	}

	/**
	 * The site's next marker has every "1" replaced by the page number, and that marker is then
	 * replaced inside the URL. For example, a marker "/page/1/" at page 3 becomes "/page/3/". In
	 * category mode page 1 leaves the URL untouched. If the marker does not occur in the URL, the
	 * URL stays the same for every page.
	 */
	private String getFetchURLForUpdateDaily() {
		String fetchURL = "";

		if (searchedKeyword != null) {
			// this session is used for search only

			String next = site.getNext().replace("1", page + "");
			fetchURL = site.getSearchURL().replace(site.getNext(), next);
			// The search URL carries the literal text "keyword", which is swapped for the encoded
			// query, with spaces already turned into "+".
			fetchURL = fetchURL.replace("keyword", searchedKeyword);
		} else {
			// get picture list
			fetchURL = selectedCategoryURL;

			if (page != 1) {
				// swap the site's first-page marker for the current page
				String next = site.getNext().replace("1", page + "");
				fetchURL = fetchURL.replace(site.getNext(), next);
			}
		}

		K.log("URL TO FETCH: " + fetchURL);

		return fetchURL;
	}

	@Override
	public void onStart() {
		super.onStart();
		hideKeyboard();
	}

	/**
	 * One-based page counter, shared by the scroll listener, the page field, the category reset
	 * and the URL builder.
	 */
	private int page = 1;

	/**
	 * Grid adapter over the list given to setData; its count is 0 until then. getItem returns
	 * null, so callers read items through getMedia.
	 */
	private class MediaAdapter extends SuperAdapter {
		private Context mContext;
		private LayoutInflater _layoutInflater;
		private List<Album> data;
		public ImageLoader imageLoader;

		public MediaAdapter(Context c) {
			mContext = c;
			_layoutInflater = LayoutInflater.from(mContext);
			// Used only for items without any cover URL; it loads the image from the media page
			// URL.
			imageLoader = new ImageLoader(mContext, site);
		}

		public int getCount() {
			return data == null ? 0 : data.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public class ViewHolder {
			public TextView lblName;
			public ImageView ivCover, btnPlay;
			public ProgressBar progressBar;
		}

		public BaseMedia getMedia(int position) {
			return data.get(position);
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;

			// A fresh cell inflates its views into a holder, and a recycled cell reuses the holder
			// stored in its tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = _layoutInflater.inflate(R.layout.list_media,
						parent, false);
				holder.ivCover = convertView
						.findViewById(R.id.ivCover);
				holder.lblName = convertView
						.findViewById(R.id.lblName);
				holder.progressBar = convertView
						.findViewById(R.id.progressBar);
				holder.btnPlay = convertView
						.findViewById(R.id.btnPlay);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			convertView.setTag(holder);

			final BaseMedia media = data.get(position);

			holder.lblName.setText(media.getName());
			// The cover comes from the first available of three sources: the cached cover URL, the
			// item's own cover URL (both through Glide), or the ImageLoader working from the page
			// URL.
			String coverTmp = coverCache.get(media.getUrl());

			// Reset first so that a recycled cell does not show the previous item's picture while
			// the new one loads.
			holder.ivCover.setImageResource(R.mipmap.cover);

			if (coverTmp != null) {
				holder.progressBar.setVisibility(View.VISIBLE);

				Glide.with(mContext)
						.load(coverTmp)
						.asBitmap()
						.centerCrop()
						.placeholder(R.mipmap.cover)
						.listener(new RequestListener<String, Bitmap>() {
							@Override
							public boolean onException(Exception e,
									String model, Target<Bitmap> target,
									boolean isFirstResource) {
								// The spinner hides on failure as well as success. Returning false
								// lets Glide carry on with its own handling of the target.
								holder.progressBar.setVisibility(View.GONE);

								return false;
							}

							@Override
							public boolean onResourceReady(Bitmap resource,
									String model, Target<Bitmap> target,
									boolean isFromMemoryCache,
									boolean isFirstResource) {
								holder.progressBar.setVisibility(View.GONE);

								return false;
							}
						}).into(holder.ivCover);
			} else {
				if (media.getCoverURL() == null) {
					holder.progressBar.setVisibility(View.GONE);
					imageLoader.DisplayImage(media.getUrl(), holder.ivCover);
				} else {
					Glide.with(mContext)
							.load(media.getCoverURL())
							.asBitmap()
							.centerCrop()
							.placeholder(R.mipmap.cover)
							.listener(new RequestListener<String, Bitmap>() {
								@Override
								public boolean onException(Exception e,
										String model, Target<Bitmap> target,
										boolean isFirstResource) {
									holder.progressBar.setVisibility(View.GONE);

									return false;
								}

								@Override
								public boolean onResourceReady(
										Bitmap resource, String model,
										Target<Bitmap> target,
										boolean isFromMemoryCache,
										boolean isFirstResource) {
									holder.progressBar
											.setVisibility(View.GONE);

									return false;
								}
							}).into(holder.ivCover);
				}
			}

			// The click listener is bound again on every call because cells are recycled. The cast
			// to Movie is valid only in movie mode, which this branch checks.
			if (mediaType == MediaType.Movie) {
				holder.btnPlay.setVisibility(View.VISIBLE);

				holder.btnPlay.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						logEvent("Play Movie", media.getName());

						Intent it = new Intent(getActivity(),
								ActivityVideoPlayer.class);
						it.putExtra("movie", (Movie) media);
						it.putExtra("siteMovie", (SiteMovie) site);
						getActivity().startActivity(it);
					}
				});
			} else {
				holder.btnPlay.setVisibility(View.GONE);
			}

			return convertView;
		}

		/**
		 * Keeps the given reference, so later changes to listMedia show up after
		 * notifyDataSetChanged.
		 */
		public void setData(List<Album> list) {
			data = list;
		}

	}

}
