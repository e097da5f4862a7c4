// Stand-in for Unity's UnityPlayerActivity, the base activity of the game that loads this plug-in.
// Unity is not rebuilt here: this plain Activity only lets PlayerActivity build and run under
// Robolectric.
package com.unity3d.player;

import android.app.Activity;

/**
 * Empty, so unlike Unity's activity it creates no player view and forwards no lifecycle calls to
 * the engine.
 */
public class UnityPlayerActivity extends Activity{
}
