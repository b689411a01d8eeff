/*
 * Base activity that passes its create, resume and pause callbacks to Stat after the framework's
 * own handling, so every subclass reports these lifecycle steps to each registered analytics
 * backend.
 */
package com.cydelor.common.eventcollector;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;

public class CommonActivity extends FragmentActivity {

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Stat.onCreate(this);
  }

  @Override
  protected void onResume() {
    super.onResume();
    Stat.onResume(this);
  }

  @Override
  protected void onPause() {
    super.onPause();
    Stat.onPause(this);
  }
}
