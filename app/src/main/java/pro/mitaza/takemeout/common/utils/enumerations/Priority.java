/*
 * Five priority levels coded -2 to 2 around NORMAL at 0, with getByInt mapping codes back to
 * constants.
 */
package pro.mitaza.takemeout.common.utils.enumerations;

public enum Priority {
    VERYBAD(-2),        //high negative priority
    BAD(-1),            //negative priority
    NORMAL(0),          //normal priority
    GOOD(1),            //positive priority
    EXTREME(2);         //extreme positive priority


    private final int priority;
    Priority(int priority) {
        this.priority = priority;
    }

    public final int getPriorityInt(){
        return this.priority;
    }

    /**
     * Exact inverse of getPriorityInt; any code outside -2 to 2, such as 3, throws
     * IllegalArgumentException, so stored values must be in range before they are converted.
     */
    public static Priority getByInt(int value){
        switch (value) {
            case -2:
                return VERYBAD;
            case -1:
                return BAD;
            case 0:
                return NORMAL;
            case 1:
                return GOOD;
            case 2:
                return EXTREME;
            default:
                throw new IllegalArgumentException("User type value must be one of these: 1,2,3");
        }
    }


}
