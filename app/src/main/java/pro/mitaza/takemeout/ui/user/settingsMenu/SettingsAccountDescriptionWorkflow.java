/*
 * Supplies a view pager with help pages, pairing the picture name and the description at the same
 * index of two parallel arrays into a SettingsWorkflowPage. Every page gets the same font size,
 * and pages are created on demand as the pager asks for each index.
 */
package pro.mitaza.takemeout.ui.user.settingsMenu;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

public class SettingsAccountDescriptionWorkflow extends FragmentStatePagerAdapter {

    /*********************************************************************************************/
    /* Attributes */
    /*********************************************************************************************/

    // Array of fetched descriptions
    private String [] descriptions;

    // Array of fetched picture names
    private String [] pictures;

    // Font size option
    private long fontSize;

    /*********************************************************************************************/
    /* Constructor */
    /*********************************************************************************************/

    public SettingsAccountDescriptionWorkflow(FragmentManager fm, String [] pics, String [] desc, long size) {
        super(fm);
        // The arrays are kept by reference, so later changes to the caller's arrays show up in
        // pages built afterwards.
        this.pictures = pics;
        this.descriptions = desc;
        this.fontSize = size;
    }

    /*********************************************************************************************/
    /* Methods */
    /*********************************************************************************************/

    @Override
    public Fragment getItem(int childID) {
        return SettingsWorkflowPage.newInstance(this.pictures[childID], descriptions[childID], fontSize);
    }

    @Override
    public int getCount() {
        // Count is the shorter array length, so the pager only asks getItem for indices that exist
        // in both arrays; with 4 pictures and 3 descriptions, 3 pages appear and the fourth
        // picture is never shown.
        return Math.min(pictures.length, descriptions.length);
    }
}
