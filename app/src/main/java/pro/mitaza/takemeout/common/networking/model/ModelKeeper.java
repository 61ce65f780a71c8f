/*
 * Passes any model object to the UserProfileManager singleton's saveModel through a single static
 * call.
 */
package pro.mitaza.takemeout.common.networking.model;

import pro.mitaza.takemeout.common.user_profile_manager.UserProfileManager;

public final class ModelKeeper {

    public static void store(Object model) {
        UserProfileManager.getInstance().saveModel(model);
    }

}
