/*
 * Abstraction over input-device lookup and add/remove/change callbacks. A factory picks the
 * InputManager-backed implementation on SDK 16 and above and a legacy one below that.
 */
package com.ralveria.cloudgameclient.player;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.view.InputDevice;

public abstract interface InputDeviceManager
{
  public abstract InputDevice getInputDevice(int deviceId);

  public abstract void registerListener(DeviceListener listener,Handler handler);

  public abstract int[] getDeviceIds();
  /**
   * Implemented by GamePadManager. With the InputManager-backed implementation, these callbacks
   * arrive on the Handler passed to registerListener.
   */
  public static abstract interface DeviceListener
  {
    public abstract void onDeviceAdded(int deviceId);

    public abstract void onDeviceRemoved(int deviceId);

    public abstract void onDeviceChanged(int deviceId);
  }

  static class DeviceManagerFactory{
	  public static InputDeviceManager create(Context context)
      {
        // 16 is JELLY_BEAN, the level at which InputManager and its device listener became
        // available.
        if (Build.VERSION.SDK_INT >= 16) {
          return new InputManagerDeviceManager(context);
        }
        return new LegacyInputDeviceManager();
      }
  }
}
