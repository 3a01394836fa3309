/*
 * Callbacks for the sort task: a start signal, then the flattened list and header positions.
 */
package com.cyvorio.rc.modules.profile.city;

import com.cyvorio.rc.base.bean.PinyinIndexModel;

import java.util.ArrayList;
import java.util.List;

public interface PinyinSortListener {
	void onSortStart();

	void onSortFinished(List<PinyinIndexModel> items, ArrayList<Integer> sectionIndexes);
}
