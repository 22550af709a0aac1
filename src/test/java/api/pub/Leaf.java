/*
 * Bottom of the class chain Leaf, Mid, Base.
 */
package api.pub;

public class Leaf extends Mid {}
