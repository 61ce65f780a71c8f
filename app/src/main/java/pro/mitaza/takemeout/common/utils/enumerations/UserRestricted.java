/*
 * Four account restriction levels coded 0 to 3, from NOTRESTRICTED to REDOPICTURE, convertible
 * both ways.
 */
package pro.mitaza.takemeout.common.utils.enumerations;

public enum UserRestricted {
    NOTRESTRICTED(0), VIEWONLY(1), NEEDEMAILVALIDATION(2), REDOPICTURE(3);

    private final int userRestricted;

    UserRestricted(int userRestricted) {
        this.userRestricted = userRestricted;
    }

    public final int getUserRestrictedInt() {
        return this.userRestricted;
    }

    /**
     * Inverse of getUserRestrictedInt; a code outside 0 to 3, such as 4, throws
     * IllegalArgumentException instead of defaulting to NOTRESTRICTED.
     */
    public static UserRestricted getByInt(int userRestricted) {
        switch (userRestricted) {
            case 0:
                return NOTRESTRICTED;
            case 1:
                return VIEWONLY;
            case 2:
                return NEEDEMAILVALIDATION;
            case 3:
                return REDOPICTURE;
            default:
                throw new IllegalArgumentException("User type value must be one of these: 1,2,3");
        }
    }
}
