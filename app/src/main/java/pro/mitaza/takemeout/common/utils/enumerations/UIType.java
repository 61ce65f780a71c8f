/*
 * Three widget kinds, button, text view and layout, each given an int code from 0 to 2.
 */
package pro.mitaza.takemeout.common.utils.enumerations;

public enum UIType {
  BUTTON(0),
  TEXTVIEW(1),
  LAYOUT(2);

  private final int iUIType;

  UIType(int iUIType) {
    this.iUIType = iUIType;
  }
}
