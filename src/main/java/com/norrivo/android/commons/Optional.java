package com.norrivo.android.commons;

/**
 * A value that may be absent. {@link #of(Object)} with null gives an absent value.
 */
public final class Optional<T> {

  private static final Optional<Object> ABSENT = new Optional<Object>(null);

  private final T value;

  private Optional(T value) {
    this.value = value;
  }

  @SuppressWarnings("unchecked")
  public static <T> Optional<T> absent() {
    return (Optional<T>) ABSENT;
  }

  public static <T> Optional<T> of(T value) {
    return value == null ? Optional.<T>absent() : new Optional<T>(value);
  }

  public boolean isPresent() {
    return value != null;
  }

  /**
   * Throws IllegalStateException when the value is absent.
   */
  public T get() {
    if (value == null) {
      throw new IllegalStateException("The value is absent.");
    }
    return value;
  }
}
