package pro.mitaza.takemeout.ui.user.login;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

/**
 * Adapter Used to Slide Through the various Cool Introduction Pages for Login type
 */
public class LoginWhyFacebookAdapter extends FragmentStatePagerAdapter {
    private int[] pictures;
    private int[] titles;
    private int[] subtitles;
    private int height;
    private long titleFontSize;
    private long subtitleFontSize;

    /**
     * Constructor Taking in the Needed Resource Ids
     *
     * @param fm
     * @param pictures
     * @param titles
     * @param subtitles
     */
    public LoginWhyFacebookAdapter(FragmentManager fm, int[] pictures,
                               int[] titles, int[] subtitles, long titleFontSize, long subtitleFontSize, int height) {
        super(fm);
        this.pictures = pictures;
        this.titles = titles;
        this.subtitles = subtitles;
        this.titleFontSize = titleFontSize;
        this.height = height;
        this.subtitleFontSize = subtitleFontSize;
    }
    /**
     * Creates the Page at the given position
     * @param position of Page is given
     * @return Page is returned
     */
    @Override
    public Fragment getItem(int position) {
        // position is always below getCount(), so each of the three arrays has an entry here.
        // Every page shares the same font sizes and height.
        return LoginWhyFacebookPage.newInstance(pictures[position],
                titles[position], subtitles[position], titleFontSize, subtitleFontSize,  height);
    }

    @Override
    public int getCount() {
        // Page count is the shortest of the three arrays, so getItem never reads past the end of
        // any of them. Entries beyond that length in a longer array are never shown.
        return Math.min(Math.min(pictures.length, titles.length),
                subtitles.length);
    }

}
