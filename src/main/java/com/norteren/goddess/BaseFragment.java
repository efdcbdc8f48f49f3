/*
 * Declares the abstract page fragment whose subclasses each supply their own refresh() reload.
 */
package com.norteren.goddess;

import android.support.v4.app.Fragment;

/**
 * Base of the pages inside JKBookmarkAndHistoryActivity. Each page reloads its data in refresh(),
 * so one page can update the other after a change.
 */
public abstract class BaseFragment extends Fragment {

    public abstract void refresh();
}
