package api.pub;

/**
 * A small API for the tests: CCIDoclet describes it and test classes call it. Its field
 * initializers put Long and Double entries in the constant pool.
 */
public class Base {
  public long big = 1234567890123L;
  public double ratio = 0.25;

  public void hello() {}

  /** @deprecated */
  public void old() {}

  /** @exclude */
  public void secret() {}

  /**
   * @exclude
   * @deprecated
   */
  public void both() {}

  public void private_hidden() {}

  public void gone() {}
}
