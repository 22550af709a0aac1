/*
 * Middle class of the chain Leaf, Mid, Base.
 */
package api.pub;

public class Mid extends Base {}
