package com.ralveria.cloudgameclient.player;

import android.os.Handler;
import android.view.InputDevice;

import java.util.HashSet;
import java.util.Set;

/**
 * The device manager below API 16, where InputManager has no device listener: the device ids
 * are polled every 3 seconds and the differences are reported as added or removed devices.
 */
public class LegacyInputDeviceManager
  implements InputDeviceManager
{
  private static final long POLL_INTERVAL_MS = 3000;

  @Override
  public InputDevice getInputDevice(int deviceId)
  {
    return InputDevice.getDevice(deviceId);
  }

  @Override
  public void registerListener(final DeviceListener listener, Handler handler)
  {
    // As with InputManager, a null handler means the calling thread's looper.
    final Handler poller = handler != null ? handler : new Handler();
    poller.postDelayed(new Runnable() {
      // The snapshot is taken at registration, so devices present then are never reported as
      // added.
      private Set<Integer> known = toSet(getDeviceIds());

      @Override
      public void run()
      {
        Set<Integer> current = toSet(getDeviceIds());
        for (Integer deviceId : current) {
          if (!known.contains(deviceId)) {
            listener.onDeviceAdded(deviceId);
          }
        }
        for (Integer deviceId : known) {
          if (!current.contains(deviceId)) {
            listener.onDeviceRemoved(deviceId);
          }
        }
        // A device removed and re-added with the same id within one 3 s poll goes unreported.
        known = current;
        // The runnable reposts itself, so polling goes on as long as the handler's looper runs.
        poller.postDelayed(this, POLL_INTERVAL_MS);
      }
    }, POLL_INTERVAL_MS);
  }

  @Override
  public int[] getDeviceIds()
  {
    return InputDevice.getDeviceIds();
  }

  private static Set<Integer> toSet(int[] deviceIds)
  {
    Set<Integer> set = new HashSet<Integer>();
    for (int deviceId : deviceIds) {
      set.add(deviceId);
    }
    return set;
  }
}
