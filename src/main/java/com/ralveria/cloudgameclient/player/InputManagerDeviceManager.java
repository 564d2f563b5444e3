/*
 * Implements InputDeviceManager on top of the system InputManager. Device lookups and id lists go
 * straight to it. Each registered DeviceListener is wrapped in an adapter that forwards
 * InputManager's three device callbacks one to one. A map from listener to adapter keeps each
 * adapter referenced after registration.
 */
package com.ralveria.cloudgameclient.player;

import android.content.Context;
import android.hardware.input.InputManager;
import android.os.Handler;
import android.view.InputDevice;

import java.util.HashMap;
import java.util.Map;

public class InputManagerDeviceManager
  implements InputDeviceManager
{
  private final Map listeners;
  private final InputManager inputManager;

public InputManagerDeviceManager(Context context)
  {
    // The context has to supply the system INPUT_SERVICE; the cast assumes it is an InputManager.
    this.inputManager = ((InputManager)context.getSystemService(Context.INPUT_SERVICE));
    this.listeners = new HashMap();
  }

  @Override
  public InputDevice getInputDevice(int deviceId)
  {
    return this.inputManager.getInputDevice(deviceId);
  }

  @Override
  public void registerListener(DeviceListener listener, Handler handler)
  {
    // A fresh adapter is built on every call. Registering the same listener twice therefore
    // installs two adapters, and the map keeps only the later one.
    InputListenerAdapter adapter = new InputListenerAdapter(listener);
    // Callbacks run on the handler's looper; GamePadManager passes the main looper.
    this.inputManager.registerInputDeviceListener(adapter, handler);
    this.listeners.put(listener, adapter);
  }

  @Override
  public int[] getDeviceIds()
  {
    return this.inputManager.getInputDeviceIds();
  }

  static class InputListenerAdapter
    implements InputManager.InputDeviceListener
  {
    final  DeviceListener listener;

    public InputListenerAdapter( DeviceListener listener)
    {
      this.listener =  listener;
    }

    @Override
	public void onInputDeviceAdded( int deviceId)
    {
      this.listener.onDeviceAdded(deviceId);
    }

    @Override
	public void onInputDeviceChanged( int deviceId)
    {
      this.listener.onDeviceChanged(deviceId);
    }

    @Override
	public void onInputDeviceRemoved( int deviceId)
    {
      this.listener.onDeviceRemoved(deviceId);
    }
  }
}
