/*
 * Returns null unless the class is a proper subclass of Enum. A constant with its own body has an
 * anonymous class that isEnum rejects, so its superclass, the declared enum, is used.
 */
package unnamed;

/**
 * Creates adapters for enum types.
 */
public class EnumTypeAdapterFactory implements zg0 {

  @Override
  public final yg0 a(final a4 gson, final fi0 type) {
    Class supertypeOfT = type.a;
    if (!Enum.class.isAssignableFrom(supertypeOfT) || supertypeOfT == Enum.class) {
      return null;
    }

    Class enumType = supertypeOfT.isEnum() ? supertypeOfT : supertypeOfT.getSuperclass();
    return new th(enumType);
  }

}
