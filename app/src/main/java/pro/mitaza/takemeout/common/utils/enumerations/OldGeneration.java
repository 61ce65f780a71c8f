/*
 * Three-way answer coded 0 for not sure, 1 for yes and 2 for no, read through getOldGenerationInt.
 */
package pro.mitaza.takemeout.common.utils.enumerations;

public enum OldGeneration {
  NOT_SURE(0),
  OLD_GENERATION_YES(1),
  OLD_GENERATION_NO(2);
  
  private final int iOldGeneration;

  OldGeneration(int iOldGeneration) {
    this.iOldGeneration = iOldGeneration;
  }

  public final int getOldGenerationInt() {
    return this.iOldGeneration;
  }
}
