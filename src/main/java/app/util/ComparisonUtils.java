package app.util;

/**
 * 比较工具
 */
public class ComparisonUtils {
    /**
     * 比较两个相同类型的值
     *
     * @param v1 值1
     * @param v2 值2
     * @param <T> 可比较的类
     * @return 大于0，v1比v2大，小于0相反
     */
    public static final <T extends Comparable<?>> int compare(T v1, T v2) {
        // Two nulls are equal; null sorts before any non-null value.
        if (v1 == v2) return 0;
        if (v1 == null) return -1;
        if (v2 == null) return 1;
        return ((Comparable) v1).compareTo(v2);
    }
}
