/*
 * Male, female or both, coded 1 to 3 through getIntSex, with no reverse lookup.
 */
package pro.mitaza.takemeout.common.utils.enumerations;

public enum Sex {
    MALE(1), FEMALE(2), BOTH(3);

    private final int iSex;

    Sex(int iSex) {
        this.iSex = iSex;
    }

    public final int getIntSex() {
        return this.iSex;
    }

}
