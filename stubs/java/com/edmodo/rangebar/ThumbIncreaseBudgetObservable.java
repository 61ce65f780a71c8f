/* Stand-in for the RangeBar fork's ThumbIncreaseBudgetObservable (the published RangeBar lacks it; not served). */
package com.edmodo.rangebar;

import java.util.Observable;

/**
 * Tells its observers when a user drags a range bar's thumb against the highest value the bar
 * lets them pick (see RangeBar.setup's maxValue); the argument is the user type the bar was set
 * up with.
 */
public class ThumbIncreaseBudgetObservable extends Observable {

    private static final ThumbIncreaseBudgetObservable instance = new ThumbIncreaseBudgetObservable();

    private ThumbIncreaseBudgetObservable() {
    }

    public static ThumbIncreaseBudgetObservable getInstance() {
        return instance;
    }

    void thumbPushedPastLimit(int userType) {
        setChanged();
        notifyObservers(userType);
    }
}
