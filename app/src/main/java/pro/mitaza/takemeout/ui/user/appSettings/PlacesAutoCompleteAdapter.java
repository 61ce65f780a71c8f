/*
 * Feeds an auto-complete list from the suggestions field, which getCount, getItem and getView all
 * read directly, so it must be assigned before the list is shown. getView inflates one of two row
 * layouts per position: every row but the last shows its suggestion text, while the last row shows
 * an image instead.
 */
package pro.mitaza.takemeout.ui.user.appSettings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

 class PlacesAutoCompleteAdapter
        extends ArrayAdapter implements Filterable {

    ArrayList<String> suggestions;
    ArrayList<String> placeIds;
    PlaceAPI placeApi = new PlaceAPI();
    int resourceId;
    Context context;

    @Override
    public Object getItem(int i) {
        // Returns the suggestion string from the suggestions field rather than an item from
        // ArrayAdapter's own storage, matching getCount.
        return getSuggestion(i);
    }

    public PlacesAutoCompleteAdapter(Context context, int resId) {
        super(context, resId);
        this.context = context;
        this.resourceId = resId;
    }

    @Override
    public View getView(final int position, View convertView,
                        ViewGroup parent) {
        LayoutInflater inflater =
                (LayoutInflater) context.getSystemService
                        (Context.LAYOUT_INFLATER_SERVICE);
        View view;
        // Example: with four suggestions, positions 0 to 2 take the text layout and position 3
        // takes the image layout.
        if (position != suggestions.size() - 1) {
            view = inflater.inflate(2131361846, null);
        } else {
            view = inflater.inflate(2131361847, null);
        }
        if (position != suggestions.size() - 1)
            ((TextView) view.findViewById(2131230794))
                .setText(suggestions.get(position));
        else {
            ImageView trashcan= (ImageView) view.findViewById(2131230793);
            trashcan.setImageResource(2131165580);
        }

        return view;
    }

    @Override
    public int getCount() {
        return suggestions.size();
    }

    public String getSuggestion(int i) {
        return suggestions.get(i);
    }

    @Override
    public Filter getFilter() {
        Filter filter = new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {

                return null;
            }

            @Override
            protected void publishResults(CharSequence constraint,
                                          FilterResults results) {

            }
        };
        return filter;
    }


}
