/*
 * One list row from JSON; a non-null date marks a date divider rather than an event.
 */
package com.telmerex.app.retrofit;

public class WidgetListItem {

  public String date;
  public String backgroundColor;
  public String calendarColor;
  public String title;
  public String timeString;
  public String textColor;
  public String path;
}
