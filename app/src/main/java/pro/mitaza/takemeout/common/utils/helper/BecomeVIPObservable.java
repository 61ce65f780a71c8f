/*
 * Keeps one shared Observable that app code subscribes to and fires when the user becomes VIP;
 * notifyBecameVIP notifies every registered observer with no argument.
 */
package pro.mitaza.takemeout.common.utils.helper;

import java.util.Observable;

/**
 * An Observable for notifying observers about becoming VIP.
 */
public class BecomeVIPObservable extends Observable {
    // Attributes -----------------------------------------------------------------------------------------------------
    private static BecomeVIPObservable instance = new BecomeVIPObservable();

    // Constructors ---------------------------------------------------------------------------------------------------
    private BecomeVIPObservable() {

    }

    // Public methods -------------------------------------------------------------------------------------------------
    public static BecomeVIPObservable getInstance() {
        return instance;
    }

    public final void notifyBecameVIP() {
        // setChanged must come first, because Observable.notifyObservers does nothing unless the
        // changed flag is set, and it clears the flag after notifying.
        setChanged();
        notifyObservers();
    }
}
