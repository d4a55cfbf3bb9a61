/*
 * Declares an empty final class with no fields, constructors or methods.
 */
package sg.bigo.ads.common.f;

public final class tPfB_2 {}
