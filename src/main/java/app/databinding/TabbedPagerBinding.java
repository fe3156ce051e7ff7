/*
 * Abstract binding exposing a TabLayout, a ViewPager and a content view from one layout; a
 * subclass passes the three views to the constructor, which stores them in final fields that
 * callers read directly.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

public abstract class TabbedPagerBinding extends ViewDataBinding {
  @NonNull
  public final View tabContentView;

  @NonNull
  public final TabLayout tabLayout;

  @NonNull
  public final ViewPager viewPager;

  protected TabbedPagerBinding(Object _bindingComponent, View _root, int _localFieldCount,
      View tabContentView, TabLayout tabLayout, ViewPager viewPager) {
    super(_bindingComponent, _root, _localFieldCount);
    this.tabContentView = tabContentView;
    this.tabLayout = tabLayout;
    this.viewPager = viewPager;
  }
}
