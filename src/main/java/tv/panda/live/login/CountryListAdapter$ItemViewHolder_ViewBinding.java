/*
 * Fills the four view fields of a country row holder: the name and code text views, the check box
 * and the root layout. ButterKnife.bind in the holder's constructor reaches this class for that
 * holder type. No click listeners are set, so unbind only clears the four fields, once.
 */
package tv.panda.live.login;

import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class CountryListAdapter$ItemViewHolder_ViewBinding implements Unbinder {
  private CountryListAdapter.ItemViewHolder holder;

  @UiThread
  public CountryListAdapter$ItemViewHolder_ViewBinding(CountryListAdapter.ItemViewHolder target,
      View source) {
    this.holder = target;

    target.tvCountryName = Utils.findRequiredViewAsType(source, R.id.tv_country_name, "field 'tvCountryName'", AppCompatTextView.class);
    target.tvCountryCode = Utils.findRequiredViewAsType(source, R.id.tv_country_code, "field 'tvCountryCode'", AppCompatTextView.class);
    target.checkBox = Utils.findRequiredViewAsType(source, R.id.checkbox_country, "field 'checkBox'", AppCompatCheckBox.class);
    // llRoot is typed RelativeLayout here; the adapter replaces this root's layout params on every
    // full bind.
    target.llRoot = Utils.findRequiredViewAsType(source, R.id.rl_item_country_root, "field 'llRoot'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    CountryListAdapter.ItemViewHolder target = this.holder;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    holder = null;

    target.tvCountryName = null;
    target.tvCountryCode = null;
    target.checkBox = null;
    target.llRoot = null;
  }
}
