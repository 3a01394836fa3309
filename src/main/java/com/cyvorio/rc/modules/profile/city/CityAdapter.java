/*
 * Binds a list of CityModel items to rows inflated from the choose-city item layout. Each row
 * shows the city's name, and one adapter-wide flag shows or hides the arrow image on every row.
 * Child views are cached in a holder stored as the row's tag, so recycled rows skip the view
 * lookups.
 */
package com.cyvorio.rc.modules.profile.city;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsabex.framework.app.adapter.BaseListAdapter;
import com.cyvorio.rc.base.bean.CityModel;
import com.cyvorio.rc.student.pk.R;

public class CityAdapter extends BaseListAdapter<CityModel> {

    /**
     * Holds the two child views, looked up once when a row is inflated and reused each time that
     * row is recycled.
     */
    class CityViewHolder {
        public TextView nameText;
        public ImageView arrowImage;
    }

    /**
     * Only stored and returned for callers; getView does not read it, so rows look the same
     * whether or not a city is selected.
     */
    private CityModel selectedCity;
    /**
     * Applies to every row at once and only takes effect when rows are next bound.
     */
    private boolean showArrow;

    public CityAdapter(Context context) {
        super(context);
    }

    public void setSelectedCity(CityModel selectedCity) {
        this.selectedCity = selectedCity;
    }

    public CityModel getSelectedCity() {
        return selectedCity;
    }

    public void setShowArrow(boolean show) {
        showArrow = show;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CityViewHolder cityViewHolder = null;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.dialog_choose_city_item, null);
            cityViewHolder = new CityViewHolder();
            cityViewHolder.nameText = (TextView) convertView.findViewById(R.id.choose_city_item_txt);
            cityViewHolder.arrowImage = (ImageView) convertView.findViewById(R.id.iv_arrows);
            convertView.setTag(cityViewHolder);
        } else {
            // A recycled row always carries the holder set when it was first inflated, so the cast
            // matches.
            cityViewHolder = (CityViewHolder) convertView.getTag();
        }

        CityModel model = getItem(position);
        cityViewHolder.nameText.setText(model.getName());

        if (showArrow) {
            cityViewHolder.arrowImage.setVisibility(View.VISIBLE);
        } else {
            // GONE removes the arrow's space from the layout instead of leaving an empty gap.
            cityViewHolder.arrowImage.setVisibility(View.GONE);
        }

        return convertView;
    }
}
