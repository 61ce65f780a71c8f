/*
 * Answers whether the user's balance, read from UserProfileManager on every call, reaches a given
 * amount or one of three cost thresholds from DatabaseConstantVariable, through one lazily created
 * shared instance.
 */
package pro.mitaza.takemeout.common.user_profile_manager;

import android.content.Context;

public class TMOBalanceManager {

    Context context;
    private static TMOBalanceManager instance;

    protected TMOBalanceManager() {


    }

    public static TMOBalanceManager getInstance() {

        if (instance == null) {

            instance = new TMOBalanceManager();
        }

        return instance;
    }

    public void setContext(Context context) {

        // The first non-null context passed is kept and later ones are ignored.
        if (this.context == null) {

            this.context = context;
        }
    }

    public boolean hasBalanceForPremium() {

        // Every check here uses >=, so a balance equal to the threshold counts: a balance of 50
        // against a cost of 50 returns true.
        if (UserProfileManager.getInstance().getTmoMoney() >= DatabaseConstantVariable.getInstance().getChangeUserType()) {

            return true;

        } else {

            return false;
        }
    }

    public boolean hasBalanceForStandard() {

        if (UserProfileManager.getInstance().getTmoMoney() >= DatabaseConstantVariable.getInstance().getForceChatTmo()) {

            return true;

        } else {

            return false;
        }
    }

    public boolean hasBalanceAtLeast(long amount) {

        if (UserProfileManager.getInstance().getTmoMoney() >= amount) {

            return true;

        } else {

            return false;
        }
    }

    public boolean hasBalanceForDeluxe() {

        if (UserProfileManager.getInstance().getTmoMoney() >= DatabaseConstantVariable.getInstance().getVipTmoCost()) {

            return true;

        } else {

            return false;
        }
    }
}
