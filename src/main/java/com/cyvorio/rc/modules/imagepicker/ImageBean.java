/*
 * A parcelable record of one picker image: its path, whether it is selected and local, its
 * selection order number and a label. Fields are written and read in one fixed order, so
 * writeToParcel and createFromParcel must change together.
 */
package com.cyvorio.rc.modules.imagepicker;

import android.os.Parcel;
import android.os.Parcelable;

public class ImageBean implements Parcelable {
	private String path = null;
	private boolean selected = false;
	private boolean isLocal = false;
	private int selectedIndex;//选中序号
	private String label;//标签
	
	public ImageBean() {
		super();
	}
	
	public ImageBean(String path, boolean selected, boolean isLocal) {
		super();
		this.path = path;
		this.selected = selected;
		this.isLocal = isLocal;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(path);
		// Booleans are written as the ints 1 or 0; createFromParcel restores them by comparing
		// with 1.
		dest.writeInt(selected ? 1 : 0);
		dest.writeInt(isLocal ? 1 : 0);
		dest.writeInt(selectedIndex);
		dest.writeString(label);
	}
	
	public static final Creator<ImageBean> CREATOR = new Creator<ImageBean>() {
		@Override
		public ImageBean[] newArray(int size) {
			return new ImageBean[size];
		}

		@Override
		public ImageBean createFromParcel(Parcel parcel) {
			// Java evaluates the constructor's arguments left to right, so path, selected and
			// isLocal are read in the order they were written.
			ImageBean bean = new ImageBean(parcel.readString(), parcel.readInt() == 1, parcel.readInt() == 1);
			// read every field written by writeToParcel so the parcel stays aligned
			bean.setSelectedIndex(parcel.readInt());
			bean.setLabel(parcel.readString());
			return bean;
		}
	};

	public String getPath() {
		return path;
	}
	
	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
	
	public boolean isLocal() {
		return isLocal;
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}

	public void setSelectedIndex(int selectedIndex) {
		this.selectedIndex = selectedIndex;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	@Override
	public boolean equals(Object o) {
		if(path != null && o != null) {
			return path.equals(((ImageBean)o).path);
		}
		
		return false;
	}
}
