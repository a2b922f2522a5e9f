/*
 * Declares a clearable result and the value used when it is absent.
 */
package result;

/**
 * Holds a result that can be cleared, with a value to use when there is none.
 */
public interface ResultHolder {
    void reset();

    Object getFallback();
}
