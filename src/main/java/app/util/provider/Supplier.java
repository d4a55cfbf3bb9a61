package app.util.provider;

/**
 * A supplier of values.
 *
 * @param <T> Value type.
 */
public interface Supplier<T> {
   /**
    * Returns a value.
    *
    * @return a value.
    */
   T get();
}
