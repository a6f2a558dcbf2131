/*
 * Forwards the menu action to MenuFragment.openAccount, passing the fragment given at
 * construction.
 */
package app.ui.fragments;

import com.melnerio.consumer.fragment.MenuFragment;

public class MenuListener implements MenuFragment.ActionCallback {
    public final MenuFragment menuFragment;

    public MenuListener(MenuFragment menuFragment) {
        this.menuFragment = menuFragment;
    }

    @Override
    public void onAction() {
        MenuFragment.openAccount(menuFragment);
    }
}
