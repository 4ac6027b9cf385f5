/*
 * Widget header data that Gson fills from the info endpoint's JSON.
 */
package com.telmerex.app.retrofit;

public class WidgetInfo {

  public String plusButtonPath;
  public String date;
  public Boolean isAuthenticated;
}
