package com.norteren.goddess;

/**
 * Base of the list screens (bookmarks and history). It keeps BaseActivity's behaviour, including
 * the refresh() hook that the list screens override.
 */
public abstract class BaseListActivity extends BaseActivity {
}
