/*
 * Keeps the suggestion strings behind a list view and refills them from the Yelp autocomplete
 * endpoint. fetchSuggestions cancels the previous background task, then starts a new one for
 * queries of three or more characters, or clears the list for shorter ones. The task runs the
 * request on a worker thread, using the user's display latitude and longitude. Back on the main
 * thread it replaces the list: business names, then category titles, then terms are appended,
 * skipping duplicates and empty or single-space strings, and the view is notified.
 */
package pro.mitaza.takemeout.ui.user.settingsMenu.placesChooseLocation;

import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import pro.mitaza.takemeout.R;
import pro.mitaza.takemeout.common.networking.NetworkInterface;
import pro.mitaza.takemeout.common.networking.YELPRetrofitSingleton;
import pro.mitaza.takemeout.common.networking.model.yelp_response.YELPAutoCompleteBusinessesModel;
import pro.mitaza.takemeout.common.networking.model.yelp_response.YELPAutoCompleteModel;
import pro.mitaza.takemeout.common.networking.model.yelp_response.YELPAutoCompleteTermsModel;
import pro.mitaza.takemeout.common.networking.model.yelp_response.YELPCategory;
import pro.mitaza.takemeout.common.user_profile_manager.UserProfileManager;

import retrofit2.Response;

public class AutocompleteSuggestionAdapter extends BaseAdapter {

    Context context;
    /**
     * Ordered and free of repeated strings among those added through the add methods, since each
     * one checks contains before appending.
     */
    private ArrayList<String> suggestions = new ArrayList<>();
    /**
     * Held weakly so that fetchSuggestions can cancel the latest task; once the task has been
     * collected, get returns null and nothing is cancelled.
     */
    WeakReference<AutoCompleteAsyncThread> pendingThread;

    public AutocompleteSuggestionAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return suggestions.size();
    }

    public String getSuggestion(int index) {
        return this.suggestions.get(index);
    }

    @Override
    public Object getItem(int position) {
        return getSuggestion(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when a new result set replaces the
        // list.
        return position;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v;
        PlaceSuggestionViewHolder holder;
        // A null convertView means a new row is inflated and its holder is stored as the tag;
        // recycled rows reuse that tag.
        if (convertView == null) {
            holder = new PlaceSuggestionViewHolder();
            v = LayoutInflater.from(context).inflate(R.layout.list_item_place_suggest, null);
            holder.label = (TextView) v.findViewById(R.id.tv_place_suggest_title);
            v.setTag(holder);
        } else {
            holder = (PlaceSuggestionViewHolder) convertView.getTag();
            v = convertView;
        }

        holder.label.setText(this.suggestions.get(position));
        // The typeface is created from the asset again on every row bind.
        holder.label.setTypeface(Typeface.createFromAsset(context.getAssets(), context.getResources().getString(R.string.app_font_regular)));
        return v;
    }


    /**
     * Appends each business name that is not already listed and is neither empty nor a single
     * space; for example, names "Cafe", "Cafe", " " add only one "Cafe".
     */
    public void addBusinessSuggestions(List<YELPAutoCompleteBusinessesModel> businesses) {
        if (suggestions == null) {
            suggestions = new ArrayList<>();
        }

        for (YELPAutoCompleteBusinessesModel si : businesses) {
            if (!suggestions.contains(si.getName())) {
                if ((si.getName().length() != 0) && (!si.getName().equals(" "))) {
                    suggestions.add(si.getName());
                }
            }
        }
    }

    /**
     * Same filtering as for businesses, applied to category titles.
     */
    public void addCategorySuggestions(List<YELPCategory> categories) {
        if (suggestions == null) {
            suggestions = new ArrayList<>();
        }

        for (YELPCategory si : categories) {
            if (!suggestions.contains(si.getTitle())) {
                if ((si.getTitle().length() != 0) && (!si.getTitle().equals(" "))) {
                    suggestions.add(si.getTitle());
                }
            }
        }
    }

    /**
     * Same filtering as for businesses, applied to term texts.
     */
    public void addTermSuggestions(List<YELPAutoCompleteTermsModel> terms) {
        if (suggestions == null) {
            suggestions = new ArrayList<>();
        }

        for (YELPAutoCompleteTermsModel si : terms) {
            if (!suggestions.contains(si.getText())) {
                if ((si.getText().length() != 0) && (!si.getText().equals(" "))) {
                    suggestions.add(si.getText());
                }
            }
        }
    }

    /**
     * For example "ab" clears the list and "abc" starts a request. Cancelling with AsyncTask means
     * a task stopped before it finishes gets onCancelled instead of onPostExecute, so its results
     * are not applied.
     */
    public void fetchSuggestions(String query) {
        if (pendingThread != null && pendingThread.get() != null) {
            pendingThread.get().cancel(true);
        }

        if (query != null && query.length() >= 3) {
            AutoCompleteAsyncThread thread = new AutoCompleteAsyncThread();
            pendingThread = new WeakReference<>(thread);
            thread.execute(query);
        } else {
            clearSuggestions();
        }
    }

    /**
     * Empties the list and tells the view to redraw with zero rows.
     */
    public void clearSuggestions() {
        this.suggestions.clear();
        this.notifyDataSetChanged();
    }

    /**
     * doInBackground runs on a worker thread; onPostExecute runs on the main thread, where
     * changing the list and notifying is allowed.
     */
    class AutoCompleteAsyncThread extends AsyncTask<String, Integer, YELPAutoCompleteModel> {

        @Override
        protected YELPAutoCompleteModel doInBackground(String... params) {
            return this.requestSuggestions(params);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            this.updateProgress(values);
        }

        @Override
        protected void onPostExecute(YELPAutoCompleteModel result) {
            this.applyResults(result);
        }

        @Override
        protected void onPreExecute() {
        }

        /**
         * Runs the Retrofit call synchronously. Only the first parameter is used as the query. Any
         * exception is printed and null is returned, and an unsuccessful response also gives a
         * null body.
         */
        protected YELPAutoCompleteModel requestSuggestions(String... params) {
            YELPAutoCompleteModel response = null;
            try {
                String query = params[0];
                response = (YELPAutoCompleteModel) ((Response) YELPRetrofitSingleton.getInstance().getRetrofit()
                        .create(NetworkInterface.class)
                        .autoCompleteYelp(query, UserProfileManager.getInstance().getDisplayLatitude(), UserProfileManager.getInstance().getDisplayLongitude())
                        .execute()).body();
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            return response;
        }

        protected void updateProgress(Integer... progress) {
        }

        /**
         * A null result leaves the previous suggestions in place; otherwise the list is cleared
         * first, so the three add calls rebuild it from this response alone.
         */
        protected void applyResults(YELPAutoCompleteModel results) {
            if (results != null) {
                suggestions.clear();
                addBusinessSuggestions(results.getBusinesses());
                addCategorySuggestions(results.getCategories());
                addTermSuggestions(results.getTerms());
                notifyDataSetChanged();
            }
        }
    }

    public class PlaceSuggestionViewHolder {
        public TextView label;
    }
}
