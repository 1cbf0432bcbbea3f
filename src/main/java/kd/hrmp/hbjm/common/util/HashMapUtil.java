package kd.hrmp.hbjm.common.util;

public class HashMapUtil {

    /**
     * The initial capacity of a HashMap that holds size entries without growing, at the default
     * load factor of 0.75.
     */
    public static int getInitCapacity(int size) {
        // Example: size 12 gives 12 / 0.75 = 16, plus 1 = 17.
        return (int) (size / 0.75f) + 1;
    }
}
