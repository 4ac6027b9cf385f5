/*
 * Inflates every generated view binding against the app's layouts. The generated inflate looks up
 * each bound view id, so a layout that lacks a required view fails here. For the widget binding it
 * also checks that the container field is the root view.
 */
package com.telmerex.app.databinding;

import static org.junit.Assert.assertEquals;

import android.view.LayoutInflater;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BindingsTest {
  @Test
  public void eachBindingBindsItsLayout() {
    var inflater = LayoutInflater.from(RuntimeEnvironment.getApplication());
    ActivityMainBinding.inflate(inflater);
    AppLoadTimeoutDialogBinding.inflate(inflater);
    TroubleshootingStepsDialogBinding.inflate(inflater);
    NumberedTextViewBinding.inflate(inflater);
    DateDividerBinding.inflate(inflater);
    ScheduleItemBinding.inflate(inflater);
    var widget = FlowSavvyWidgetBinding.inflate(inflater);
    // The widget layout's root must itself carry the container id for the two to be the same view.
    assertEquals(widget.getRoot(), widget.container);
  }
}
