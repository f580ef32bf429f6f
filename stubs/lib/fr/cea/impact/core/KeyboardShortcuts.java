// Stand-in for the host application's keyboard shortcut registry (fr.cea.impact), which cannot be had here.
package fr.cea.impact.core;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class KeyboardShortcuts {

  private static final Map<List<Object>, Runnable> actions = new ConcurrentHashMap<>();

  private KeyboardShortcuts() {
  }

  /** Keeps one action per key combination; a later one replaces it. */
  public static void addKeyboardShorcut(String pName, boolean pCtrl, boolean pAlt, boolean pShift, int pKeyCode, Runnable pAction) {
    actions.put(Arrays.asList(pCtrl, pAlt, pShift, pKeyCode), pAction);
  }

  /** The host's key dispatch: runs the action of that combination, false when there is none. */
  public static boolean press(boolean pCtrl, boolean pAlt, boolean pShift, int pKeyCode) {
    Runnable action = actions.get(Arrays.asList(pCtrl, pAlt, pShift, pKeyCode));
    if (action == null)
      return false;
    action.run();
    return true;
  }
}
