/*
 * Abstract subclass of BaseActivity with no members of its own.
 */
package com.taltalia.bell.app;

public abstract class TitleBarBaseActivity extends BaseActivity {

}
