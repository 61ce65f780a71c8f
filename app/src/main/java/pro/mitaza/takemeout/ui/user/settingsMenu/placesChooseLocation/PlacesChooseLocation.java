/*
 * Lets the user pick a place category from a grid of tiles or type a search, runs a business
 * search on a background task and shows the matches in a list whose selection is returned to the
 * calling screen. onCreate binds the views, sizes them in applyLayoutSizes, wires listeners and
 * may schedule a one-time setup dialog. A query reaches onQueryTextSubmit from the search box, a
 * suggestion tap or a tile, and starts SearchPlacesAsyncThread, whose showResults hides the tile
 * grid behind the results list. buildLocationText sets useCoordinates, and updateLocationLabel
 * sets currentLocationText; the background search reads both to choose between a coordinate
 * request and a location-name request. onResume reruns the last query when the location text
 * changed while the screen was away.
 */
package pro.mitaza.takemeout.ui.user.settingsMenu.placesChooseLocation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SearchView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import pl.droidsonroids.gif.GifImageView;

import pro.mitaza.takemeout.R;
import pro.mitaza.takemeout.common.Constant;
import pro.mitaza.takemeout.common.networking.NetworkInterface;
import pro.mitaza.takemeout.common.networking.YELPRetrofitSingleton;
import pro.mitaza.takemeout.common.networking.model.BackendCalls;
import pro.mitaza.takemeout.common.networking.model.yelp_response.YELPSearchResponseModel;
import pro.mitaza.takemeout.common.user_profile_manager.UserProfileManager;
import pro.mitaza.takemeout.common.utils.enumerations.CurrentLocation;
import pro.mitaza.takemeout.common.utils.helper.CustomTypefaceSpan;
import pro.mitaza.takemeout.common.utils.helper.UtilityClass;
import pro.mitaza.takemeout.ui.ThemeActivity;
import pro.mitaza.takemeout.ui.popups.SetupYourActivitiesDialog;
import pro.mitaza.takemeout.ui.popups.place_information_dialog.PlaceInformationDialog;
import pro.mitaza.takemeout.ui.user.appSettings.ChangeLocationActivity;

import retrofit2.Call;
import retrofit2.Response;

public class PlacesChooseLocation extends ThemeActivity implements View.OnClickListener, SearchView.OnQueryTextListener {

	/**
	 * Key of a boolean intent extra; when it is true, the back button is hidden and back cannot
	 * leave this screen.
	 */
	public static String FIRST_LOGIN_EXTRA = "FIRSTLOGIN";
	/**
	 * Key under which the chosen place name is put in the result intent; it is static and nothing
	 * in this class assigns it.
	 */
	public static String resultExtraKey;
	/**
	 * Result count sent with each of the four search requests.
	 */
	public static int searchLimit = 50;
	@Bind(R.id.backButton)
	public TextView backButtonTv;
	/**
	 * Handle to the running search, so that a new submit can cancel it before starting its own.
	 */
	WeakReference<SearchPlacesAsyncThread> searchTaskRef;
	// Skips the next suggestion fetch when the query text is set from code
	boolean ignoreTextChange;
	/**
	 * Kept so that the delayed runnable in showSetupDialog does not add a second dialog while one
	 * is already showing.
	 */
	SetupYourActivitiesDialog setupDialog;
	@Bind(R.id.flLoadingView)
	public FrameLayout flLoadingView;
	AutocompleteSuggestionAdapter suggestionAdapter;
	@Bind(R.id.gifImageView)
	public GifImageView gifImageView;
	PlacesViewAdapter placesAdapter;
	@Bind(R.id.changeLocation)
	public TextView locationTv;
	@Bind(R.id.logoIv)
	public ImageView logoIv;
	@Bind(R.id.placeholder1)
	ImageView placeholderIv1;
	@Bind(R.id.placeholder2)
	ImageView placeholderIv2;
	@Bind(R.id.placeholder3)
	ImageView placeholderIv3;
	@Bind(R.id.placeholder4)
	ImageView placeholderIv4;
	@Bind(R.id.placeholder5)
	ImageView placeholderIv5;
	@Bind(R.id.placeholder6)
	ImageView placeholderIv6;
	@Bind(R.id.placeholder7)
	ImageView placeholderIv7;
	@Bind(R.id.placeholder8)
	ImageView placeholderIv8;
	@Bind(R.id.placeHolderNoMatches)
	TextView placeholderNoMatch;
	@Bind(R.id.placeholderScrollContainer)
	ScrollView placeholderScrollContainer;
	@Bind(R.id.placeholder1Title)
	TextView placeholderTv1;
	@Bind(R.id.placeholder2Title)
	TextView placeholderTv2;
	@Bind(R.id.placeholder3Title)
	TextView placeholderTv3;
	@Bind(R.id.placeholder4Title)
	TextView placeholderTv4;
	@Bind(R.id.placeholder5Title)
	TextView placeholderTv5;
	@Bind(R.id.placeholder6Title)
	TextView placeholderTv6;
	@Bind(R.id.placeholder7Title)
	TextView placeholderTv7;
	@Bind(R.id.placeholder8Title)
	TextView placeholderTv8;
	@Bind(R.id.rootView)
	public View root;
	@Bind(R.id.searchbox)
	public SearchView searchBox;
	@Bind(R.id.lvAutocompleteSuggestions)
	public ListView searchBoxSuggestions;
	@Bind(R.id.searchboxContainerLl)
	public LinearLayout searchboxContainerLl;
	@Bind(R.id.autocompleteSuggestionListView)
	public RecyclerView suggestionList;
	// Search by coordinates for the current location, otherwise by the location name
	private boolean useCoordinates = true;
	/**
	 * Empty until updateLocationLabel first runs, which lets onResume skip the rerun check on the
	 * first show; it is also the location name sent in name-based searches.
	 */
	private String currentLocationText = "";
	/**
	 * Set by the background search; onResume reruns it, and showResults uses it for the extra
	 * category entry and the no-match message.
	 */
	private String lastQuery = "";
	/**
	 * Cleared on first login, so onBackPressed then never leaves the screen.
	 */
	private boolean allowBackExit = true;
	/**
	 * Receiver that only unregisters itself; finish also unregisters it and catches the
	 * IllegalArgumentException raised when it is not registered.
	 */
	private BroadcastReceiver localBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				LocalBroadcastManager.getInstance(PlacesChooseLocation.this).unregisterReceiver(this);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(2131361833);
		ButterKnife.bind(this);
		UserProfileManager.getInstance().initManagers(getApplicationContext());
		suggestionAdapter = new AutocompleteSuggestionAdapter(getApplicationContext());
		searchBoxSuggestions.setAdapter(suggestionAdapter);
		// On selection, the adapter's selectedName is returned under resultExtraKey with
		// RESULT_OK; if there is no name, the screen still finishes but sets no result.
		PlaceInformationDialog.ChangePlacesListener changePlacesListener = new PlaceInformationDialog.ChangePlacesListener() {
			@Override
			public void onPositionChanged(int position) {
				if (placesAdapter != null && placesAdapter.selectedName != null) {
					Intent returnIntent = new Intent();
					returnIntent.putExtra(resultExtraKey, placesAdapter.selectedName);
					setResult(RESULT_OK, returnIntent);
				}
				finish();
				overridePendingTransition(2130772006, 2130772007);
			}

			@Override
			public void onPlaceUpdated(String name, final String oldName) {
			}
		};

		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		suggestionList.setLayoutManager(layoutManager);
		placesAdapter = new PlacesViewAdapter(new ArrayList<>(), getApplicationContext(), getSupportFragmentManager(), changePlacesListener);
		suggestionList.setAdapter(placesAdapter);
		// Fixed size tells RecyclerView that adapter changes do not resize the list, and six
		// off-screen item views are cached for reuse.
		suggestionList.setHasFixedSize(true);
		suggestionList.setItemViewCacheSize(6);
		// Besides sizing, this sets the tile click listeners and builds the location label, so
		// currentLocationText is filled before the first onResume.
		applyLayoutSizes();
		bindListeners();
		showSetupDialog();

		boolean first = getIntent().getBooleanExtra(FIRST_LOGIN_EXTRA, false);
		if (first) {
			backButtonTv.setVisibility(View.INVISIBLE);
			allowBackExit = false;
		}
	}

	/**
	 * The seen flag is saved as soon as the runnable is posted, so the note is scheduled at most
	 * once even if the screen closes before the delay ends.
	 */
	public void showSetupDialog() {
		if (!UserProfileManager.getInstance().hasSeenPlacesNote()) {
			Runnable runnable = new Runnable() {
				public void run() {
					if (setupDialog == null || setupDialog.getDialog() == null || !setupDialog.getDialog().isShowing()) {
						setupDialog = SetupYourActivitiesDialog.newInstance();
						// The screen may already be stopped (left with Home) when the delay ends: the
						// dialog is then shown on return, and dropped if the screen was closed.
						getSupportFragmentManager().beginTransaction().add(setupDialog, SetupYourActivitiesDialog.class.getName()).commitAllowingStateLoss();
					}
				}
			};
			Handler handler = new Handler(Looper.getMainLooper());
			handler.postDelayed(runnable, getResources().getInteger(2131296256));
			UserProfileManager.getInstance().setSawPlacesNote(true);
		}
	}

	/**
	 * Sizes come from one list item dimension. Example: listItemSize 200 px gives cellHeight 150;
	 * on a 1080 px screen the logo is 360 by 150, and the list starts 150 px down, below the logo
	 * row.
	 */
	public void applyLayoutSizes() {
		int listItemSize = (int) getResources().getDimension(2131099880);
		int cellHeight = (int) (listItemSize * 0.75);
		int screenWidth = UtilityClass.getScreenWidth(getApplicationContext());
		logoIv.setImageBitmap(UtilityClass.decodeSampledResource(getResources(), 2131165686, screenWidth / 3, cellHeight));
		UtilityClass.setLayoutSize(logoIv, screenWidth / 3, cellHeight);
		UtilityClass.setMargins(suggestionList, 0, cellHeight, 0, 0);
		searchBox.setBackgroundColor(Color.TRANSPARENT);
		searchboxContainerLl.setBackgroundResource(UtilityClass.getUserTypeFrameDrawable(UserProfileManager.getInstance().getUserType()));
		/* Set up the back button, then size the search box and the location label */
		UtilityClass.applyButtonStyle(backButtonTv, getApplicationContext());
		int paddingLeftRightSmall = (int) getResources().getDimension(2131099881);
		// Example: screen 1080, listItemSize 200, padding 20 gives 1080 - (200 - 40) - 20 = 900 px
		// for the search box.
		int searchBoxWidth = screenWidth - (listItemSize - (2 * paddingLeftRightSmall)) - paddingLeftRightSmall;
		searchBox.getLayoutParams().width = searchBoxWidth;

		// Looks up the inner text field of the platform SearchView by its system id, so that its
		// font and size can be set.
		int id = searchBox.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
		TextView textView = (TextView) searchBox.findViewById(id);
		textView.setTypeface(Typeface.createFromAsset(getAssets(), getResources().getString(2131558404)));
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

		// Fits a sample text to a quarter of the item height, and applies it only when it is
		// smaller than the 16 sp set above, so the text can only shrink.
		float dimension = UtilityClass.fitTextSizeToHeight("TEST", (int) (listItemSize * 0.25), searchBoxWidth, Typeface.createFromAsset(getAssets(), getResources().getString(2131558404)));
		if (dimension < textView.getTextSize()) {
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, dimension);
		}
		updateLocationLabel();
		UtilityClass.setMargins(locationTv, paddingLeftRightSmall, 0, 0, 0);
		locationTv.getLayoutParams().width = screenWidth / 3 * 2;

		/* Size the placeholder tiles and style their titles */
		Typeface typeface = Typeface.createFromAsset(getAssets(), getResources().getString(2131558404));

		// The four arrays are parallel: index i holds a tile's image view, title view, drawable
		// and title string, and the loop walks them together with id2.
		ImageView[] placeholderIvList = {placeholderIv1, placeholderIv2, placeholderIv3, placeholderIv4, placeholderIv5, placeholderIv6, placeholderIv7, placeholderIv8};
		TextView[] placeholderTvList = {placeholderTv1, placeholderTv2, placeholderTv3, placeholderTv4, placeholderTv5, placeholderTv6, placeholderTv7, placeholderTv8};
		int[] placeholderDrawableList = {2131165505, 2131165498, 2131165500, 2131165504, 2131165509, 2131165497, 2131165508, 2131165501};
		int[] placeholderTitles = {2131558445, 2131558417, 2131558423, 2131558438, 2131558451, 2131558415, 2131558447, 2131558425};
		int id2 = 0;
		int halfWidth = screenWidth / 2;
		double textSize = halfWidth * 0.8;
		int cellHeighPl = (int) (halfWidth / 1.5);
		// cellHeight is reused as the content height minus the top row, split over four rows.
		// Example: content 1800, top row 150 gives 412; halfWidth 540 gives 360, and the taller
		// 412 is used.
		cellHeight = (UtilityClass.getContentHeight(getApplicationContext()) - cellHeight) / 4;
		// One font size, fitted from a single title in 80% of half the screen width, is applied to
		// every tile title so that they match.
		int titleFontSize = UtilityClass.fitTextSizeWithPaint(getString(2131558451), (int) textSize, 100, typeface);
		if (cellHeight > cellHeighPl) cellHeighPl = cellHeight;
		for (ImageView item : placeholderIvList) {
			item.setScaleType(ImageView.ScaleType.CENTER_CROP);
			UtilityClass.setLayoutSize(item, halfWidth, cellHeighPl);
			UtilityClass.setLayoutSize(placeholderTvList[id2], halfWidth, cellHeighPl);
			item.setImageBitmap(UtilityClass.decodeSampledResource(getResources(), placeholderDrawableList[id2], halfWidth, cellHeighPl));
			placeholderTvList[id2].setText(getString(placeholderTitles[id2]));
			UtilityClass.applyFontToTextView(placeholderTvList[id2], typeface, titleFontSize);
			placeholderTvList[id2].setBackgroundColor(ContextCompat.getColor(getApplicationContext(), 2131034253));
			// Each tile reports to onClick, which submits that tile's title text as the query.
			item.setOnClickListener(this);
			id2++;
		}
	}

	/**
	 * Builds the label as a glyph with code point 0xF041 in the icon font, a space, and the
	 * location text in the regular font; the call to buildLocationText also refreshes
	 * useCoordinates.
	 */
	public void updateLocationLabel() {
		Typeface font = Typeface.createFromAsset(getAssets(), getResources().getString(2131558404));
		Typeface iconFont = Typeface.createFromAsset(getAssets(), getResources().getString(2131558402));
		int code = Integer.parseInt("f041", 16);
		String iconString = "" + (char) code;
		currentLocationText = buildLocationText();
		String withText = iconString + " " + currentLocationText;
		SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(withText);
		// The glyph is one char, so the icon font covers [0, 1) and the text font covers [1, end).
		spannableStringBuilder.setSpan(new CustomTypefaceSpan("", iconFont), 0, iconString.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		spannableStringBuilder.setSpan(new CustomTypefaceSpan("", font), iconString.length(), withText.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		locationTv.setText(spannableStringBuilder);
		locationTv.setTextColor(UtilityClass.getUserTypeDefaultColor(UserProfileManager.getInstance().getUserType()));
	}

	/**
	 * Three cases: the LONDON and OTHER locations give a fixed string or the saved city and turn
	 * coordinates off; any other location keeps the current city for display and searches by
	 * coordinates.
	 */
	public String buildLocationText() {
		String response = UserProfileManager.getInstance().getCurrentCity();
		if (UserProfileManager.getInstance().getCurrentLocation() == CurrentLocation.LONDON) {
			response = getString(2131558520);
			useCoordinates = false;
		} else if (UserProfileManager.getInstance().getCurrentLocation() == CurrentLocation.OTHER) {
			response = UserProfileManager.getInstance().getCity();
			useCoordinates = false;
		} else {
			useCoordinates = true;
		}
		return response;
	}

	public void bindListeners() {
		searchBox.setOnQueryTextListener(this);
		searchBoxSuggestions.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long itemId) {
				// The submit calls setQuery, which fires onQueryTextChange; the flag stops that
				// change from fetching suggestions for the chosen text.
				ignoreTextChange = true;
				onQueryTextSubmit(suggestionAdapter.getSuggestion(position));
			}
		});
		backButtonTv.setOnClickListener(this);
		locationTv.setOnClickListener(this);
	}

	/**
	 * Cancels any running search, clears suggestions, logs the query, shows it in the box and
	 * drops focus. Returning false lets SearchView also run its default submit handling.
	 */
	@Override
	public boolean onQueryTextSubmit(String s) {
		if (searchTaskRef != null && searchTaskRef.get() != null)
			searchTaskRef.get().cancel(true);
		suggestionAdapter.clearSuggestions();
		new BackendCalls().sendLog(this, s);
		searchBox.setQuery(s, false);
		searchBox.clearFocus();
		// Null or one-char queries do not search: "a" only hides the loading view, while "ab"
		// starts a search.
		if (s != null && s.length() >= 2) {
			showLoading();
			SearchPlacesAsyncThread searchTask = new SearchPlacesAsyncThread();
			searchTaskRef = new WeakReference<>(searchTask);
			searchTask.execute(new String[]{s});
		} else hideLoading();
		return false;
	}

	/**
	 * Entry point for queries set from code, such as tile taps and onResume, so the text set into
	 * the box does not fetch suggestions.
	 */
	public void submitQuery(String text) {
		ignoreTextChange = true;
		onQueryTextSubmit(text);
	}

	@Override
	public boolean onQueryTextChange(String s) {
		if (!ignoreTextChange) {
			suggestionAdapter.fetchSuggestions(s);
		}
		// Reset after every change, so the flag skips exactly one change event.
		ignoreTextChange = false;
		return false;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Compares the saved label with a freshly built one; a change made on the location screen
		// reruns the last query for the new place.
		if (!currentLocationText.equals("")) {
			String current = buildLocationText();
			if (!currentLocationText.equals(current)) {
				currentLocationText = current;
				submitQuery(lastQuery);
			}
		}
		updateLocationLabel();
		// Moves focus to the root view so the search box is not focused on return.
		root.requestFocus();
		new BackendCalls().trackScreen(this, null, Constant.changePlacesActivity, 300);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Every clicked view except the back button gets a fade-in animation first.
		if (id != R.id.backButton) v.startAnimation(UtilityClass.createFadeInAnimation());
		switch (id) {
			case R.id.changeLocation:
				openChangeLocation();
				break;
			case R.id.backButton:
				onBackPressed();
				break;
			case R.id.placeholder1:
				submitQuery(placeholderTv1.getText().toString());
				break;
			case R.id.placeholder2:
				submitQuery(placeholderTv2.getText().toString());
				break;
			case R.id.placeholder3:
				submitQuery(placeholderTv3.getText().toString());
				break;
			case R.id.placeholder4:
				submitQuery(placeholderTv4.getText().toString());
				break;
			case R.id.placeholder5:
				submitQuery(placeholderTv5.getText().toString());
				break;
			case R.id.placeholder6:
				submitQuery(placeholderTv6.getText().toString());
				break;
			case R.id.placeholder7:
				submitQuery(placeholderTv7.getText().toString());
				break;
			case R.id.placeholder8:
				submitQuery(placeholderTv8.getText().toString());
				break;
		}
	}

	public void openChangeLocation() {
		startActivity(new Intent(this, ChangeLocationActivity.class));
		overridePendingTransition(2130772004, 2130772005);
	}

	@Override
	public void onBackPressed() {
		// While results are shown, the tile grid is GONE and back brings the tiles back; with
		// tiles showing, back leaves only if allowed, and otherwise does nothing.
		if (placeholderScrollContainer.getVisibility() == View.GONE) {
			placeholderScrollContainer.setVisibility(View.VISIBLE);
			// showResults made the back button visible, so on first login it is hidden again once
			// the tiles are back.
			if (!allowBackExit) backButtonTv.setVisibility(View.INVISIBLE);
		} else if (allowBackExit) {
			super.onBackPressed();
			overridePendingTransition(2130772006, 2130772007);
		}
	}

	@Override
	public void finish() {
		// The catch covers the case where the receiver is not registered.
		try {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(localBroadcastReceiver);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		super.finish();
	}

	private void showLoading() {
		// Posting to the main looper lets this be called from any thread. The GIF is 1/2.5 of the
		// screen width: 1080 px gives 432 px.
		Handler handler = new Handler(getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				flLoadingView.setVisibility(View.VISIBLE);
				gifImageView.getLayoutParams().width = (int) (UtilityClass.getScreenWidth((Context) PlacesChooseLocation.this) / 2.5);
			}
		});
	}

	/**
	 * Also posted to the main looper, because the catch block in searchPlaces calls this on the
	 * worker thread.
	 */
	private void hideLoading() {
		Handler handler = new Handler(getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				flLoadingView.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * doInBackground runs the network search on a worker thread; onPostExecute hands the result,
	 * or null, to showResults on the main thread.
	 */
	class SearchPlacesAsyncThread extends AsyncTask {
		@Override
		protected YELPSearchResponseModel doInBackground(Object[] params) {
			return searchPlaces((String[]) params);
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onPostExecute(Object output) {
			showResults((YELPSearchResponseModel) output);
		}

		@Override
		protected void onProgressUpdate(Object[] values) {
			updateProgress((Integer[]) values);
		}


		/**
		 * Picks one of four requests: by coordinates or by location name, each with or without the
		 * price filter, then runs it synchronously on the worker thread. On any exception the
		 * loading view is hidden and null is returned.
		 */
		protected YELPSearchResponseModel searchPlaces(String... params) {
			try {
				String query = params[0];
				lastQuery = query;
				Call<YELPSearchResponseModel> sendYelpSearchModelCall;
				// This category is searched with the "3,4" price filter
				if (useCoordinates) {
					// The price filter applies only when the query equals one tile title string
					// exactly.
					if (query.equals(getString(2131558425)))
						sendYelpSearchModelCall = YELPRetrofitSingleton.getInstance().getRetrofit()
								.create(NetworkInterface.class)
								.searchBusinessesWithPrice(query, UserProfileManager.getInstance().getDisplayLatitude(), UserProfileManager.getInstance().getDisplayLongitude(), "3,4", searchLimit);
					else
						sendYelpSearchModelCall = YELPRetrofitSingleton.getInstance().getRetrofit()
								.create(NetworkInterface.class)
								.searchBusinesses(query, UserProfileManager.getInstance().getDisplayLatitude(), UserProfileManager.getInstance().getDisplayLongitude(), searchLimit);
				} else {
					if (query.equals(getString(2131558425)))
						sendYelpSearchModelCall = YELPRetrofitSingleton.getInstance().getRetrofit()
								.create(NetworkInterface.class)
								.searchBusinessesByLocationAndPrice(query, currentLocationText, "3,4", searchLimit);
					else
						sendYelpSearchModelCall = YELPRetrofitSingleton.getInstance().getRetrofit()
								.create(NetworkInterface.class)
								.searchBusinessesByLocation(query, currentLocationText, searchLimit);
				}
				Response<YELPSearchResponseModel> sendYelpSearchModeResponse = sendYelpSearchModelCall.execute();
				// The body can be null when the response carries no parsed model, and showResults
				// treats that like a failure.
				return sendYelpSearchModeResponse.body();
			} catch (Exception exception) {
				hideLoading();
				exception.printStackTrace();
			}
			return null;
		}

		/**
		 * A null response only hides the loading view and leaves the tiles in place. Otherwise the
		 * adapter's businesses are replaced, and an extra entry is added when lastQuery maps to a
		 * category label.
		 */
		protected void showResults(YELPSearchResponseModel response) {
			if (response != null) {
				placesAdapter.setBusinesses(response.getBusinesses());
				if (UtilityClass.getCategoryLabelRes(lastQuery, getApplicationContext()) != 0) {
					placesAdapter.addNewBusiness(lastQuery);
				} else {
					// Clears the adapter flag so that no category entry from an earlier search is
					// kept.
					placesAdapter.hasAddedBusiness = false;
				}

				placesAdapter.notifyDataSetChanged();
				placeholderScrollContainer.setVisibility(View.GONE);
				backButtonTv.setVisibility(View.VISIBLE);
				hideLoading();

				new BackendCalls().trackScreen(PlacesChooseLocation.this, null, Constant.changePlacesLoadedActivity, 300);
				// Each new result set starts at the top.
				suggestionList.scrollToPosition(0);
				// An empty result set shows the no-match message with lastQuery put into the
				// format string.
				if (response.getBusinesses().size() == 0) {
					placeholderNoMatch.setVisibility(View.VISIBLE);
					placeholderNoMatch.setText(String.format(getString(2131558837), lastQuery));
				} else placeholderNoMatch.setVisibility(View.GONE);
			} else {
				hideLoading();
			}
		}

		protected void updateProgress(Integer... intValue) {

		}
	}

}
