package com.melvoro

import android.content.Intent

import com.facebook.react.ReactActivity
import com.facebook.react.ReactActivityDelegate
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint
import com.facebook.react.defaults.DefaultReactActivityDelegate

import io.branch.rnbranch.RNBranchModule

class MainActivity : ReactActivity() {

  override fun onStart() {
    super.onStart()
    // Runs on every start, not only on creation; intent.data is null when the activity was opened
    // without a link.
    RNBranchModule.initSession(intent.data, this)
  }
  
  public override fun onNewIntent(intent: Intent?) {
     super.onNewIntent(intent)
     // Links delivered to the running activity arrive here; only a non-null intent is passed to
     // Branch.
     if (intent != null) {
        RNBranchModule.onNewIntent(intent)
      }
  }

  /**
   * Returns the name of the main component registered from JavaScript. This is used to schedule
   * rendering of the component.
   */
  override fun getMainComponentName(): String = "MelvoRo"

  /**
   * Returns the instance of the [ReactActivityDelegate]. We use [DefaultReactActivityDelegate]
   * which allows you to enable New Architecture with a single boolean flag
   * [DefaultNewArchitectureEntryPoint.fabricEnabled]
   */
  override fun createReactActivityDelegate(): ReactActivityDelegate =
      DefaultReactActivityDelegate(this, mainComponentName, DefaultNewArchitectureEntryPoint.fabricEnabled)
}
